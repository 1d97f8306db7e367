/*
 * Drives MainActivity and the screens it opens on Robolectric, with StubServer started before each
 * test. Most tests begin with main(), which builds MainActivity and runs 100 ms of looper time so
 * that its startup messages have run. next() checks the next started intent and builds that screen
 * from it, so a test walks from screen to screen. Delays are checked by advancing the main looper
 * with idle(ms) to just before and just after each timer fires.
 */
package com.dordevio.pinyincards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordevio.pinyincards.activity.AboutActivity;
import com.dordevio.pinyincards.activity.AddWatermarkActivity;
import com.dordevio.pinyincards.activity.FankuiActivity;
import com.dordevio.pinyincards.activity.FullScreenActivity;
import com.dordevio.pinyincards.activity.MainActivity;
import com.dordevio.pinyincards.activity.PayKownActivity;
import com.dordevio.pinyincards.activity.SetupActivity;
import com.dordevio.pinyincards.activity.VersionActivity;
import com.dordevio.pinyincards.activity.VideoBiansuActivity;
import com.dordevio.pinyincards.activity.VideoCaijianActivity;
import com.dordevio.pinyincards.activity.VideoDaofangActivity;
import com.dordevio.pinyincards.activity.VideoFaceActivity;
import com.dordevio.pinyincards.activity.VideoPinjieActivity;
import com.dordevio.pinyincards.activity.VideoSuofangActivity;
import com.dordevio.pinyincards.activity.VideoZimuActivity;
import com.dordevio.pinyincards.fragment.MineFragment;
import com.dordevio.pinyincards.fragment.TeachFragment;
import com.hw.photomovie.sample.DemoActivity;
import com.marvhong.videoeditor.ui.activity.TrimVideoActivity;
import com.marvhong.videoeditor.ui.activity.VideoCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;

/** The main screen, home tools, tutorials, settings, MineFragment and the version screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void server() {
        StubServer.start();
    }

    /**
     * Moves the main looper's clock forward and runs the messages that fall due; no real time
     * passes.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 100 ms lets startup work posted by the activity run, such as the guide popup that
        // homeToolsPickAndOpenEditors finds.
        idle(100);
        return main;
    }

    /** Checks the next screen started from an activity and builds it from that intent. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building the screen from the very intent carries its extras over, as the player and
        // privacy checks need.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static int icon(Activity a, int id) {
        // getCreatedFromResId gives the drawable resource the ImageView shows, so tab icon states
        // can be compared with R.mipmap ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void tabsDoubleBackAndRecord() {
        MainActivity main = main();
        ViewPager pager = main.findViewById(R.id.fragment_vp);
        // Selecting page 1 in code must switch both tab icons just as a tap does.
        pager.setCurrentItem(1);
        assertEquals(R.mipmap.nav_shipingjianji_pre, icon(main, R.id.image_video_edit));
        assertEquals(R.mipmap.nav_tuijianshiping_sel, icon(main, R.id.image_video_tuijian));
        main.findViewById(R.id.image_video_edit).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.mipmap.nav_shipingjianji, icon(main, R.id.image_video_edit));
        assertEquals(R.mipmap.nav_tuijianshiping, icon(main, R.id.image_video_tuijian));
        main.findViewById(R.id.image_video_tuijian).performClick();
        assertEquals(1, pager.getCurrentItem());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back only toasts. After 3.1 s the window has passed, so the next Back toasts
        // again instead of exiting. A third Back right after that finishes the activity.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出", latestToast());
        assertFalse(main.isFinishing());
        idle(3100);
        main.dispatchKeyEvent(back);
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());

        main.findViewById(R.id.image_video_record).performClick();
        next(main, VideoCameraActivity.class);
    }

    @Test
    public void homeToolsPickAndOpenEditors() throws Exception {
        MainActivity main = main();
        // The guide popup shows on first start; its close button must dismiss it.
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        guide.getContentView().findViewById(R.id.layout_close).performClick();
        assertFalse(guide.isShowing());

        String video = TestSupport.video(64, 48, 1);
        String video2 = TestSupport.video(64, 48, 1);
        String picture = TestSupport.picture("red", 32, 32);
        Intent one = new Intent().setData(Uri.fromFile(new File(video)));
        // tools and editors are parallel arrays: tools[i] must open editors[i]. The trim editor
        // receives "videoPath" with flag 1 for image_jianqie (i = 6) and flag 2 for image_lvjing
        // (i = 7); every other editor receives "path".
        int[] tools = {R.id.tv_shuiyin, R.id.tv_biansu, R.id.tv_daofang, R.id.tv_suofang, R.id.tv_caijian,
                R.id.tv_face, R.id.image_jianqie, R.id.image_lvjing, R.id.image_zimu};
        Class<?>[] editors = {AddWatermarkActivity.class, VideoBiansuActivity.class, VideoDaofangActivity.class,
                VideoSuofangActivity.class, VideoCaijianActivity.class, VideoFaceActivity.class,
                TrimVideoActivity.class, TrimVideoActivity.class, VideoZimuActivity.class};
        for (int i = 0; i < tools.length; i++) {
            Intent editor = pick(main, tools[i], "video/*", one);
            assertEquals(editors[i].getName(), editor.getComponent().getClassName());
            if (editors[i] == TrimVideoActivity.class) {
                assertEquals(video, editor.getStringExtra("videoPath"));
                assertEquals(i == 6 ? 1 : 2, editor.getIntExtra("flag", 0));
            } else {
                assertEquals(video, editor.getStringExtra("path"));
            }
        }

        // Several picks arrive as ClipData and reach the join editor as "paths", in pick order.
        ClipData clips = ClipData.newRawUri("", Uri.fromFile(new File(video)));
        clips.addItem(new ClipData.Item(Uri.fromFile(new File(video2))));
        Intent several = new Intent();
        several.setClipData(clips);
        Intent join = pick(main, R.id.image_pinjie, "video/*", several);
        assertEquals(VideoPinjieActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(Arrays.asList(video, video2), join.getStringArrayListExtra("paths"));

        // A picture pick opens DemoActivity with a one-item "path" list.
        Intent pictures = pick(main, R.id.image_edit, "image/*", new Intent().setData(Uri.fromFile(new File(picture))));
        assertEquals(DemoActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(Arrays.asList(picture), pictures.getStringArrayListExtra("path"));

        assertNotNull(main().findViewById(R.id.tv_shuiyin));
        // A second MainActivity shows no new guide, because the latest popup is still the first
        // one.
        assertSame(guide, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    /** Taps a home tool, checks the picker it opens and hands the pick back through MainActivity. */
    private static Intent pick(MainActivity main, int tool, String type, Intent data) {
        // The tool click must start an ACTION_GET_CONTENT picker for a result. The result is fed
        // back, and MainActivity then starts the editor, whose intent is returned.
        main.findViewById(tool).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals(type, picker.getType());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, data);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tutorialTilePlaysFromServer() throws Exception {
        final MainActivity main = main();
        main.findViewById(R.id.image_video_tuijian).performClick();
        idle(100);
        RecyclerView list = main.findViewById(R.id.video_list);
        // The tutorial list holds the 15 items that the server's album reply yields.
        assertEquals(15, list.getAdapter().getItemCount());
        // Scrolls so that position 11 has a bound view holder to click.
        list.scrollToPosition(11);
        idle(100);
        list.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.image_face).performClick();
        // The play address arrives from the server asynchronously, so the test waits until a
        // started activity appears.
        TestSupport.settle(() -> shadowOf(main).peekNextStartedActivity() != null);
        FullScreenActivity player = next(main, FullScreenActivity.class);
        assertEquals("http://video.videosite.example/play/a2v02.mp4", player.getIntent().getStringExtra("url"));
        assertEquals("提升逼格8个技巧", text(player, R.id.top_title));
    }

    @Test
    public void tutorialLoadFailureAndLeavingWhileLoading() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // Takes away the permission request intent so that the final check sees only what the tile
        // would start.
        shadowOf(main).getNextStartedActivity(); // the permission request
        main.findViewById(R.id.image_video_tuijian).performClick();
        idle(100);
        TeachFragment teach = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TeachFragment) teach = (TeachFragment) f;
        }
        // An album reply that is no JSON closes the loading dialog and says so.
        ((Handler) ReflectionHelpers.getField(teach, "mHandler")).sendEmptyMessage(10010);
        idle(0);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // A non-JSON album body passed to parseVideo must close the dialog and toast a failure.
        ReflectionHelpers.callInstanceMethod(teach, "parseVideo",
                ReflectionHelpers.ClassParameter.from(String.class, "<html>502 Bad Gateway</html>"));
        idle(0);
        assertFalse(loading.isShowing());
        assertEquals("加载失败", latestToast());

        // Leaving while the play address loads opens nothing.
        RecyclerView list = main.findViewById(R.id.video_list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_face).performClick();
        idle(0);
        // The screen is destroyed while the tile's address is still loading.
        c.pause().stop().destroy();
        TeachFragment left = teach;
        // Waits until the fragment's tempurl field is no longer empty, then checks that nothing
        // was started.
        TestSupport.settle(() -> !"".equals(ReflectionHelpers.getField(left, "tempurl")));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void settingsIconAndRows() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.image_setup).performClick();
        SetupActivity setup = next(main, SetupActivity.class);
        setup.findViewById(R.id.setup_0).performClick();
        PayKownActivity privacy = next(setup, PayKownActivity.class);
        // The privacy row opens PayKownActivity with flag 2.
        assertEquals(2, privacy.getIntent().getIntExtra("flag", 0));
        assertEquals("隐私政策", text(privacy, R.id.top_title));

        setup.findViewById(R.id.setup_1).performClick();
        FankuiActivity feedback = next(setup, FankuiActivity.class);
        // Submitting empty feedback toasts and, as the 2.1 s idle shows, never finishes the
        // screen.
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入您的反馈内容", latestToast());
        idle(2100);
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.content)).setText("很好用");
        feedback.findViewById(R.id.tv_submit).performClick();
        // After a valid submit, the screen finishes between 1.9 s and 2.1 s later.
        idle(1900);
        assertFalse(feedback.isFinishing());
        idle(200);
        assertTrue(feedback.isFinishing());

        File cached = new File(setup.getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());
        // Clearing deletes the cache file at once, but the done toast only appears between 1.9 s
        // and 2.1 s later.
        setup.findViewById(R.id.setup_2).performClick();
        assertFalse(cached.exists());
        idle(1900);
        assertNotEquals("清理完成！", latestToast());
        idle(200);
        assertEquals("清理完成！", latestToast());

        setup.findViewById(R.id.setup_3).performClick();
        AboutActivity about = next(setup, AboutActivity.class);
        assertEquals("版本号：1.0", text(about, R.id.tv_version));
        assertEquals(about.getString(R.string.app_name), text(about, R.id.tv_name));
    }

    @Test
    public void versionScreenShowsVersionCode() {
        Activity version = Robolectric.buildActivity(VersionActivity.class).setup().get();
        assertEquals("版本:1", text(version, R.id.tv_version));
    }

    @Test
    public void mineFragmentCacheRateAndRows() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A 2048-byte cache file must be shown as "2.0KB".
        try (FileOutputStream out = new FileOutputStream(new File(host.getCacheDir(), "c.tmp"))) {
            out.write(new byte[2048]);
        }
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MineFragment.newInstance("x")).commitNow();
        assertEquals("2.0KB", text(host, R.id.tv_cache));
        // mine_2 empties the cache directory at once; the size label shows "0B" within 2.1 s of
        // looper time.
        host.findViewById(R.id.mine_2).performClick();
        assertEquals(0, host.getCacheDir().list().length);
        idle(2100);
        assertEquals("0B", text(host, R.id.tv_cache));

        host.findViewById(R.id.mine_3).performClick();
        Intent market = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().startsWith("market://details?id="));

        // mine_1 opens feedback and mine_4 opens the about screen.
        host.findViewById(R.id.mine_1).performClick();
        assertNotNull(next(host, FankuiActivity.class));
        host.findViewById(R.id.mine_4).performClick();
        next(host, AboutActivity.class);
    }
}
