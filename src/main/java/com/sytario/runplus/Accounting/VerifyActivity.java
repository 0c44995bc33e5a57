/*
 * Takes the code sent to the phone stored in RecordsDao and, when required, an introducer code,
 * and submits them with the device's ANDROID_ID on a background task. The "state" extra, 1 when
 * absent, decides whether the introducer field is used: state 3 hides it and leaves "icode" out of
 * the request. When AppUtils.parseProfileResponse accepts the response, the task registers and
 * fetches daily step info. The UI thread then stores the user's id, phone, code and state 3 in
 * RecordsDao and finishes with RESULT_OK. The "send again" link resets the stored state and
 * finishes with result 1, which SignUpActivity treats as a request to enter the number again.
 */
package com.sytario.runplus.Accounting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.sytario.runplus.App;
import com.sytario.runplus.R;
import com.sytario.runplus.data.DailyStepInfo;
import com.sytario.runplus.util.AppUtils;
import com.sytario.runplus.util.HttpClient;
import com.sytario.runplus.statistics.StatisticsPrefs;
import com.sytario.runplus.statistics.dao.RecordsDao;

import org.json.JSONObject;

public class VerifyActivity extends AppCompatActivity {

    private StatisticsPrefs statisticsPrefs;
    private RecordsDao userRecord;
    /**
     * Holds the running request; showVerifyResult and onCancelled set it back to null.
     */
    private VerifyCodeTask verifyTask = null;
    private EditText codeInput, introducerCodeInput;
    private TextView codeHintText;
    private Button verifyButton;
    /**
     * Must be checked before any request is sent.
     */
    CheckBox rulesCheckBox;
    LinearLayout rulesLayout;
    /**
     * Overwritten from the intent in onCreate. The background task reads it to decide whether to
     * send "icode".
     */
    int state = 1;

    /**
     * Both checks always run. When the code is empty and the rules box is unchecked, the field
     * shows its error, the rules toast appears, and focus ends on the checkbox, because that check
     * assigns focusView last.
     */
    private void attemptVerify() {
        codeInput.setError(null);
        AppUtils.hideKeyboard(this);
        String code = codeInput.getText().toString();
        // Read even when the field is hidden in state 3; in that case it is simply not sent.
        String introducerCode = introducerCodeInput.getText().toString();
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(code)) {
            codeInput.setError(getString(R.string.entenr_verify));
            focusView = codeInput;
            cancel = true;
        }
        if (!rulesCheckBox.isChecked()) {
            Toast.makeText(getApplicationContext(), "\u0644\u0637\u0641\u0627 \u0642\u0648\u0627\u0646\u06cc\u0646 \u0648 \u0645\u0642\u0631\u0631\u0627\u062a \u0631\u0627 \u062a\u0627\u06cc\u06cc\u062f \u0628\u0641\u0631\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_LONG).show();
            focusView = rulesCheckBox;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                String androidId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // The phone comes from the record written by SignUpActivity's task, not from this
                // screen.
                verifyTask = new VerifyCodeTask(userRecord.getPhone(), code, introducerCode, androidId, "https://service.example/ws/verify_code.php");
                verifyTask.execute((Void) null);
            } else {
                // Without a network, AppUtils shows message 21 and no task starts.
                AppUtils.showMessage(21,
                        this, getApplicationContext());
            }
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above API 25 (N_MR1), the base context is wrapped with the locale from App.language;
        // older versions receive it unchanged.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(AppUtils.updateLocale(newBase, App.language));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        LinearLayout mainLayout = findViewById(R.id.mll);
        AppUtils.setFont(App.fontRegular, mainLayout);

        Intent intent = getIntent();
        // A missing extra leaves the default of 1, which shows the introducer field.
        state = intent.getIntExtra("state", 1);
        statisticsPrefs = new StatisticsPrefs(getApplicationContext());
        userRecord = statisticsPrefs.getRecordsDao();
        codeHintText = findViewById(R.id.av_tv_codeactiv_verify);
        // The stored phone is filled into the string resource's format placeholder.
        codeHintText.setText(String.format(getString(R.string.codeactivitynumdeesend), userRecord.getPhone()));
        codeInput = findViewById(R.id.av_tv_code_verify);
        introducerCodeInput = findViewById(R.id.av_tv_code_introducer);

        // State 3 has no introducer code field
        if (state == 3) {
            // The spacer is hidden along with the field, so no gap remains where the field was.
            Space spaceIn = findViewById(R.id.av_space_code_introducer);
            introducerCodeInput.setVisibility(View.GONE);
            spaceIn.setVisibility(View.GONE);
        }

        verifyButton = findViewById(R.id.av_btn_verify);
        rulesCheckBox = findViewById(R.id.av_cb_rules);
        rulesLayout = findViewById(R.id.av_ll_rules);
        rulesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the rules page in whatever app handles ACTION_VIEW for that link.
                Intent ruleIntent= new Intent(Intent.ACTION_VIEW, Uri.parse("http://service.example/admin_jd/rules.php"));
                startActivity(ruleIntent);
            }
        });

        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Any editor action, not just "done", submits. Returning true consumes the event.
                attemptVerify();
                return true;
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptVerify();
            }
        });

        TextView sendSecond = findViewById(R.id.av_tv_sendSecond_verify);
        sendSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting the state to 0 and returning 1 makes SignUpActivity stay open for a
                // new number instead of finishing.
                userRecord.setUserState(0);
                setResult(1);
                finish();
            }
        });

    }

    public class VerifyCodeTask extends AsyncTask<Void, Void, Integer> {

        private final String phone;
        private final String code;
        private final String introducerCode;
        private final String uniqueId;
        private final String serverUrl;
        private ProgressDialog progressDialog;

        VerifyCodeTask(String phone, String code, String introducerCode, String uniqueId, String serverUrl) {
            this.phone = phone;
            this.code = code;
            this.introducerCode = introducerCode;
            this.uniqueId = uniqueId;
            this.serverUrl = serverUrl;
        }

        /**
         * Runs off the UI thread. The pending code is saved before the post. A null response gives
         * 20, and an accepted response gives 0 after the daily step info is set up. Otherwise the
         * "error" field decides: {"error":4} gives 4, while {"error":7} or no field at all (optInt
         * yields 0) gives 1. A response that is not JSON throws and becomes 20, so only 0, 1, 4
         * and 20 can reach showVerifyResult.
         */
        protected Integer doInBackground(Void... params) {
            try {
                JSONObject message = new JSONObject();
                message.put("phone", phone);
                message.put("code", code);
                message.put("uniq", uniqueId);
                if(state!=3)
                    message.put("icode", introducerCode);

                userRecord.setPendingCode(code);
                String response = HttpClient.post(serverUrl, message.toString());
                // 20: no server access, 0: verified, 4: introducer code rejected, 1: wrong code
                if (response == null)
                    return 20;
                else if (AppUtils.parseProfileResponse(response)) {
                    // Reads App.user; if it is null here, the exception is caught below and the
                    // result becomes 20.
                    DailyStepInfo.registerDailyInfo(getApplicationContext(), App.user.getLastUpdateDate());
                    DailyStepInfo.fetchDailyInfo();
                    return 0;
                } else
                    return new JSONObject(response).optInt("error") == 4 ? 4 : 1;
            } catch (Exception e) {
                // Failures in building, sending or parsing the request all report as 20.
                return 20;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread. Because it is not cancelable, it blocks input until the
            // result arrives or the task is cancelled.
            progressDialog = new ProgressDialog(VerifyActivity.this);
            progressDialog.setTitle(getResources().getString(R.string.sending_information));
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(final Integer result) {
            showVerifyResult(result);
        }

        /**
         * Clears the task reference and dismisses the dialog first. Result 0 finishes the screen.
         * Results 1 and 4 leave it open with an error on the matching field, and 20 only shows a
         * toast, so the user can submit again.
         */
        protected void showVerifyResult(final Integer result) {
            verifyTask = null;
            progressDialog.dismiss();
            // On success the record gets the user's id, phone, the submitted code and state 3.
            if (result == 0) {
                Toast.makeText(VerifyActivity.this, R.string.thanks_for_register, Toast.LENGTH_SHORT).show();
                // The values are read from App.user at this point rather than from what was typed,
                // except for the submitted code.
                userRecord.setUserId(Long.valueOf(App.user.getUserId()));
                userRecord.setPhone(App.user.getMobile());
                userRecord.setCode(code);
                userRecord.setUserState(3);
                setResult(RESULT_OK);
                finish();
            } else {
                if (result == 1) {
                    // The OK action has an empty handler; tapping it just dismisses the snackbar.
                    Snackbar.make(findViewById(android.R.id.content), R.string.wrong_code, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(getResources().getColor(R.color.white))
                            .setAction(R.string.OK, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                    codeInput.setError(getResources().getString(R.string.wrong_code));
                } else if (result == 4) {
                    // The error is placed on the introducer field, even when only the introducer
                    // code was rejected.
                    Snackbar.make(findViewById(android.R.id.content), R.string.wrong_introducer_code,
                            Snackbar.LENGTH_INDEFINITE).setActionTextColor(getResources().getColor(R.color.white))
                            .setAction(R.string.OK, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                    introducerCodeInput.setError(getResources().getString(R.string.wrong_introducer_code));
                } else if (result == 20) {
                    Toast.makeText(getApplicationContext(), R.string.no_access_to_server,
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onCancelled() {

            // The task reference is cleared and the dialog dismissed here too, so the screen is
            // not left blocked after cancellation.
            verifyTask = null;
            progressDialog.dismiss();
        }


    }
}
