/*
 * Shows the FAQ as a remote web page. onCreateView marks MainActivity's current screen as the FAQ
 * page, refreshes the title, configures the WebView and loads the page, so the page is fetched
 * again each time the view is created.
 */
package com.sytario.runplus.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sytario.runplus.MainActivity;
import com.sytario.runplus.R;

public class FaqFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    WebView webView;

    public FaqFragment() {
        // Required empty public constructor
    }

    public static FaqFragment newInstance(String param1, String param2) {
        FaqFragment fragment = new FaqFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        // screen id of the FAQ page
        ((MainActivity)getActivity()).currentScreen = 19;
        ((MainActivity)getActivity()).updateTitle();

        webView = view.findViewById(R.id.faqf_wv_main);

        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are switched on, so scripted pages and pages that use
        // localStorage can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Overview mode combined with a wide viewport zooms out so the page width fits the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Pinch zoom is allowed, while the on-screen zoom buttons stay hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        // UTF-8 is the fallback when the response does not state its own encoding.
        webSettings.setDefaultTextEncodingName("utf-8");

        webView.loadUrl("https://www.faqhost.example/faq.php");

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle exists only when the fragment was built through newInstance.
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }
}
