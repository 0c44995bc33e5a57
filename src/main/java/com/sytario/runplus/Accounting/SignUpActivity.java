/*
 * Collects a phone number, validates it, and posts it with the device's ANDROID_ID to a
 * registration service on a background task. The task's integer result decides what happens next.
 * Results 2 and 20 show an indefinite snackbar with a retry action; any other value opens
 * VerifyActivity with that value as its state. VerifyActivity is started for result with request
 * code 21. Any result other than 1 is passed on to this activity's caller and finishes this
 * activity, while result 1 keeps this screen open for a new number.
 */
package com.sytario.runplus.Accounting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytario.runplus.App;
import com.sytario.runplus.R;
import com.sytario.runplus.util.AppUtils;
import com.sytario.runplus.util.HttpClient;
import com.sytario.runplus.util.PhoneValidator;
import com.sytario.runplus.statistics.StatisticsPrefs;
import com.sytario.runplus.statistics.dao.RecordsDao;

import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {
    /**
     * Set in onCreate. The background task writes the entered phone through userRecord, and
     * VerifyActivity later reads it back.
     */
    private StatisticsPrefs statisticsPrefs;
    private RecordsDao userRecord;
    /**
     * Holds the running request; showRegisterResult and onCancelled set it back to null.
     */
    private RegisterDeviceTask registerTask = null;
    private EditText phoneInput;
    private Button registerButton;

    /**
     * The value travels as the "state" extra. Request code 21 must match the check in
     * onActivityResult.
     */
    private void openVerifyActivity(int verifyType) {
        Intent verifyIntent = new Intent(this, VerifyActivity.class);
        verifyIntent.putExtra("state", verifyType);
        startActivityForResult(verifyIntent, 21);
    }

    /**
     * An empty field gets the "enter phone" error, and a failing PhoneValidator check gets the
     * "invalid" error; either way focus moves to the field and nothing is sent. A valid number is
     * sent only when the network is available; otherwise AppUtils shows message 31 instead.
     */
    private void attemptSignUp() {
        phoneInput.setError(null);
        String userPhoneNumber = phoneInput.getText().toString();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(userPhoneNumber)) {
            phoneInput.setError(getString(R.string.please_enter_phonoe));
            focusView = phoneInput;
            cancel = true;
        } else if (!PhoneValidator.isValidPhone(userPhoneNumber)) {
            phoneInput.setError(getString(R.string.error_invalid_mobile));
            focusView = phoneInput;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                // Sent to the server as "uniq", identifying the device alongside the phone.
                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                registerTask = new RegisterDeviceTask(userPhoneNumber, androidId, "https://service.example/ws/register_device.php");
                registerTask.execute((Void) null);
            } else {
                AppUtils.showMessage(31, this, getApplicationContext());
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

    /**
     * For example, VerifyActivity finishing with RESULT_OK, or a back press giving RESULT_CANCELED
     * (0), is forwarded and closes this screen too. The verify screen's "send again" link returns
     * 1 and leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1 from the verify screen means the user asked to enter the number again
        if ((requestCode == 21) && (resultCode != 1)) {
            setResult(resultCode);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        LinearLayout mainLayout = findViewById(R.id.mll);
        AppUtils.setFont(App.fontRegular, mainLayout);

        // The "type" extra defaults to 0; any other value only swaps the heading text.
        int registerType = getIntent().getIntExtra("type", 0);
        if (registerType != 0)
            ((TextView) findViewById(R.id.asu_tv_username_register))
                    .setText("\u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u0631\u0645\u0632 \u0639\u0628\u0648\u0631");

        // Must be ready before a task starts, because doInBackground writes the phone through it.
        statisticsPrefs = new StatisticsPrefs(getApplicationContext());
        userRecord = statisticsPrefs.getRecordsDao();
        phoneInput = findViewById(R.id.asu_et_username);
        registerButton = findViewById(R.id.asu_btn_register);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSignUp();
            }
        });
    }

    public class RegisterDeviceTask extends AsyncTask<Void, Void, Integer> {
        private final String phone;
        private final String uniqueId;
        private final String serverUrl;
        private ProgressDialog progressDialog;

        RegisterDeviceTask(String phone, String uniqueId, String serverUrl) {
            this.phone = phone;
            this.uniqueId = uniqueId;
            this.serverUrl = serverUrl;
        }

        /**
         * Runs off the UI thread. The phone is stored in userRecord before the post, so it is kept
         * even when the request fails. A null response and any thrown exception, whether from JSON
         * building or from the network, both give 20.
         */
        protected Integer doInBackground(Void... params) {
            try {
                JSONObject message = new JSONObject();
                message.put("phone", phone);
                message.put("uniq", uniqueId);
                userRecord.setPhone(phone);

                String response = HttpClient.post(serverUrl, message.toString());
                // 20: the server could not be reached
                if (response == null)
                    return 20;
                else
                    return AppUtils.parseRegisterResponse(
                            response, getApplicationContext(), phone);
            } catch (Exception e) {
                // The catch reports a failure to build or send the request as 20, the same as an
                // unreachable server.
                return 20;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread. Because it is not cancelable, it blocks input until
            // showRegisterResult or onCancelled dismisses it.
            progressDialog = new ProgressDialog(SignUpActivity.this);
            progressDialog.setTitle(getResources().getString(R.string.sending_information));
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(final Integer result) {
            // Runs on the UI thread, where the dialog and snackbars may be touched.
            showRegisterResult(result);
        }

        /**
         * Clears the task reference and dismisses the dialog before acting on the code, so a retry
         * from the snackbar starts from an idle state.
         */
        protected void showRegisterResult(final Integer result) {
            registerTask = null;
            progressDialog.dismiss();
            if (result == 2) {
                // The snackbar is anchored to the content view. Its retry action runs
                // attemptSignUp again with whatever the field holds at that moment.
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.reg_error_no_crm), Snackbar.LENGTH_INDEFINITE).
                        setActionTextColor(getResources().getColor(R.color.lightwhite))
                        .setAction(getResources().getString(R.string.send_agian), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                attemptSignUp();
                            }
                        }).show();
            } else if (result == 20) {
                // The same retry snackbar as for 2, differing only in its message.
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.server_connection_problem), Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(getResources().getColor(R.color.lightwhite))
                        .setAction(getResources().getString(R.string.send_agian), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                attemptSignUp();
                            }
                        })
                        .show();
            } else {
                // Any other code is the state handed to the verify screen
                openVerifyActivity(result);
            }
        }

        @Override
        protected void onCancelled() {
            // The task reference is cleared and the dialog dismissed here too, so the screen is
            // not left blocked after cancellation.
            registerTask = null;
            progressDialog.dismiss();
        }
    }
}
