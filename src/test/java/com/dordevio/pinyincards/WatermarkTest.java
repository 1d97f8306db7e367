/*
 * Runs the watermark screen on videos made by ffmpeg, with native graphics so drawables decode to
 * real pixels. open() registers a 2000 ms duration for the path, makes every created player report
 * 320x240, gives the preview a surface and idles a second. The first test adds a sticker, drags
 * it, finishes, waits for the player screen and compares the output pixel under the sticker's
 * centre with the drawable's centre. The second checks that finishing with no sticker, or on an
 * unreadable file, shows a toast, closes the dialog and starts nothing.
 */
package com.dordevio.pinyincards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.dordevio.pinyincards.activity.AddWatermarkActivity;
import com.dordevio.pinyincards.activity.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** Stickers dragged over the preview are burnt into the video where they sat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkTest {

    private AddWatermarkActivity open(String video) {
        // MediaInfo(2000, 0) gives the path a 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // Every player made from here on reports 320x240 whatever the file holds, including
            // the 160x120 and empty files of the second test.
            ReflectionHelpers.setField(shadow, "videoWidth", 320);
            ReflectionHelpers.setField(shadow, "videoHeight", 240);
        });
        AddWatermarkActivity activity = Robolectric.buildActivity(AddWatermarkActivity.class,
                new Intent().putExtra("path", video)).setup().get();
        TextureView preview = activity.findViewById(R.id.textureView);
        // The preview's surface is handed over by calling its listener directly, with a 1x1 size.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static void drag(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // Down, move and up all carry the same timestamp; only the move's offset from 200,200
        // shifts the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
    }

    @Test
    public void stickerLandsInTheOutputWhereItSat() throws Exception {
        AddWatermarkActivity activity = open(TestSupport.video(320, 240, 2));
        activity.findViewById(R.id.expression01).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup overlay = activity.findViewById(R.id.rl_touch_view);
        View sticker = overlay.getChildAt(0);
        // The exact shift does not matter to the check: the sticker's final position is read back
        // from the view after the drag.
        drag(sticker, -60, -30);
        shadowOf(Looper.getMainLooper()).idle();

        // Makes the editor sleep 300 ms after reporting 100, so the test also holds when the
        // editing call returns only after that report.
        TestSupport.slowReturn(activity);
        activity.findViewById(R.id.right).performClick();
        // Polls up to 600 times at 50 ms, about 30 s, for the encode to finish and the player to
        // be started.
        TestSupport.settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        String output = player.getStringExtra("path");
        assertTrue(new File(output).length() > 0);

        // The sticker's centre over the preview, in the video's pixels.
        float centreX = sticker.getX() + sticker.getWidth() / 2f;
        float centreY = sticker.getY() + sticker.getHeight() / 2f;
        // Maps overlay coordinates to video pixels; with an overlay 640 wide and a centre at 320,
        // x = 320 * 320 / 640 = 160.
        int x = Math.round(centreX * 320 / overlay.getWidth());
        int y = Math.round(centreY * 240 / overlay.getHeight());
        Bitmap art = BitmapFactory.decodeResource(activity.getResources(), R.drawable.zhuangshi1);
        // The centre pixel of the sticker art is packed ARGB; the shifts below pull out red, green
        // and blue.
        int expected = art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
        int[] actual = TestSupport.pixel(output, x, y);
        // Each channel may differ by up to 40 to absorb encoding loss; the output frame is sampled
        // at half a second.
        assertEquals((expected >> 16) & 0xff, actual[0], 40);
        assertEquals((expected >> 8) & 0xff, actual[1], 40);
        assertEquals(expected & 0xff, actual[2], 40);
    }

    @Test
    public void finishingWithoutStickerOrOnABrokenVideoClosesTheDialog() throws Exception {
        AddWatermarkActivity activity = open(TestSupport.video(160, 120, 1));
        activity.findViewById(R.id.right).performClick();
        // With no sticker, finishing must only toast; the dialog must end closed and nothing be
        // started.
        TestSupport.settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先添加水印贴图！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // An empty temp file still opens, since open() registers media info for any path, but the
        // editor cannot encode it.
        AddWatermarkActivity broken = open(File.createTempFile("broken", ".mp4").getPath());
        broken.findViewById(R.id.expression01).performClick();
        broken.findViewById(R.id.right).performClick();
        // The wait matches the failure text, because the earlier toast is still the latest one
        // until a new toast appears.
        TestSupport.settle(() -> "添加水印失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("添加水印失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(broken).getNextStartedActivity());
    }
}
