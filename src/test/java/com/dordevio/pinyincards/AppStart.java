/*
 * Walks the app's chain of screens under Robolectric without any user input. It starts StubServer
 * and builds the activity named by the package's launch intent. It then advances the main looper
 * in paced steps so the screen's timers and posted messages fire, and prints the visible text of
 * every window root. Next it takes the activity that screen started, tears the screen down and
 * repeats with that intent. The loop stops when no further activity was started.
 */
package com.dordevio.pinyincards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The start command (README): starts the server stand-in, launches the activity that the manifest
 * marks as launcher under Robolectric, lets the app's own timers and messages run and prints each
 * screen it reaches. It drives nothing else. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The loop ends when the package has no launch intent, or when getNextStartedActivity
        // finds that the last screen started nothing.
        while (intent != null) {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true);
            // Five rounds of a 200 ms real sleep followed by 500 ms of looper time. The sleep lets
            // other threads post their results, and the idle then runs those and any delayed
            // messages that fall due, 2.5 s of looper time in all per screen.
            for (int i = 0; i < 5; i++) {
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            System.out.println("== screen: " + screen.getName());
            // Dialogs and popups have root views of their own, so every registered window root is
            // printed, not only the activity's.
            for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
                System.out.println("-- window: " + name);
                print(WindowManagerGlobal.getInstance().getRootView(name));
            }
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The screen is torn down only after its windows are printed and its next intent is
            // taken.
            controller.pause().stop().destroy();
        }
        System.out.println("== no further screen is started without a user");
    }

    /**
     * Depth-first walk that prints each visible TextView with non-empty text. A view that is not
     * VISIBLE returns at once, so its whole subtree is skipped even if children are visible.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
