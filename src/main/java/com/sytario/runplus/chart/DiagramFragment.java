/*
 * Shows a pager of monthly step charts once the user's step history has been fetched. onCreateView
 * inflates the layout and calls loadHistory, which runs HistoryTask. Its background step posts the
 * user's token to the history service and passes the reply to AppUtils.parseHistoryResponse. On
 * success, the UI-thread callback calls setupAdapter, which attaches a twelve-page
 * DiagramPagerAdapter that reads App.history. The historyTask field is the shared flag: it is
 * non-null while a request runs and is reset when the task completes or is cancelled.
 */
package com.sytario.runplus.chart;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytario.runplus.App;
import com.sytario.runplus.MainActivity;
import com.sytario.runplus.R;
import com.sytario.runplus.util.AppUtils;
import com.sytario.runplus.util.HttpClient;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DiagramFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DiagramFragment extends Fragment {
    /**
     * Non-null only while a request is in flight, so repeated view creation never starts a second
     * request.
     */
    private HistoryTask historyTask = null;
    private ViewPager viewPager;
    private String param1;
    private String param2;

    private DiagramPagerAdapter adapter;

    public DiagramFragment() {
        // Required empty public constructor
    }

    public static DiagramFragment newInstance(String param1, String param2) {
        DiagramFragment fragment = new DiagramFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This runs only after history loads successfully. With 12 pages, App.history.months must hold
     * at least 12 entries, because each page reads months.get(position).
     */
    private void setupAdapter() {
        adapter = new DiagramPagerAdapter(getContext(), 12 , getActivity());
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void loadHistory() {
        // A null field means nothing is pending, so a fresh task is created; an AsyncTask instance
        // can be executed only once.
        if (historyTask == null) {
            historyTask = new HistoryTask();
            historyTask.execute((Void) null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ((MainActivity) getActivity()).currentScreen = 17;
        View view = inflater.inflate(R.layout.fragment_diagram, container, false);
        // viewPager must be assigned before loadHistory, because setupAdapter later sets the
        // adapter on it.
        viewPager = view.findViewById(R.id.fd_vp_main);
        loadHistory();

        return view;
    }

    @Override
    public void onDestroy() {
        // A request still running would otherwise build the adapter without a context.
        if (historyTask != null)
            historyTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    public class HistoryTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("token", App.user.getToken());
                return AppUtils.parseHistoryResponse(HttpClient.post("https://steps-service.example/ws/history.php", postDataParams.toString()));
            } catch (Exception e) {
                // Any failure (network, JSON or parsing) is reported as false, so no adapter is
                // built and the pager stays empty.
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the field lets a later loadHistory call start a new request.
            historyTask = null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            handleResult(success);
        }

        private void handleResult(Boolean success) {
            // Cleared before the adapter is built, so a failed load can be retried by the next
            // loadHistory call.
            historyTask = null;
            if (success) {
                setupAdapter();
            }
        }
    }

}
