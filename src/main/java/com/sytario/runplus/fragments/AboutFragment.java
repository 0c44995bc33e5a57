/*
 * Shows the static about text. onCreateView marks the host MainActivity's current screen as the
 * about page, refreshes its title, applies the regular font to the layout and styles a justified
 * text view with the about string. The factory packs two strings into the arguments bundle, which
 * onCreate reads back, and onAttach keeps the host as listener only if it implements the empty
 * listener interface.
 */
package com.sytario.runplus.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sytario.runplus.App;
import com.sytario.runplus.MainActivity;
import com.sytario.runplus.R;
import com.sytario.runplus.util.AppUtils;
import com.sytario.runplus.util.JustifiedTextView;

public class AboutFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    LinearLayout layout;
    private String param1;
    private String param2;

    JustifiedTextView textView;

    private OnAboutInteractionListener listener;

    public AboutFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments go through setArguments rather than fields, so the framework can restore them when
     * it recreates the fragment with the empty constructor.
     */
    public static AboutFragment newInstance(String param1, String param2) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about_, container, false);

        // screen id of the about page
        ((MainActivity)getActivity()).currentScreen = 5;
        ((MainActivity)getActivity()).updateTitle();

        layout = view.findViewById(R.id.mll);

        AppUtils.setFont(App.fontRegular, layout);

        textView = view.findViewById(R.id.fa_jtv_comment_about);
        textView.setText(getResources().getString(R.string.abouts));
        textView.setLineSpacing(16);
        textView.setTextColor(getResources().getColor(R.color.white));
        // The size is given in scaled pixels, so the value 14 follows the system font scale.
        textView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        textView.setTypeFace(App.fontRegular);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface leaves listener null instead of failing, unlike
        // HomeFragment, which throws.
        if (context instanceof OnAboutInteractionListener) {
            listener = (OnAboutInteractionListener) context;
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

    public interface OnAboutInteractionListener {
    }
}
