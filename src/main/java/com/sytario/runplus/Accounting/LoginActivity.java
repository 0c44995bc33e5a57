/*
 * Login screen that validates a username and password and sends them with the device's ANDROID_ID
 * to the server in a LoginTask. On success it returns RESULT_OK to its caller. The loginTask field
 * guards against overlapping requests: attemptLogin returns early while it is set, and the task
 * clears it when it finishes or is cancelled. The sign-up links open SignUpActivity for a result,
 * and a successful sign-up also closes this screen with RESULT_OK. After a successful login, the
 * background task registers and fetches daily step information before returning.
 */
package com.sytario.runplus.Accounting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytario.runplus.App;
import com.sytario.runplus.R;
import com.sytario.runplus.data.DailyStepInfo;
import com.sytario.runplus.statistics.StatisticsPrefs;
import com.sytario.runplus.statistics.dao.RecordsDao;
import com.sytario.runplus.util.AppUtils;
import com.sytario.runplus.util.HttpClient;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    // UI references.
    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button registerButton;
    private View progressView;

    private StatisticsPrefs statisticsPrefs;
    private RecordsDao userRecord;

    /**
     * Non-null only while a login request is running.
     */
    private LoginTask loginTask;

    /**
     * Shows the view at once and hides it only when the fade-out ends, so the bar fades in and out
     * instead of appearing or vanishing abruptly.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isShortPassword(String password) {
        // Checks length only: "abc" (3) is short and "abcd" (4) passes.
        return password.length() < 4;
    }

    /**
     * registerType is sent as the "type" extra; the two sign-up links pass 0 and 1. Request code
     * 25 ties the result to onActivityResult.
     */
    private void openSignUp(int registerType) {
        Intent signUpIntent = new Intent(LoginActivity.this, SignUpActivity.class);
        signUpIntent.putExtra("type", registerType);
        startActivityForResult(signUpIntent, 25);
    }

    private void attemptLogin() {
        // Returns at once while a login is running, so repeated taps or Enter presses start no
        // second request.
        if (loginTask != null) return;
        usernameEdit.setError(null);
        passwordEdit.setError(null);
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // Only the first failing check is flagged, in this order: empty username, empty password,
        // then a password under four characters.
        if (TextUtils.isEmpty(username)) {
            usernameEdit.setError(getString(R.string.error_username));
            focusView = usernameEdit;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            passwordEdit.setError(getString(R.string.error_password));
            focusView = passwordEdit;
            cancel = true;
        } else if (isShortPassword(password)) {
            passwordEdit.setError(getString(R.string.error_password_valid));
            focusView = passwordEdit;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            // The network check runs before the progress bar is shown. With no connection, only
            // AppUtils.showMessage(31, ...) is displayed and no task starts.
            String uniqueId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                showProgress(true);
                loginTask = new LoginTask("https://api.example/ws/login.php", username, password, uniqueId);
                loginTask.execute((Void) null);
            }else
                AppUtils.showMessage(31, this, getApplicationContext());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            super.attachBaseContext(AppUtils.updateLocale(newBase, App.language));
        else
            super.attachBaseContext(newBase);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        switch (requestCode) {
            // A sign-up that ends with RESULT_OK passes the same result up and closes this screen,
            // so the caller sees it as a completed login. Other results leave the login form open.
            case 25:
                if (resultCode == RESULT_OK) {
                    setResult(resultCode);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, returnedIntent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        LinearLayout mainLayout = findViewById(R.id.mll);
        AppUtils.setFont(App.fontRegular, mainLayout);

        statisticsPrefs = new StatisticsPrefs(getApplicationContext());
        userRecord = statisticsPrefs.getRecordsDao();

        usernameEdit = findViewById(R.id.al_et_username);
        passwordEdit = findViewById(R.id.al_et_pass_register);

        TextView signUp = findViewById(R.id.al_btn_signup);
        TextView signUpText = findViewById(R.id.al_tv_textview1);


        registerButton = findViewById(R.id.al_btn_register);

        progressView = findViewById(R.id.al_pb_loaing);

        usernameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the action id sent when Enter is pressed, so Enter in the username
                // field submits the form. Other actions fall through to default handling.
                if (id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        signUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSignUp(1);
            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSignUp(0);
            }
        });
    }


    /**
     * Performs the login request off the main thread. Its result code drives onPostExecute: 0
     * means success, 2 a separate registration error, and anything else a connection problem.
     */
    public class LoginTask extends AsyncTask<Void, Void, Integer> {

        private final String url;
        /**
         * phone and code receive the username and password fields exactly as typed.
         */
        private final String phone;
        private final String code;
        private final String uniqueId;

        LoginTask(String url, String phone, String code, String uniqueId) {
            this.url = url;
            this.phone = phone;
            this.code = code;
            this.uniqueId = uniqueId;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                JSONObject requestBody = new JSONObject();
                requestBody.put("phone", phone);
                requestBody.put("code", code);
                requestBody.put("uniq", uniqueId);

                JSONObject httpResponse = HttpClient.postJson(url, requestBody.toString());
                // AppUtils.handleLoginResponse turns the response into the result code, and it
                // also receives the phone, the code and an application context.
                int resultCode = AppUtils.handleLoginResponse(httpResponse, LoginActivity.this.getApplicationContext(), phone, code);

                // Daily info since App.user's last update is registered before it is fetched, and
                // only after a 0 response. Both calls run on the background thread.
                if(resultCode == 0) {
                    DailyStepInfo.registerDailyInfo(getApplicationContext(), App.user.getLastUpdateDate());
                    DailyStepInfo.fetchDailyInfo();
                }
                return resultCode;
            } catch (Exception ignored) {
                // Any exception, whether from the network or from the daily-info calls, is
                // reported as 1.
                return 1;
            }
        }

        @Override
        protected void onPostExecute(final Integer success) {
            // Cleared before anything else, so the Snackbar retry can call attemptLogin again.
            loginTask = null;
            showProgress(false);
            if (success == 0) {
                setResult(RESULT_OK);
                finish();
            } else if (success == 2) {
                // Code 2 gets its own message, reg_error_no_crm, but the same retry action as the
                // other failures.
                Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.reg_error_no_crm), Snackbar.LENGTH_INDEFINITE);
                snackBar.setActionTextColor(getResources().getColor(R.color.lightwhite));
                snackBar.setAction(getResources().getString(R.string.send_agian), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry reads and validates the fields again before sending.
                        attemptLogin();
                    }
                });
                snackBar.show();
            } else {
                Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.server_connection_problem), Snackbar.LENGTH_INDEFINITE);
                snackBar.setActionTextColor(getResources().getColor(R.color.lightwhite));
                snackBar.setAction(getResources().getString(R.string.send_agian), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attemptLogin();
                    }
                });
                snackBar.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation also clears the guard and hides the progress bar, so the form stays
            // usable.
            loginTask = null;
            showProgress(false);
        }
    }
}
