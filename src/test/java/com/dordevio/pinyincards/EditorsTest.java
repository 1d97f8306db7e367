/*
 * Drives each video editor activity end to end on generated clips. A test opens the editor with a
 * video path, chooses an option and taps OK. It then waits until the worker has stored its output
 * in the activity's videoPath field and the progress dialog has closed. The output is measured
 * with TestSupport.probe or by reading frames through ffmpeg, and the right header button must
 * hand that same file to VideoPlayerActivity. Further tests cover refusals before any edit,
 * failures on an empty file, the player's export and discard, and the song list adapter.
 */
package com.dordevio.pinyincards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dordevio.pinyincards.activity.VideoBiansuActivity;
import com.dordevio.pinyincards.activity.VideoCaijianActivity;
import com.dordevio.pinyincards.activity.VideoDaofangActivity;
import com.dordevio.pinyincards.activity.VideoFaceActivity;
import com.dordevio.pinyincards.activity.VideoPinjieActivity;
import com.dordevio.pinyincards.activity.VideoPlayerActivity;
import com.dordevio.pinyincards.activity.VideoSuofangActivity;
import com.dordevio.pinyincards.activity.VideoZimuActivity;
import com.dordevio.pinyincards.adapter.VideoRecyclerViewAdapter;
import com.dordevio.pinyincards.bean.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The editor screens, the player and the song list. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    /**
     * setup() takes the activity through create, start and resume, so its views exist before the
     * test touches them.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Every editor here reads its input file from the "path" extra.
     */
    private static <T extends Activity> T open(Class<T> screen, String video) {
        return open(screen, new Intent().putExtra("path", video));
    }

    /**
     * Clicks, then drains the main looper so that messages posted by the click run before the test
     * continues. Work on other threads is not awaited here; edited and failed do that.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the editor's worker has stored its output and the progress dialog closed, then
     * checks that the preview, if any, plays that output.
     */
    private static String edited(Activity a) throws Exception {
        // Both conditions are needed, because videoPath may already be set while the dialog's
        // dismissal has not yet run.
        TestSupport.settle(() -> ReflectionHelpers.getField(a, "videoPath") != null
                && !ShadowDialog.getLatestDialog().isShowing());
        String out = ReflectionHelpers.getField(a, "videoPath");
        assertNotNull(out);
        assertTrue(new File(out).exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Only some editor layouts have R.id.preview; where it is missing, the playback check is
        // skipped.
        View preview = a.findViewById(R.id.preview);
        if (preview != null) {
            assertEquals(out, shadowOf((VideoView) preview).getVideoPath());
        }
        return out;
    }

    /** Waits for the failure toast; the dialog is closed and there is nothing to export. */
    private static void failed(Activity a, String toast) throws Exception {
        TestSupport.settle(() -> toast.equals(toast()));
        assertEquals(toast, toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The cast fixes getField's generic return type to Object so that assertNull(Object) is
        // chosen.
        assertNull((Object) ReflectionHelpers.getField(a, "videoPath"));
    }

    /** The right header button opens the player with the edited file; returns that file. */
    private static String export(Activity a) {
        // The editor must start the player with its output and finish itself; the caller compares
        // the returned path with edited's result.
        tap(a, R.id.right);
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(a.isFinishing());
        return player.getStringExtra("path");
    }

    private static double seconds(String video) throws Exception {
        // TestSupport.probe returns the duration as text in seconds, parsed here to a double.
        return Double.parseDouble(TestSupport.probe(video, "duration"));
    }

    private static String size(String video) throws Exception {
        // Formats the probed size as, for example, "160x120".
        return TestSupport.probe(video, "width") + "x" + TestSupport.probe(video, "height");
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void speedTwoHalvesTheDuration() throws Exception {
        VideoBiansuActivity a = open(VideoBiansuActivity.class, TestSupport.video(160, 120, 2));
        // layout_speed_16 is the option whose output, for a 2 s clip, must last about 1 s
        // (tolerance 0.15 s).
        tap(a, R.id.layout_speed_16);
        TestSupport.slowReturn(a);
        tap(a, R.id.tv_ok);
        // The dialog is checked right after the tap, so it must open before the worker finishes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String out = edited(a);
        assertEquals(out, export(a));
        assertEquals(1.0, seconds(out), 0.15);
    }

    @Test
    public void reverseStartsWithTheLastFrame() throws Exception {
        String in = TestSupport.video(160, 120, 2);
        VideoDaofangActivity a = open(VideoDaofangActivity.class, in);
        TestSupport.slowReturn(a);
        tap(a, R.id.tv_ok);
        String out = edited(a);
        assertEquals("倒放完成！", toast());
        assertEquals(out, export(a));
        // Reversal keeps the length within 0.1 s.
        assertEquals(seconds(in), seconds(out), 0.1);
        byte[] first = frames(out, true);
        // The output's first frame must be closer, by summed grey difference, to the input's last
        // frame than to its first.
        assertTrue(distance(first, frames(in, false)) < distance(first, frames(in, true)));
    }

    /** The first (or last) frame as 32x24 grey bytes. */
    private static byte[] frames(String video, boolean first) throws Exception {
        // ffmpeg scales every frame to 32x24 and writes raw 8-bit grey to stdout, so each frame is
        // 768 bytes. The first frame is bytes 0 to 767, and the last is the final 768 bytes. All
        // output is read before waitFor so that the process cannot block on a full pipe.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video, "-vf", "scale=32:24",
                "-f", "rawvideo", "-pix_fmt", "gray", "-").start();
        byte[] all = p.getInputStream().readAllBytes();
        p.waitFor();
        int n = 32 * 24;
        return first ? Arrays.copyOf(all, n) : Arrays.copyOfRange(all, all.length - n, all.length);
    }

    /**
     * Sums the absolute per-pixel differences, masking with 0xff so that bytes count as 0 to 255.
     * Identical frames give 0, and all-black against all-white gives 768 × 255 = 195840. b must be
     * at least as long as a.
     */
    private static long distance(byte[] a, byte[] b) {
        long d = 0;
        for (int i = 0; i < a.length; i++) {
            d += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        }
        return d;
    }

    @Test
    public void scaleFollowsTheSeekBar() throws Exception {
        VideoSuofangActivity a = open(VideoSuofangActivity.class, TestSupport.video(160, 120, 2));
        View preview = a.findViewById(R.id.preview);
        // The preview must already be laid out, since the expected output size is taken from its
        // size.
        assertTrue(preview.getWidth() > 0 && preview.getHeight() > 0);
        ((SeekBar) a.findViewById(R.id.seekbar)).setProgress(25);
        TestSupport.slowReturn(a);
        tap(a, R.id.tv_ok);
        String out = edited(a);
        // Expects half the preview's size, with each side divided by 4 first and so rounded down
        // before doubling. A 321x241 preview gives 80*2 by 60*2, that is "160x120".
        assertEquals(preview.getWidth() / 4 * 2 + "x" + preview.getHeight() / 4 * 2, size(out));
        assertEquals(out, export(a));
    }

    @Test
    public void cropKeepsTheRectangle() throws Exception {
        VideoCaijianActivity a = open(VideoCaijianActivity.class, TestSupport.video(160, 120, 2));
        VideoView video = a.findViewById(R.id.vv_play);
        // Calling the prepared listener by hand supplies a 160x120 video size. The editor then
        // widens the view to the display width, which the next assert checks.
        shadowOf(video).getOnPreparedListener().onPrepared(player(160, 120));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getWindowManager().getDefaultDisplay().getWidth(), video.getLayoutParams().width);
        TestSupport.slowReturn(a);
        // Crop finishes through rl_finish and starts the player itself, so the test reads the
        // started intent directly instead of calling export.
        tap(a, R.id.rl_finish);
        String out = edited(a);
        assertEquals("裁剪完成！", toast());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(out, next.getStringExtra("path"));
        // The frame starts as the middle half of the video area.
        assertEquals("80x60", size(out));
    }

    @Test
    public void coverPictureFromThePicker() throws Exception {
        VideoFaceActivity a = open(VideoFaceActivity.class, TestSupport.video(160, 120, 2));
        tap(a, R.id.tv_ok);
        // Tapping OK before any picture is chosen only gives a toast.
        assertEquals("请先去选择一张封面图", toast());
        tap(a, R.id.tv_choose);
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        String picture = TestSupport.picture("red", 40, 30);
        // receiveResult delivers the picked file through the activity's onActivityResult, as the
        // system picker would.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(picture))));
        TestSupport.slowReturn(a);
        tap(a, R.id.tv_ok);
        String out = edited(a);
        // The picture covers the first second.
        assertTrue(distance(frames(out, true), frames(picture, true)) < 32 * 24 * 4);
        assertEquals(out, export(a));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void subtitleTextTypedAndBurntWhereItSat() throws Exception {
        String in = TestSupport.video(160, 120, 2);
        VideoZimuActivity a = open(VideoZimuActivity.class, in);
        VideoView preview = a.findViewById(R.id.preview);
        shadowOf(preview).getOnPreparedListener().onPrepared(player(160, 120));
        TextView item = a.findViewById(R.id.tv_content);
        assertEquals("测试文本", item.getText().toString());
        ((EditText) a.findViewById(R.id.et_content)).setText("你好");
        // Enter copies the typed text into the overlay item tv_content.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("你好", item.getText().toString());
        assertTrue(item.getWidth() > 0);
        TestSupport.slowReturn(a);
        tap(a, R.id.tv_ok);
        // Back closes the dialog; tapping OK again starts no second overlay.
        ShadowDialog.getLatestDialog().cancel();
        tap(a, R.id.tv_ok);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String out = edited(a);
        assertEquals("字幕添加完成！", toast());
        // After a successful burn, the subtitle editing container is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.subtitlesEditViewContainer).getVisibility());
        assertEquals(out, export(a));
        assertEquals("160x120", size(out));
        // The text's top left corner over the preview, in the video's pixels, is darkened by its backing.
        int[] at = new int[2];
        int[] origin = new int[2];
        item.getLocationInWindow(at);
        preview.getLocationInWindow(origin);
        // Converts the item's offset from the preview's origin into video pixels and adds 2 to
        // land just inside the corner. For example, an offset of 40 px on a 320 px wide preview
        // gives 40*160/320+2 = 22.
        int x = (at[0] - origin[0]) * 160 / preview.getWidth() + 2;
        int y = (at[1] - origin[1]) * 120 / preview.getHeight() + 2;
        int[] before = TestSupport.pixel(in, x, y);
        int[] after = TestSupport.pixel(out, x, y);
        // The summed R+G+B must fall by more than 60 at that pixel.
        assertTrue(before[0] + before[1] + before[2] - after[0] - after[1] - after[2] > 60);
    }

    /**
     * Overrides only the size getters, giving the prepared listeners a video size without decoding
     * any file.
     */
    private static MediaPlayer player(int width, int height) {
        return new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return width;
            }

            @Override
            public int getVideoHeight() {
                return height;
            }
        };
    }

    /**
     * Lays the list out at 320x480 so RecyclerView creates its children. The child count is the
     * number of tiles that fit, which here equals the item count.
     */
    private static int tiles(VideoPinjieActivity a) {
        RecyclerView list = a.findViewById(R.id.videoList);
        layout(list);
        return list.getChildCount();
    }

    @Test
    public void joinAddRemoveAndConcat() throws Exception {
        ArrayList<String> clips = new ArrayList<>(Arrays.asList(
                TestSupport.video(160, 120, 1), TestSupport.video(160, 120, 1)));
        // The join editor takes its clips from the "paths" string list extra.
        VideoPinjieActivity a = open(VideoPinjieActivity.class, new Intent().putStringArrayListExtra("paths", clips));
        assertEquals(2, tiles(a));
        tap(a, R.id.image_add);
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals("video/*", picker.getType());
        // The picker must allow several picks; the result here carries one clip as ClipData.
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        String third = TestSupport.video(160, 120, 2);
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri(null, Uri.fromFile(new File(third))));
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, picked);
        assertEquals(3, tiles(a));
        RecyclerView list = a.findViewById(R.id.videoList);
        // Removing the first 1 s clip leaves 1 s + 2 s, so the joined output must last about 3 s
        // (tolerance 0.2 s).
        list.getChildAt(0).findViewById(R.id.image_close).performClick();
        assertEquals(2, tiles(a));
        TestSupport.slowReturn(a);
        tap(a, R.id.tv_ok);
        String out = edited(a);
        assertEquals(3.0, seconds(out), 0.2);
        assertEquals(out, export(a));
    }

    @Test
    public void playerExportsOrDiscards() throws Exception {
        File video = new File(TestSupport.video(160, 120, 1));
        // A copy is used because discarding deletes the file, and the input clip must not be lost.
        File copy = File.createTempFile("edited", ".mp4");
        Files.copy(video.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        VideoPlayerActivity a = open(VideoPlayerActivity.class, copy.getPath());
        tap(a, R.id.activity_head_right);
        // Export broadcasts a media scan for the played file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(copy), scan.getData());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // No popup is showing at once; it appears only after a second of looper time.
        assertTrue(popup == null || !popup.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.tv_ok));
        // The popup's close icon closes it without exporting again; back then keeps the exported file.
        popup.getContentView().findViewById(R.id.image_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(popup.isShowing());
        // Still one broadcast, so closing the popup did not export again.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertTrue(copy.exists());

        // Leaving within the second after export: no popup on the finished screen.
        VideoPlayerActivity c = open(VideoPlayerActivity.class, copy.getPath());
        tap(c, R.id.activity_head_right);
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The popup field exists but was never shown, because the screen was left within that
        // second.
        assertFalse(((PopupWindow) ReflectionHelpers.getField(c, "popupWindow")).isShowing());
        assertTrue(copy.exists());

        VideoPlayerActivity b = open(VideoPlayerActivity.class, copy.getPath());
        tap(b, R.id.activity_head_left);
        // The left header deletes the file, toasts and finishes.
        assertFalse(copy.exists());
        assertEquals("已放弃保存", toast());
        assertTrue(b.isFinishing());
    }

    @Test
    public void exportBeforeEditAndRefusedEdits() throws Exception {
        String video = TestSupport.video(160, 120, 1);
        // Each listed editor, with the right header tapped before any edit, must toast, start
        // nothing and stay open.
        for (Class<? extends Activity> screen : Arrays.asList(VideoBiansuActivity.class, VideoDaofangActivity.class,
                VideoSuofangActivity.class, VideoFaceActivity.class, VideoZimuActivity.class)) {
            Activity a = open(screen, video);
            // Resets the toasts so that the assertion sees only this screen's toast.
            ShadowToast.reset();
            tap(a, R.id.right);
            // The screen's name is the assertion message, naming the editor that failed.
            assertEquals(screen.getName(), "视频还没进行编辑，无需导出", toast());
            assertNull(shadowOf(a).getNextStartedActivity());
            assertFalse(a.isFinishing());
        }
        // Crop before the video is prepared: no size to crop to.
        VideoCaijianActivity crop = open(VideoCaijianActivity.class, video);
        tap(crop, R.id.rl_finish);
        // settle is used because this toast may come later than the looper drain in tap.
        TestSupport.settle(() -> "请选择正确的尺寸".equals(toast()));
        assertEquals("请选择正确的尺寸", toast());
        // Join of clips of different sizes.
        ArrayList<String> clips = new ArrayList<>(Arrays.asList(video, TestSupport.video(320, 240, 1)));
        VideoPinjieActivity join = open(VideoPinjieActivity.class, new Intent().putStringArrayListExtra("paths", clips));
        tap(join, R.id.right);
        // Exporting before joining is refused with a toast.
        assertEquals("请先合成视频！", toast());
        tap(join, R.id.tv_ok);
        // The clips are 160x120 and 320x240, so joining must be refused and leave videoPath null.
        TestSupport.settle(() -> "请选择分辨率一样的视频！".equals(toast()));
        assertEquals("请选择分辨率一样的视频！", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull((Object) ReflectionHelpers.getField(join, "videoPath"));
    }

    @Test
    public void failedEditsCloseTheDialogAndSaySo() throws Exception {
        // A new, empty temp file is the input every editor must fail on.
        String broken = File.createTempFile("broken", ".mp4").getPath();
        // Pairs of editor class and the failure toast that editor must show.
        Object[][] screens = {{VideoBiansuActivity.class, "编辑失败!"}, {VideoDaofangActivity.class, "倒放失败！"},
                {VideoSuofangActivity.class, "缩放失败！"}, {VideoZimuActivity.class, "字幕添加失败！"}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity a = open((Class<Activity>) screen[0], broken);
            tap(a, R.id.tv_ok);
            failed(a, (String) screen[1]);
        }
        VideoFaceActivity face = open(VideoFaceActivity.class, broken);
        tap(face, R.id.tv_choose);
        shadowOf(face).receiveResult(shadowOf(face).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(TestSupport.picture("red", 40, 30)))));
        tap(face, R.id.tv_ok);
        failed(face, "倒放失败！");
        VideoCaijianActivity crop = open(VideoCaijianActivity.class, broken);
        // Crop needs a prepared video size, or it stops at the size check before trying to crop.
        shadowOf((VideoView) crop.findViewById(R.id.vv_play)).getOnPreparedListener().onPrepared(player(160, 120));
        tap(crop, R.id.rl_finish);
        failed(crop, "裁剪失败！");
        VideoPinjieActivity join = open(VideoPinjieActivity.class,
                new Intent().putStringArrayListExtra("paths", new ArrayList<>(Arrays.asList(broken, broken))));
        tap(join, R.id.tv_ok);
        failed(join, "拼接失败！");
    }

    @Test
    public void songListSelectsOneSong() throws Exception {
        // A plain Activity hosts a RecyclerView with VideoRecyclerViewAdapter over three songs.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Song> songs = new ArrayList<>();
        for (String name : Arrays.asList("一", "二", "三")) {
            Song song = new Song();
            song.setName(name);
            songs.add(song);
        }
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        list.setAdapter(new VideoRecyclerViewAdapter(a, songs));
        a.setContentView(list);
        layout(list);
        assertEquals(3, list.getChildCount());
        assertEquals("二", ((TextView) list.getChildAt(1).findViewById(R.id.tv_rubish)).getText().toString());
        // Picks song 1 and then song 2. After each pick, exactly that song has select 1 and a
        // VISIBLE icon, while the others have 0 and INVISIBLE, so the selection moves instead of
        // adding up.
        for (int pick : new int[]{1, 2}) {
            list.getChildAt(pick).findViewById(R.id.layout).performClick();
            layout(list);
            for (int i = 0; i < 3; i++) {
                assertEquals(i == pick ? 1 : 0, songs.get(i).getSelect());
                assertEquals(i == pick ? View.VISIBLE : View.INVISIBLE,
                        list.getChildAt(i).findViewById(R.id.icon).getVisibility());
            }
        }
    }

    /**
     * Measures and lays out at exactly 320x480 so that children are created and given sizes
     * without a window.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 480);
    }
}
