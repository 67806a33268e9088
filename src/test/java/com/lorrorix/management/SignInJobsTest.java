package com.lorrorix.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorrorix.management.activity.ForgotPasswordActivity;
import com.lorrorix.management.activity.LoginActivity;
import com.lorrorix.management.activity.MainActivity;
import com.lorrorix.management.activity.OtpRequestActivity;
import com.lorrorix.management.activity.PasswordActivity;
import com.lorrorix.management.activity.RegisterActivity;
import com.lorrorix.management.activity.SplashScreenActivity;
import com.lorrorix.management.activity.UpdateActivity;
import com.lorrorix.management.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class SignInJobsTest extends AppTest {
    private static final String NEW_MEMBER = "9876543212";

    private String lastOtp(String mobile) {
        String[] sms = service.sms.get(service.sms.size() - 1);
        assertEquals(mobile, sms[0]);
        return sms[1].substring(sms[1].length() - 4);
    }

    private static String pref(String key) {
        return PreferenceHelper.getFromPreference(RuntimeEnvironment.getApplication(), key, (String) null);
    }

    @Test
    public void freshInstallStartsAtLogin() {
        follow(open(SplashScreenActivity.class), LoginActivity.class);
    }

    @Test
    public void newerVersionAsksForTheUpdateAndAnUnreadableOneGoesOn() {
        System.setProperty("ams.version", "102");
        try {
            UpdateActivity update = follow(open(SplashScreenActivity.class), UpdateActivity.class);
            assertTrue(((TextView) update.findViewById(R.id.tv_update_message)).getText().toString().contains("102"));
            click(update, R.id.tv_update);
            Intent store = shadowOf(update).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.lorrorix.management", store.getDataString());

            System.setProperty("ams.version", "");
            follow(open(SplashScreenActivity.class), LoginActivity.class);
            assertEquals("Oops! something went wrong", toast());
        } finally {
            System.clearProperty("ams.version");
        }
    }

    @Test
    public void loggedInMemberStartsAtMainAndRefreshesAChangedToken() {
        login("9876543210", "asha123");
        PreferenceHelper.putToPreference(RuntimeEnvironment.getApplication(), "Name", "");
        PreferenceHelper.putToPreference(RuntimeEnvironment.getApplication(), "notification_token", "old-token");
        follow(open(SplashScreenActivity.class), MainActivity.class);
        assertEquals("Asha Menon", pref("Name"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), pref("notification_token"));
    }

    @Test
    public void loggedInMemberStartsAtMainWhenTheNetworkDropsAfterTheVersionCheck() throws Exception {
        login("9876543210", "asha123");
        PreferenceHelper.putToPreference(RuntimeEnvironment.getApplication(), "notification_token", "");
        SplashScreenActivity splash = open(SplashScreenActivity.class);
        while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20); // the version's answer is in
        System.setProperty("https.proxyPort", "1");
        follow(splash, MainActivity.class);
    }

    @Test
    public void storedMemberUnknownToTheServiceStartsAtLogin() {
        login("9876543210", "asha123");
        PreferenceHelper.putToPreference(RuntimeEnvironment.getApplication(), "MDSID", "99");
        follow(open(SplashScreenActivity.class), LoginActivity.class);
    }

    @Test
    public void loginStoresTheMemberAndOpensMain() {
        login("9876543210", "asha123");
        assertEquals("1", pref("MDSID"));
        assertEquals("1", pref("ADID"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), pref("notification_token"));
        assertTrue(PreferenceHelper.getFromPreference(RuntimeEnvironment.getApplication(), "logged_in", false));
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg, log.msg.contains("asha123"));
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServicesRefusal() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_login);
        assertEquals("Please enter mobile number", toast());
        type(login, R.id.et_mobile, "987654321");
        click(login, R.id.tv_login);
        assertEquals("Mobile number is not valid", toast());
        type(login, R.id.et_mobile, "9876543210");
        click(login, R.id.tv_login);
        assertEquals("Please enter Password", toast());
        type(login, R.id.et_password, "wrong");
        click(login, R.id.tv_login);
        awaitAlert("Invalid mobile number or password");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(PreferenceHelper.getFromPreference(login, "logged_in", false));

        System.setProperty("https.proxyPort", "1");
        click(login, R.id.tv_login);
        awaitToast("Please check your internet connection!");
    }

    @Test
    public void registerWithTheOtpThenLogIn() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_new_member);
        RegisterActivity register = follow(login, RegisterActivity.class);
        type(register, R.id.et_mobile_number, NEW_MEMBER);
        click(register, R.id.tv_register);
        OtpRequestActivity otp = follow(register, OtpRequestActivity.class);
        type(otp, R.id.et_otp, lastOtp(NEW_MEMBER));
        click(otp, R.id.tv_submit);
        PasswordActivity password = follow(otp, PasswordActivity.class);
        assertEquals("CREATE PASSWORD", ((EditText) password.findViewById(R.id.et_password)).getHint().toString());
        type(password, R.id.et_password, "nisha123");
        click(password, R.id.tv_register);
        follow(password, LoginActivity.class);
        assertEquals("Registered Successfully. Please Login with your Login credentials", toast());
        login(NEW_MEMBER, "nisha123");
    }

    @Test
    public void registerRefusesAWrongOtpAndARegisteredMobile() {
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.et_mobile_number, "9876543210");
        click(register, R.id.tv_register);
        awaitAlert("This mobile number is already registered. Please login");
        type(register, R.id.et_mobile_number, NEW_MEMBER);
        click(register, R.id.tv_register);
        OtpRequestActivity otp = follow(register, OtpRequestActivity.class);
        click(otp, R.id.tv_submit);
        assertEquals("Please enter Otp", toast());
        type(otp, R.id.et_otp, "123");
        click(otp, R.id.tv_submit);
        assertEquals("Otp is not valid", toast());
        type(otp, R.id.et_otp, lastOtp(NEW_MEMBER).equals("1111") ? "2222" : "1111");
        click(otp, R.id.tv_submit);
        awaitAlert("Invalid OTP");
        assertEquals("", ((EditText) otp.findViewById(R.id.et_otp)).getText().toString());
    }

    @Test
    public void resentOtpArrivesAndVerifiesAfterAWrongOne() {
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.et_mobile_number, NEW_MEMBER);
        click(register, R.id.tv_register);
        OtpRequestActivity otp = follow(register, OtpRequestActivity.class);
        String first = lastOtp(NEW_MEMBER);
        type(otp, R.id.et_otp, first.equals("1111") ? "2222" : "1111");
        click(otp, R.id.tv_submit);
        awaitAlert("Invalid OTP");
        click(otp, R.id.ic_resend);
        assertEquals("Resending OTP..Please wait.", toast());
        awaitAnswer();
        assertEquals(2, service.sms.size());
        // the answer to RESEND_OTP must not be read as a verified OTP
        assertNull(shadowOf(otp).getNextStartedActivity());
        type(otp, R.id.et_otp, lastOtp(NEW_MEMBER));
        click(otp, R.id.tv_submit);
        follow(otp, PasswordActivity.class);
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_forgot_pswd);
        ForgotPasswordActivity forgot = follow(login, ForgotPasswordActivity.class);
        type(forgot, R.id.et_mobile_number, "9876543211");
        click(forgot, R.id.tv_register);
        OtpRequestActivity otp = follow(forgot, OtpRequestActivity.class);
        type(otp, R.id.et_otp, lastOtp("9876543211"));
        click(otp, R.id.tv_submit);
        PasswordActivity password = follow(otp, PasswordActivity.class);
        assertEquals("CREATE NEW PASSWORD", ((EditText) password.findViewById(R.id.et_password)).getHint().toString());
        type(password, R.id.et_password, "ravi456");
        click(password, R.id.tv_register);
        follow(password, LoginActivity.class);
        assertEquals("Password chnaged Successfully. Please Login with your Login credentials", toast());
        login("9876543211", "ravi456");
        LoginActivity again = open(LoginActivity.class);
        type(again, R.id.et_mobile, "9876543211");
        type(again, R.id.et_password, "ravi123");
        click(again, R.id.tv_login);
        awaitAlert("Invalid mobile number or password");
    }
}
