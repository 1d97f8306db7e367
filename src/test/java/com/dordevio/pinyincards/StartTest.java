/*
 * Drives the app's launcher screens through Robolectric, building each activity by hand and
 * running the main looper explicitly so posted and delayed work happens at known points. The first
 * test starts with the first-in flag unset: the welcome screen shows a consent popup on window
 * focus, its two links each open the agreement screen with a distinct flag, and paging through the
 * guide ends on the main screen with the flag set. The second sets the flag first and follows
 * welcome to splash to main on a timer, then clears it and checks that a splash shows the popup.
 */
package com.dordevio.pinyincards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordevio.pinyincards.activity.MainActivity;
import com.dordevio.pinyincards.activity.PayKownActivity;
import com.dordevio.pinyincards.activity.SplashActivity;
import com.dordevio.pinyincards.activity.WelcomeActivity;
import com.dordevio.pinyincards.utils.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;

/** The start (first run: guide and privacy popup; later runs: splash) and the agreement texts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        StubServer.start();
    }

    /** Launches the manifest's launcher activity, as the system does. */
    private ActivityController<WelcomeActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        // Runs what the launch posted to the main looper, so a redirect made after setup() is
        // already recorded when the caller checks started activities.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @Test
    public void firstRunShowsPrivacyPopupAndGuideThenMain() {
        ActivityController<WelcomeActivity> c = launch();
        WelcomeActivity welcome = c.get();
        // With first-in unset, the welcome screen starts nothing on launch; the guide and popup
        // come next.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // The popup is looked up only after focus is delivered explicitly through the controller.
        c.windowFocusChanged(true);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Spanned text = (Spanned) ((TextView) popup.getContentView().findViewById(R.id.content2)).getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // The popup text must hold exactly two links; a third or a missing one fails here before
        // any is clicked.
        assertEquals(2, spans.length);
        for (ClickableSpan span : spans) {
            String link = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            // Each link is clicked through its span directly, passing no view, and must start the
            // agreement screen straight away.
            span.onClick(null);
            Intent intent = shadowOf(welcome).getNextStartedActivity();
            assertEquals(PayKownActivity.class.getName(), intent.getComponent().getClassName());
            boolean privacy = link.equals("《隐私政策》");
            assertTrue(privacy || link.equals("《用户协议》"));
            // The link text picks the case: the privacy link must send flag 2, the other flag 1;
            // the default 0 makes a missing extra fail.
            assertEquals(privacy ? 2 : 1, intent.getIntExtra("flag", 0));
            // The agreement screen is built from the very intent the link started, so its title
            // and body are checked against the flag it actually received.
            Activity known = Robolectric.buildActivity(PayKownActivity.class, intent).setup().get();
            assertEquals(privacy ? "隐私政策" : "用户协议",
                    ((TextView) known.findViewById(R.id.top_title)).getText().toString());
            assertEquals(known.getString(privacy ? R.string.screens_yinsi_text : R.string.screens_xieyi_text),
                    ((TextView) known.findViewById(R.id.tv_content)).getText().toString());
        }
        // tv_right is the accept button; clicking it must dismiss the popup.
        popup.getContentView().findViewById(R.id.tv_right).performClick();
        assertFalse(popup.isShowing());

        ViewPager pager = welcome.findViewById(R.id.wel_pager);
        int[] frames = {R.id.frame_1, R.id.frame_2, R.id.frame_3};
        // Each frame click must move the pager one page: before the i-th click it sits at page i,
        // and idling lets the page change settle.
        for (int i = 0; i < frames.length; i++) {
            assertEquals(i, pager.getCurrentItem());
            welcome.findViewById(frames[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Three clicks leave the pager at index 3, the last page, and still nothing has been
        // started.
        assertEquals(3, pager.getCurrentItem());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        welcome.findViewById(R.id.frame_4).performClick();
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // Finishing the guide sets first-in to true, which is what sends later launches to the
        // splash.
        assertTrue(UserInfoUtil.getFirstin(app));
    }

    @Test
    public void laterRunGoesThroughSplashToMain() {
        // The flag is set before launch, so the welcome screen redirects at once instead of
        // showing the guide.
        UserInfoUtil.setFirstin(app, true);
        WelcomeActivity welcome = launch().get();
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // Nothing is started after 900 ms but the main screen is after 1100 ms, so the splash
        // delay lies between the two.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A splash that finds first-in unset shows the consent popup once.
        UserInfoUtil.setFirstin(app, false);
        // This splash is built without an intent, unlike the one above.
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        first.windowFocusChanged(true);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        // The flag is already true while the popup is still showing, before accept is clicked.
        assertTrue(UserInfoUtil.getFirstin(app));
        popup.getContentView().findViewById(R.id.tv_right).performClick();
        assertFalse(popup.isShowing());
        // Accepting from the splash goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
