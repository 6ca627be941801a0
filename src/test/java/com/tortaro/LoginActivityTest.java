/*
 * Drives the phone login screen against the test book server, starting each test logged out. A
 * phone is typed and Next pressed. A valid number brings up the code screen, with a 30-second
 * resend countdown that runs on the main looper's clock. The code the server last issued for that
 * phone, read through lastCodeForTests, then logs in. When the screen is opened with isLogin
 * false, the same code instead binds the phone to the user already logged in. A finished login or
 * bind ends the activity with result code 102.
 */
package com.tortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.tortaro.comp.UserUtils;
import com.tortaro.entities.AppUserInfo;
import com.tortaro.entities.User;
import com.tortaro.local.UserLocal;
import com.tortaro.server.BookServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Eleven digits, the length the screen accepts; the ten-digit form is refused.
     */
    private static final String PHONE = "13800000001";
    private ActivityController<LoginActivity> controller;
    private LoginActivity a;

    @Before
    public void setUp() throws Exception {
        BookServer.startForTests();
        UserLocal.getInstance().logout();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private void open(boolean isLogin) {
        controller = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isLogin", isLogin)).setup();
        a = controller.get();
    }

    /**
     * Sets the text, clicks, and idles the main looper so anything the click posted has run before
     * the caller asserts.
     */
    private void type(int edit, String text, int button) {
        ((EditText) a.findViewById(edit)).setText(text);
        a.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Enters phone on the first screen and waits for the code screen. */
    private void toCaptcha(String phone) throws Exception {
        type(R.id.etPhone, phone, R.id.btnNext);
        // etCaptcha is null until the code screen replaces the phone screen.
        Wait.until(() -> a.findViewById(R.id.etCaptcha) != null);
    }

    private void finishes() throws Exception {
        Wait.until(() -> a.isFinishing());
        assertEquals(102, shadowOf(a).getResultCode());
    }

    @Test
    public void badPhonesAreRefused() {
        open(true);
        type(R.id.etPhone, "", R.id.btnNext);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(R.id.etPhone, "1380000000", R.id.btnNext);
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        // After the refusals no code screen has appeared.
        assertNull(a.findViewById(R.id.etCaptcha));
    }

    @Test
    public void goodPhoneGetsCodeAndResendWorksAfterCountdown() throws Exception {
        open(true);
        toCaptcha(PHONE);
        // The code the server issued for the phone has five digits.
        assertTrue(BookServer.lastCodeForTests(PHONE).matches("\\d{5}"));
        TextView time = a.findViewById(R.id.tvReceiveSmsTime);
        // The countdown starts at "30 " with the label not clickable. After 10 s of looper time
        // the text starts with 2. After 32 s in total it reads as the resend prompt and can be
        // tapped.
        assertTrue(time.getText().toString().startsWith("30 "));
        assertFalse(time.isClickable());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(time.getText().toString().startsWith("2"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
        assertEquals("重新发送验证码", time.getText().toString());
        time.performClick();
        // Tapping the prompt sends a new code and restarts the countdown at 30.
        Wait.until(() -> time.getText().toString().startsWith("30 "));
        assertFalse(time.isClickable());
    }

    @Test
    public void codesAreCheckedAndTheRightOneLogsIn() throws Exception {
        open(true);
        toCaptcha(PHONE);
        type(R.id.etCaptcha, "", R.id.btnLogin);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(R.id.etCaptcha, "1234", R.id.btnLogin);
        assertEquals("请输入5位验证码", ShadowToast.getTextOfLatestToast());
        // 00000 has the right length but is refused by the server. The clock is then run 32 s to
        // show the countdown goes on and the label becomes clickable again.
        type(R.id.etCaptcha, "00000", R.id.btnLogin);
        Wait.until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32)); // the countdown goes on
        assertTrue(a.findViewById(R.id.tvReceiveSmsTime).isClickable());

        type(R.id.etCaptcha, BookServer.lastCodeForTests(PHONE), R.id.btnLogin);
        finishes();
        User user = UserLocal.getInstance().getUser();
        // Logging in with this phone must store user id 1 locally, with the phone set.
        assertEquals(1, user.getId());
        assertEquals(PHONE, user.getPhone());
    }

    @Test
    public void bindingSetsThePhoneOfTheCurrentUser() throws Exception {
        // User 2 is logged in locally first, and the screen opened in bind mode. After the bind,
        // both the local user and the server's user info for id 2 must hold the new phone.
        User user = new User();
        user.setId(2);
        UserLocal.getInstance().login(user);
        open(false);
        toCaptcha("13900000002");
        type(R.id.etCaptcha, BookServer.lastCodeForTests("13900000002"), R.id.btnLogin);
        finishes();
        assertEquals("13900000002", UserLocal.getInstance().getUser().getPhone());
        assertEquals("13900000002", ((AppUserInfo) UserUtils.getUserInfo(2)).uPhone);
    }
}
