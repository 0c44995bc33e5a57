/*
 * Shows the club description with the same structure as the about page. It sets MainActivity's
 * current screen to the club id and refreshes the title before styling the justified text, and
 * unlike the about page it keeps no listener.
 */
package com.sytario.runplus.fragments;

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

public class ClubFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    JustifiedTextView textView;

    public ClubFragment() {
        // Required empty public constructor
    }

    public static ClubFragment newInstance(String param1, String param2) {
        ClubFragment fragment = new ClubFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_club, container, false);

        // screen id of the club page
        ((MainActivity)getActivity()).currentScreen = 18;
        ((MainActivity)getActivity()).updateTitle();

        // The regular font is applied to the whole layout first; the justified text view gets its
        // typeface separately afterwards, through its own setter.
        LinearLayout layout = view.findViewById(R.id.mll);
        AppUtils.setFont(App.fontRegular, layout);

        // This lookup uses the same view id as the about page's text view, so it depends on the
        // club layout declaring that id.
        textView = view.findViewById(R.id.fa_jtv_comment_about);
        textView.setText(getResources().getString(R.string.about_club));
        textView.setLineSpacing(16);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        textView.setTypeFace(App.fontRegular);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is null when the fragment was built with the plain constructor
        // instead of newInstance.
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }
}
