/*
 * Robolectric tests that drive the account screens by typing into fields and clicking views,
 * against StubServer started before each test. System.out is wrapped so the latest "stub sms to"
 * line is remembered, and sendCode reads the verification code from it. The fill and tap helpers
 * set texts and click, tap then waiting through settle for an expected toast. register, login and
 * account build fresh screens with a random phone so each test gets its own account, and
 * UserInfoUtil is read afterwards to check what the screens stored.
 */
package com.dordevio.pinyincards;

import static com.dordevio.pinyincards.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dordevio.pinyincards.activity.ForgetPasswordActivity;
import com.dordevio.pinyincards.activity.LoginActivity;
import com.dordevio.pinyincards.activity.NewRegisterActivity;
import com.dordevio.pinyincards.activity.PayActivity;
import com.dordevio.pinyincards.activity.PhoneCheckActivity;
import com.dordevio.pinyincards.activity.UserInfoActivity;
import com.dordevio.pinyincards.utils.UserInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import stubserver.StubServer;

/** Register, log in, user info, phone binding, reset password and VIP plans, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Success toast for registration, shared by the tests and the helpers.
     */
    private static final String REGISTERED = "注册成功，请登录！";
    /**
     * The application context whose preferences the activities write, so UserInfoUtil reads here
     * see their writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private PrintStream out;
    /** The stand-in's last "stub sms to PHONE: CODE" line, as a text message would bring it. */
    private volatile String sms;

    @Before
    public void setUp() {
        StubServer.start();
        // The real stream is kept so tearDown can put it back.
        out = System.out;
        // The wrapper still prints everything and only also remembers sms lines; just
        // println(String) is intercepted, so other print overloads are not captured.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String s) {
                super.println(s);
                if (s != null && s.startsWith("stub sms to ")) sms = s;
            }
        });
    }

    @After
    public void tearDown() {
        System.setOut(out);
    }

    @Test
    public void registerChecksInputAndRefusesATakenPhone() throws Exception {
        // A fresh random phone, so the final duplicate check refuses only this test's
        // registration.
        String phone = phone();
        Activity a = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
        // Each row is phone, repeated phone, password, repeated password and expected toast, run
        // in order on one screen; every row but the last must keep it open. In the third row
        // phone.substring(0, 10) + "x" replaces the eleventh digit, so the two phones differ.
        String[][] cases = {{"", "", "", "", "请输入手机号"}, {"123", "123", "123456", "123456", "手机号位数不正确"},
                {phone, phone.substring(0, 10) + "x", "123456", "123456", "两次输入的手机号不一致"},
                {phone, phone, "123", "123", "密码长度应为6-12位"}, {phone, phone, "123456", "1234567", "两次输入的密码不一致"},
                {phone, phone, "123456", "123456", REGISTERED}};
        for (String[] c : cases) {
            // Checked before each row so an earlier row that wrongly finished the screen fails
            // here.
            assertFalse(a.isFinishing());
            fill(a, R.id.phone_et, c[0], R.id.phone_et_double, c[1], R.id.password_et, c[2], R.id.password_et_double, c[3]);
            tap(a, R.id.register, c[4]);
        }
        assertTrue(a.isFinishing());
        // Registering the same phone again, even with another password, must keep the screen open.
        assertFalse(register(phone, "654321", "该手机号已注册").isFinishing());
    }

    @Test
    public void loginRefusesAWrongPasswordAndStoresTheToken() throws Exception {
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The redirect intent is reused below to build the login screen.
        Intent intent = shadowOf(info).getNextStartedActivity(); // no token: sent to log in at once
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        String phone = phone();
        register(phone, "123456", REGISTERED);
        Activity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        fill(a, R.id.phone_et, phone, R.id.password_et, "654321");
        tap(a, R.id.login, "账号或密码错误");
        assertFalse(a.isFinishing());
        // A refused login must store no token.
        assertNull(UserInfoUtil.getToken(app));
        fill(a, R.id.password_et, "123456");
        tap(a, R.id.login, "登录成功");
        assertTrue(a.isFinishing());
        assertTrue(UserInfoUtil.getLoginState(app));
        // Only a non-empty token is required; its value is not checked.
        assertTrue(UserInfoUtil.getToken(app).length() > 0);
        assertEquals(phone, UserInfoUtil.getUsername(app));
    }

    @Test
    public void userInfoShowsTheVipStateLogsOutAndSendsAnUnknownTokenToLogin() throws Exception {
        String phone = account();
        // With 5 stored beforehand, the "0天" asserted below cannot be the stored value shown as
        // is.
        UserInfoUtil.setVipdays(app, 5);
        Activity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        settle(() -> "0天".equals(text(a, R.id.userinfo_vipdate)));
        assertEquals("0天", text(a, R.id.userinfo_vipdate));
        assertEquals(phone, text(a, R.id.userinfo_name));
        assertEquals("试用用户", text(a, R.id.userinfo_vip));
        a.findViewById(R.id.logout).performClick();
        assertFalse(UserInfoUtil.getLoginState(app));
        // Logout delays its toast and finish: nothing has happened at 1900 ms and both have after
        // 100 ms more, so the delay lies between 1900 and 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("已退出", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        // A token the server does not know must send the user to login with the expiry toast.
        UserInfoUtil.setToken(app, "bad");
        Activity b = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The redirect follows a server reply, so the test waits for it.
        settle(() -> shadowOf(b).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertEquals("用户登录过期，请重新登录!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneBindingNeedsTheSentCode() throws Exception {
        String phone = account();
        Activity a = Robolectric.buildActivity(PhoneCheckActivity.class).setup().get();
        String code = sendCode(a, phone);
        // Picks a wrong code that cannot match the real one: "111111" when the sent code is
        // "000000", otherwise "000000".
        fill(a, R.id.code_et, code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.over_check).performClick();
        // The failure is reported in an alert dialog rather than a toast, so alert() is polled.
        settle(() -> "手机验证失败，请重试！".equals(alert()));
        assertEquals("手机验证失败，请重试！", alert());
        assertFalse(a.isFinishing());
        fill(a, R.id.code_et, code);
        tap(a, R.id.over_check, "绑定成功");
        assertTrue(a.isFinishing());
        // The register button still opens NewRegisterActivity after the screen has finished.
        a.findViewById(R.id.register).performClick();
        assertEquals(NewRegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetPasswordWorksForTheNextLogin() throws Exception {
        String phone = phone();
        Activity reg = register(phone, "123456", REGISTERED);
        reg.findViewById(R.id.forgetpasswd).performClick();
        // The intent the register screen started from its forget-password button opens
        // ForgetPasswordActivity.
        Activity a = Robolectric.buildActivity(ForgetPasswordActivity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
        fill(a, R.id.code_et, sendCode(a, phone), R.id.password_et, "abcdef", R.id.password_et_double, "abcdef");
        tap(a, R.id.tv_submit, "密码重置成功");
        assertTrue(a.isFinishing());
        // After the reset the old password must be refused.
        assertFalse(login(phone, "123456", "账号或密码错误").isFinishing());
        assertTrue(login(phone, "abcdef", "登录成功").isFinishing());
    }

    @Test
    public void vipPlansAreListedAndBuyingEndsUnpaid() throws Exception {
        account();
        Activity a = Robolectric.buildActivity(PayActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.vip_list);
        // The three plans come from the server, so the test waits for the adapter before laying
        // out.
        settle(() -> list.getAdapter().getItemCount() == 3);
        // Measuring and laying out the list at 1000x2000 px makes it create child views for the
        // items, whose titles are then read in order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.vip_type)).getText().toString());
        }
        assertEquals(Arrays.asList("月度会员", "年度会员", "永久会员"), names);
        a.findViewById(R.id.pay).performClick();
        settle(() -> "支付未完成".equals(alert()));
        assertEquals("支付未完成", alert());
        // An unpaid purchase must leave the VIP type and days at their defaults of 0.
        assertEquals(0, UserInfoUtil.getViptype(app));
        assertEquals(0, UserInfoUtil.getVipdays(app));
    }

    /** A reply that is no JSON (a proxy's error page, say) closes the loading dialog and tells the user. */
    @Test
    public void unreadableRepliesCloseTheLoadingDialog() throws Exception {
        Activity register = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
        // The parser is named "pasrseRegister" on both screens and must be passed by that exact
        // name.
        reply(register, "pasrseRegister");
        assertEquals(register.getString(R.string.regist_exception), ShadowToast.getTextOfLatestToast());
        Activity phone = Robolectric.buildActivity(PhoneCheckActivity.class).setup().get();
        reply(phone, "pasrseRegister");
        assertEquals("手机验证失败，请重试！", alert());
    }

    /** Starts the screen's request as its handler does and hands the named parser an HTML page. */
    private static void reply(Activity a, String parser) {
        // Reads the private mHandler field and the static REGISTER_START constant by reflection,
        // so renaming either on a screen breaks this test only at run time.
        Handler handler = ReflectionHelpers.getField(a, "mHandler");
        handler.sendEmptyMessage(ReflectionHelpers.getStaticField(a.getClass(), "REGISTER_START"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog has to be showing first, or the closing check after the parse would
        // pass without proving anything.
        assertTrue(loading.isShowing());
        // An HTML page goes straight to the parser, with no request to the server.
        ReflectionHelpers.callInstanceMethod(a, parser,
                ReflectionHelpers.ClassParameter.from(String.class, "<html>502 Bad Gateway</html>"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
    }

    private static String phone() {
        // "139" plus eight zero-padded digits: nextInt(100000000) gives 0 to 99999999, e.g. 42
        // becomes "13900000042", always eleven characters.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** Registers and logs in a new phone through the screens; returns the phone. */
    private static String account() throws Exception {
        String phone = phone();
        register(phone, "123456", REGISTERED);
        login(phone, "123456", "登录成功");
        return phone;
    }

    private static Activity register(String phone, String password, String toast) throws Exception {
        Activity a = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
        fill(a, R.id.phone_et, phone, R.id.phone_et_double, phone, R.id.password_et, password,
                R.id.password_et_double, password);
        tap(a, R.id.register, toast);
        return a;
    }

    private static Activity login(String phone, String password, String toast) throws Exception {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(a, R.id.phone_et, phone, R.id.password_et, password);
        tap(a, R.id.login, toast);
        return a;
    }

    /** Types the phone, taps send code and returns the code the stand-in sent to it. */
    private String sendCode(Activity a, String phone) throws Exception {
        fill(a, R.id.phone_et, phone);
        // The leading space is part of the expected toast and must match exactly.
        tap(a, R.id.send_code, " 验证码发送成功！");
        // The assert message is the captured line, so a failure shows what was printed last, or
        // null if nothing was.
        assertTrue(sms, sms.startsWith("stub sms to " + phone + ": "));
        // The last six characters are taken as the code, so the line must end with a six-character
        // code.
        return sms.substring(sms.length() - 6);
    }

    private static void fill(Activity a, Object... idsAndTexts) {
        // Arguments come in pairs of Integer view id and String text; an odd count throws on the
        // missing text.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** Taps the view and waits for the toast. */
    private static void tap(Activity a, int id, String toast) throws Exception {
        // Clearing earlier toasts stops a leftover toast with the same text from satisfying the
        // wait.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        settle(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // If the expected toast never appears, this assert reports the text that actually showed.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no alert has been shown; the message is turned into a String with
        // String.valueOf.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }
}
