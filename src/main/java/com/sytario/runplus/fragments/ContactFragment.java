/*
 * Shows the contact page layout with the regular font applied. Unlike the about and club pages, it
 * does not set MainActivity's current screen or refresh the title itself.
 */
package com.sytario.runplus.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sytario.runplus.App;
import com.sytario.runplus.R;
import com.sytario.runplus.util.AppUtils;

public class ContactFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    LinearLayout layout;
    private String param1;
    private String param2;

    private OnContactInteractionListener listener;

    public ContactFragment() {
        // Required empty public constructor
    }

    /**
     * The factory stores both strings in the arguments bundle, so they survive recreation through
     * the empty constructor; onCreate reads them back when the bundle exists.
     */
    public static ContactFragment newInstance(String param1, String param2) {
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact_, container, false);
        layout = view.findViewById(R.id.mll);

        AppUtils.setFont(App.fontRegular, layout);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the host implements the empty interface; otherwise it
        // stays null without error. onDetach clears it, so the fragment holds no reference to a
        // detached activity.
        if (context instanceof OnContactInteractionListener) {
            listener = (OnContactInteractionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnContactInteractionListener {
    }
}
