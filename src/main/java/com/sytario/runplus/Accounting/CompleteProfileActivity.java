/*
 * Form for entering or editing the user's profile and sending it to the server. onCreate reads the
 * "type" extra into mode, builds the header and form, and pre-fills the fields from App.user when
 * mode is 1. submitProfile validates the fields in order, builds a JSON body and starts a
 * ProfileSaveTask. The task's result either closes the screen with RESULT_OK or offers a retry
 * through a Snackbar. The saveTask field is set when a request starts and cleared when the task
 * finishes or is cancelled, which blocks a second submission while one is running.
 */
package com.sytario.runplus.Accounting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sytario.runplus.App;
import com.sytario.runplus.R;
import com.sytario.runplus.util.AppUtils;
import com.sytario.runplus.util.HttpClient;
import com.sytario.runplus.sai.persiandatepicker.PersianDatePicker;

import org.json.JSONObject;

public class CompleteProfileActivity extends AppCompatActivity {

    // UI references.
    private EditText nameEdit;
    private EditText lastNameEdit;
    private EditText birthDateEdit;
    private EditText nationalCodeEdit;
    private EditText weightEdit;
    private EditText heightEdit;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private Button refreshButton;
    private View progressView;
    /**
     * Holds the "type" extra, or -1 when it is absent. A value of 1 means editing, which pre-fills
     * the form and picks the edit-success message.
     */
    int mode;

    /**
     * Non-null only while a save request is running.
     */
    private ProfileSaveTask saveTask;


    /**
     * Sets visibility at once and again when the alpha fade ends, so the view is visible before it
     * fades in and gone after it fades out.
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

    /**
     * Counts characters after trimming: " Al " becomes "Al" with length 2 and fails, while "Ali"
     * passes.
     */
    private boolean isValidName(String s) {
        return s.trim().length() > 2;
    }

    private void setupHeader() {
        TextView title = findViewById(R.id.header_tv_title);
        title.setTypeface(App.fontBold);
        title.setText(R.string.complete_profile);
        ImageButton menuButton = findViewById(R.id.header_ib_menu);
        ImageButton shareButton = findViewById(R.id.header_ib_share);
        ImageButton profileButton = findViewById(R.id.header_ib_profile);
        ImageButton backButton = findViewById(R.id.header_ib_back);
        menuButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        profileButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupViews() {
        // The root content view is used only as the parent when inflating the popup layout, so its
        // layout parameters resolve.
        final ViewGroup root = findViewById(android.R.id.content);
        nameEdit = findViewById(R.id.acp_et_name);
        lastNameEdit = findViewById(R.id.acp_et_last_name);
        birthDateEdit = findViewById(R.id.acp_et_tarichtavalod);
        nationalCodeEdit = findViewById(R.id.acp_et_codemely);
        weightEdit = findViewById(R.id.acp_et_weight);
        heightEdit = findViewById(R.id.acp_et_height);
        maleRadio = findViewById(R.id.asu_rb_male);
        femaleRadio = findViewById(R.id.asu_rb_female);
        refreshButton = findViewById(R.id.hfn_bt_refresh);
        LinearLayout mainLayout = findViewById(R.id.mll);
        AppUtils.setFont(App.fontRegular, mainLayout);

        refreshButton.setTypeface(App.fontBold);

        progressView = findViewById(R.id.acp_pb);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitProfile();
            }
        });

        final LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.date_picker_popup_window, root, false);

        // The popup is created focusable, so it receives key and touch input while shown.
        final PopupWindow popupWindow = new PopupWindow(
                popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        final PersianDatePicker picker = popupView.findViewById(R.id.persianDatePicker);

        // A tap on the popup's own background closes it without changing the birth date.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        TextView dppTitle = popupView.findViewById(R.id.dppw_tv_title);
        dppTitle.setTypeface(App.fontRegular);

        TextView popupTextView = popupView.findViewById(R.id.persianDatePickerButton);
        popupTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the picker's currently displayed Persian date into the birth-date field
                // as formatted text, then closes the popup.
                String formattedDate = picker.getDisplayPersianDate().getFormattedDate();
                CompleteProfileActivity.this.birthDateEdit.setText(formattedDate);
                popupWindow.dismiss();
            }
        });

        birthDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the date popup centred over the window's root view.
                popupWindow.showAtLocation(CompleteProfileActivity.this.getWindow()
                        .getDecorView().getRootView(), Gravity.CENTER, 0, 0);

            }
        });
    }

    private void fillProfile() {
        nameEdit.setText(App.user.getFirstName());
        lastNameEdit.setText(App.user.getLastName());
        birthDateEdit.setText(AppUtils.toText(App.user.getBirthDate()));
        nationalCodeEdit.setText(App.user.getNationalCode());
        weightEdit.setText(AppUtils.toText(App.user.getWeight()));
        heightEdit.setText(AppUtils.toText(App.user.getHeight()));
        // Only the gender value "f" selects female; "m", null or any other value leaves male
        // checked.
        boolean female = "f".equals(App.user.getGender());
        maleRadio.setChecked(!female);
        femaleRadio.setChecked(female);
    }

    private void submitProfile() {
        // Ignores the request while an earlier save is still running.
        if (saveTask != null) return;
        // Sends "f" whenever male is not checked, including when neither radio button is selected.
        String gender = maleRadio.isChecked()?"m":"f";
        // Clears earlier errors so that only the field found invalid in this pass shows one.
        nameEdit.setError(null);
        lastNameEdit.setError(null);
        birthDateEdit.setError(null);
        weightEdit.setError(null);
        heightEdit.setError(null);
        String name = nameEdit.getText().toString();
        String lastName = lastNameEdit.getText().toString();
        String nationalCode = nationalCodeEdit.getText().toString();
        String height = heightEdit.getText().toString();
        String weight = weightEdit.getText().toString();
        String birthDate = birthDateEdit.getText().toString();

        View focusView = null;
        boolean cancel = false;

        // The checks run in the order name, last name, birth date, height, weight, and stop at the
        // first failure, so at most one field is marked. National code is not checked and may be
        // empty.
        if(TextUtils.isEmpty(name) || !isValidName(name)) {
            nameEdit.setError(getString(R.string.error_firstName));
            focusView = nameEdit;
            cancel = true;
        } else if(TextUtils.isEmpty(lastName) || !isValidName(lastName)) {
            lastNameEdit.setError(getString(R.string.error_lastName));
            focusView = lastNameEdit;
            cancel = true;
        } else if(TextUtils.isEmpty(birthDate)) {
            birthDateEdit.setError(getString(R.string.error_birth_date));
            focusView = birthDateEdit;
            cancel = true;
        } else if(TextUtils.isEmpty(height)) {
            heightEdit.setError(getString(R.string.error_height));
            focusView = heightEdit;
            cancel = true;
        } else if(TextUtils.isEmpty(weight)) {
            weightEdit.setError(getString(R.string.error_weight));
            focusView = weightEdit;
            cancel = true;
        }

        if (!cancel) {
            // ANDROID_ID identifies the device to the server on every profile save.
            String uniqueId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            showProgress(true);
            try {
                String urlString = "https://api.example/ws/profile.php";
                // nationalCode is sent under the key "introducer". uniq carries the device
                // ANDROID_ID, and token comes from App.user.
                JSONObject requestBody = new JSONObject();
                requestBody.put("u_fname", name);
                requestBody.put("introducer", nationalCode);
                requestBody.put("u_lname", lastName);
                requestBody.put("u_weight", weight);
                requestBody.put("u_height", height);
                requestBody.put("u_gender", gender);
                requestBody.put("u_birth_date", birthDate);
                requestBody.put("uniq", uniqueId);
                requestBody.put("token", App.user.getToken());

                // The task is stored before execute, so a second tap hits the guard above until
                // onPostExecute clears it.
                saveTask = new ProfileSaveTask(urlString, requestBody);
                saveTask.execute((Void) null);
            } catch (Exception ignored) {
            }
        } else {
            // focusView is set in every branch that sets cancel, so it is non-null here.
            focusView.requestFocus();
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above N_MR1, that is API 26 and up, the context is wrapped with the App.language locale
        // before the activity uses it; older versions keep the system locale.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            super.attachBaseContext(AppUtils.updateLocale(newBase, App.language));
        else
            super.attachBaseContext(newBase);
    }

    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_profile);
        mode = getIntent().getIntExtra("type", -1);
        setupHeader();
        // setupViews must run before fillProfile, which writes into the fields that setupViews
        // looks up.
        setupViews();
        if (mode == 1) {
            fillProfile();
        }
    }


    /**
     * Runs the POST off the main thread and reports 0 for success or 1 for any failure.
     */
    public class ProfileSaveTask extends AsyncTask<Void, Void, Integer> {

        private final String url;
        private final JSONObject requestBody;

        ProfileSaveTask(String url, JSONObject requestBody) {
            this.url = url;
            this.requestBody = requestBody;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                JSONObject resultJSON = HttpClient.postJson(url, requestBody.toString());
                // Returns 0 only when AppUtils.parseProfileResponse accepts the response text; a
                // network or parse exception also gives 1.
                return (AppUtils.parseProfileResponse(resultJSON.toString()))?0:1;
            } catch (Exception e) {
                return 1;
            }
        }

        @Override
        protected void onPostExecute(final Integer success) {
            // Cleared first so the retry actions below can start a new submission.
            saveTask = null;
            showProgress(false);
            if (success == 0) {
                // After a successful response the screen closes only when App.user's registration
                // status reads 4. Any other status is shown as a connection problem with a retry.
                if (App.user.getRegStatus() == 4) {
                    // Mode 1 shows the edit-success message; any other mode shows the
                    // registration-success message.
                    Toast.makeText(CompleteProfileActivity.this, (mode==1)?R.string.editsuccfully:R.string.rollsuccfully, Toast.LENGTH_SHORT).show();
                    // RESULT_OK tells the calling activity that the profile was saved.
                    setResult(RESULT_OK);
                    finish();
                }
                else
                {
                    Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.server_connection_problem), Snackbar.LENGTH_INDEFINITE);
                    snackBar.setActionTextColor(getResources().getColor(R.color.lightwhite));
                    // Retry runs submitProfile again, which re-validates the current field values
                    // and builds a new request.
                    snackBar.setAction(getResources().getString(R.string.send_agian), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitProfile();
                        }
                    });
                    snackBar.show();
                }
            } else {
                Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.server_connection_problem), Snackbar.LENGTH_INDEFINITE);
                snackBar.setActionTextColor(getResources().getColor(R.color.lightwhite));
                snackBar.setAction(getResources().getString(R.string.send_agian), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitProfile();
                    }
                });
                snackBar.show();
            }
        }

        /**
         * Also clears saveTask, so a cancelled request does not block later submissions.
         */
        @Override
        protected void onCancelled() {
            saveTask = null;
            showProgress(false);
        }
    }
}
