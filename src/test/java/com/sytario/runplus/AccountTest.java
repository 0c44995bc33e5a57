/*
 * Robolectric tests of the account screens: sign-up, password recovery, code verification, login
 * and profile completion. They run against the test server and helpers of AppTestBase. Each test
 * clicks the screens' buttons and checks the error set on each field. It then waits for the
 * background requests and checks the started intents, the activity result, snackbars and toasts,
 * App.user and the "statistics" preferences. The offline cases stop the server to reach the
 * connection-problem path.
 */
package com.sytario.runplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sytario.runplus.Accounting.CompleteProfileActivity;
import com.sytario.runplus.Accounting.LoginActivity;
import com.sytario.runplus.Accounting.SignUpActivity;
import com.sytario.runplus.Accounting.VerifyActivity;
import com.sytario.runplus.sai.persiandatepicker.date.PersianDate;
import com.sytario.runplus.statistics.StatisticsPrefs;
import com.sytario.runplus.util.HttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    /**
     * An intent for the given activity with one int extra, for buildActivity when a screen is
     * opened in a mode such as type or state.
     */
    private static Intent intent(Class<?> activity, String extra, int value) {
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra(extra, value);
    }

    /**
     * The field's error text, or null when none is set.
     */
    private static String error(Activity activity, int field) {
        CharSequence error = ((EditText) activity.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Also makes the field the activity's current focus, as real typing would, so code that reads
     * the focused view sees it.
     */
    private static void type(Activity activity, int field, String text) {
        EditText edit = activity.findViewById(field);
        edit.setText(text);
        shadowOf(activity).setCurrentFocus(edit);
    }

    /**
     * The design library's snackbar text, or null while no snackbar is shown.
     */
    private static String snackbar(Activity activity) {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * The preferences file that holds the user record.
     */
    private static SharedPreferences record() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("statistics", Context.MODE_PRIVATE);
    }

    @Test
    public void signUpChecksThePhoneAndOpensVerifyWithTheServersState() throws Exception {
        final SignUpActivity activity = Robolectric.setupActivity(SignUpActivity.class);
        activity.findViewById(R.id.asu_btn_register).performClick();
        // An empty phone is refused before any request is sent.
        assertEquals(activity.getString(R.string.please_enter_phonoe), error(activity, R.id.asu_et_username));
        // Ten digits, one short of a valid number, give the invalid-mobile error.
        type(activity, R.id.asu_et_username, "0912123456");
        activity.findViewById(R.id.asu_btn_register).performClick();
        assertEquals(activity.getString(R.string.error_invalid_mobile), error(activity, R.id.asu_et_username));

        type(activity, R.id.asu_et_username, "09121111111");
        activity.findViewById(R.id.asu_btn_register).performClick();
        // Registration runs in the background, so the test polls until verify has been started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent verify = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VerifyActivity.class.getName(), verify.getComponent().getClassName());
        // The server answers state 1 for a new number, and sign-up passes it on to verify.
        assertEquals(1, verify.getIntExtra("state", 0));
        // "send again" keeps sign-up open; a verified code finishes it with RESULT_OK
        shadowOf(activity).receiveResult(verify, 1, null);
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(verify, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // With the server down, the request fails and sign-up shows the connection-problem
        // snackbar instead of opening verify.
        server.stop();
        final SignUpActivity offline = Robolectric.setupActivity(SignUpActivity.class);
        type(offline, R.id.asu_et_username, "09121111111");
        offline.findViewById(R.id.asu_btn_register).performClick();
        waitFor(() -> snackbar(offline) != null);
        assertEquals(offline.getString(R.string.server_connection_problem), snackbar(offline));
    }

    @Test
    public void recoveryHasItsHeadingAndReachesVerifyInState3() throws Exception {
        // The number must already exist for recovery to accept it.
        signUp("09122222222");
        // type 1 opens sign-up in recovery mode.
        final SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class,
                intent(SignUpActivity.class, "type", 1)).setup().get();
        // The heading must differ from the sign-up one.
        assertFalse(activity.getString(R.string.sign_up).equals(
                ((TextView) activity.findViewById(R.id.asu_tv_username_register)).getText().toString()));
        type(activity, R.id.asu_et_username, "09122222222");
        activity.findViewById(R.id.asu_btn_register).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Recovery reaches verify with state 3 rather than the new-account state 1.
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("state", 0));
    }

    @Test
    public void verifyChecksTheCodeAndStoresTheUser() throws Exception {
        String phone = "09123333333";
        // Registering the device directly makes the server issue a code for the phone, which
        // lastCode reads back.
        HttpClient.post("https://service.example/ws/register_device.php", new JSONObject().put("phone", phone).toString());
        // The phone is put in the record before verify starts, as a sign-up would leave it.
        new StatisticsPrefs(RuntimeEnvironment.getApplication()).getRecordsDao().setPhone(phone);
        final VerifyActivity activity = Robolectric.buildActivity(VerifyActivity.class,
                intent(VerifyActivity.class, "state", 1)).setup().get();
        // An empty code gives a field error and a toast.
        activity.findViewById(R.id.av_btn_verify).performClick();
        assertEquals(activity.getString(R.string.entenr_verify), error(activity, R.id.av_tv_code_verify));
        assertTrue(ShadowToast.showedToast(ShadowToast.getTextOfLatestToast()));

        String code = server.lastCode(phone);
        // Any code other than the issued one: 1001 when the issued code is 1000, else 1000.
        type(activity, R.id.av_tv_code_verify, code.equals("1000") ? "1001" : "1000");
        ((CheckBox) activity.findViewById(R.id.av_cb_rules)).setChecked(true);
        activity.findViewById(R.id.av_btn_verify).performClick();
        waitFor(() -> activity.getString(R.string.wrong_code).equals(error(activity, R.id.av_tv_code_verify)));

        type(activity, R.id.av_tv_code_verify, code);
        // A correct code with an unknown introducer code is refused on the introducer field.
        type(activity, R.id.av_tv_code_introducer, "RP0");
        activity.findViewById(R.id.av_btn_verify).performClick();
        waitFor(() -> activity.getString(R.string.wrong_introducer_code).equals(error(activity, R.id.av_tv_code_introducer)));

        // A blank introducer is accepted, and verify finishes with RESULT_OK.
        type(activity, R.id.av_tv_code_introducer, "");
        activity.findViewById(R.id.av_btn_verify).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(phone, App.user.getMobile());
        // State 3, the issued code and the user's id are now in the record.
        assertEquals(3, record().getInt("user_state", 0));
        assertEquals(code, record().getString("code", null));
        assertEquals(Long.parseLong(App.user.getUserId()), record().getLong("user_id", 0));

        // Opened without a state extra, for the send-again path.
        VerifyActivity again = Robolectric.setupActivity(VerifyActivity.class);
        again.findViewById(R.id.av_tv_sendSecond_verify).performClick();
        assertTrue(again.isFinishing());
        // Send-again finishes with result 1 and resets user_state to 0. The read's default of -1
        // shows that the 0 was written.
        assertEquals(1, shadowOf(again).getResultCode());
        assertEquals(0, record().getInt("user_state", -1));
    }

    @Test
    public void loginChecksTheFieldsAndSignsTheUserInWithTheirDailyInfo() throws Exception {
        String phone = "09124444444";
        // The returned value is used as this number's password.
        String password = signUp(phone);
        // Cleared so that only the login below can set App.user.
        App.user = null;
        // Two samples 10 s apart, with counts 100 then 160, form one run of 60 steps. The checks
        // at the end expect that as one daily record after login.
        MainActivityTest.addSample(System.currentTimeMillis() - 60000, 100);
        MainActivityTest.addSample(System.currentTimeMillis() - 50000, 160);

        final LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // The fields are checked in order: the phone first, then the password, then its length.
        activity.findViewById(R.id.al_btn_register).performClick();
        assertEquals(activity.getString(R.string.error_username), error(activity, R.id.al_et_username));
        type(activity, R.id.al_et_username, "09129999999");
        activity.findViewById(R.id.al_btn_register).performClick();
        assertEquals(activity.getString(R.string.error_password), error(activity, R.id.al_et_pass_register));
        type(activity, R.id.al_et_pass_register, "123");
        activity.findViewById(R.id.al_btn_register).performClick();
        // Three digits are too short, while four pass the field check.
        assertEquals(activity.getString(R.string.error_password_valid), error(activity, R.id.al_et_pass_register));

        type(activity, R.id.al_et_pass_register, "1234");
        activity.findViewById(R.id.al_btn_register).performClick();
        waitFor(() -> snackbar(activity) != null);
        // An unknown number passes the field checks, but the server refuses it with
        // reg_error_no_crm.
        assertEquals(activity.getString(R.string.reg_error_no_crm), snackbar(activity));

        type(activity, R.id.al_et_username, phone);
        // A wrong password for a known number, 1001 when the real one is 1000 and 1000 otherwise,
        // shows the connection-problem snackbar.
        type(activity, R.id.al_et_pass_register, password.equals("1000") ? "1001" : "1000");
        activity.findViewById(R.id.al_btn_register).performClick();
        waitFor(() -> activity.getString(R.string.server_connection_problem).equals(snackbar(activity)));

        type(activity, R.id.al_et_pass_register, password);
        activity.findViewById(R.id.al_btn_register).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(phone, App.user.getMobile());
        // The login stores the phone in the record.
        assertEquals(phone, record().getString("phone", null));
        assertEquals(1, App.dailyRecords.size());
        // 60 is 160 minus 100, from the two samples above.
        assertEquals(60, App.dailyRecords.get(0).getSteps());
    }

    @Test
    public void loginLinksOpenSignUpAndRecoveryAndFinishWithThem() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // The text link opens recovery with type 1, and the sign-up button opens type 0.
        activity.findViewById(R.id.al_tv_textview1).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("type", -1));
        activity.findViewById(R.id.al_btn_signup).performClick();
        Intent signUp = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(0, signUp.getIntExtra("type", -1));
        // A successful sign-up finishes login too, passing RESULT_OK on.
        shadowOf(activity).receiveResult(signUp, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void completeProfileChecksTheFieldsPicksTheBirthDateAndSavesAtLevel4() throws Exception {
        signUp("09125555555");
        final CompleteProfileActivity activity = Robolectric.setupActivity(CompleteProfileActivity.class);
        // Parallel arrays: field i, the error a save shows while that field is empty, and the
        // value typed into it. The null value marks the birth date, which is set through the popup
        // picker instead.
        int[] fields = {R.id.acp_et_name, R.id.acp_et_last_name, R.id.acp_et_tarichtavalod, R.id.acp_et_height, R.id.acp_et_weight};
        int[] errors = {R.string.error_firstName, R.string.error_lastName, R.string.error_birth_date, R.string.error_height, R.string.error_weight};
        String[] values = {"علی", "رضایی", null, "175", "70"};
        for (int i = 0; i < fields.length; i++) {
            // Each save flags the first empty field in order, so the loop fills the fields one at
            // a time.
            activity.findViewById(R.id.hfn_bt_refresh).performClick();
            assertEquals(activity.getString(errors[i]), error(activity, fields[i]));
            if (values[i] != null) {
                type(activity, fields[i], values[i]);
            } else {
                activity.findViewById(fields[i]).performClick();
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                // The picker's button takes the shown date, which is today's because the picker
                // starts there, and closes the popup.
                popup.getContentView().findViewById(R.id.persianDatePickerButton).performClick();
                assertFalse(popup.isShowing());
            }
        }
        // The birth date is today's Persian date in yyyy/MM/dd form.
        assertEquals(new PersianDate(System.currentTimeMillis()).getFormattedDate(),
                ((EditText) activity.findViewById(R.id.acp_et_tarichtavalod)).getText().toString());
        type(activity, R.id.acp_et_codemely, "0012345678");
        ((RadioButton) activity.findViewById(R.id.asu_rb_female)).setChecked(true);
        // With every field filled, the save finishes with RESULT_OK, a success toast and
        // registration level 4.
        activity.findViewById(R.id.hfn_bt_refresh).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.rollsuccfully), ShadowToast.getTextOfLatestToast().toString());
        assertEquals(4, App.user.getRegStatus());

        // type 1 opens the form for editing, filled from the saved profile.
        CompleteProfileActivity edit = Robolectric.buildActivity(CompleteProfileActivity.class,
                intent(CompleteProfileActivity.class, "type", 1)).setup().get();
        assertEquals("علی", ((EditText) edit.findViewById(R.id.acp_et_name)).getText().toString());
        assertEquals("175", ((EditText) edit.findViewById(R.id.acp_et_height)).getText().toString());
        assertEquals("0012345678", ((EditText) edit.findViewById(R.id.acp_et_codemely)).getText().toString());
        assertTrue(((RadioButton) edit.findViewById(R.id.asu_rb_female)).isChecked());

        // a failed save with no field in focus shows the retry snackbar
        server.stop();
        edit.findViewById(R.id.hfn_bt_refresh).performClick();
        waitFor(() -> edit.getString(R.string.server_connection_problem).equals(snackbar(edit)));
    }
}
