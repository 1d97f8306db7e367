package com.dordevio.pinyincards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

/** Shared test helpers: inputs made by ffmpeg, and waiting for work on other threads. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until done is true (work from worker threads and the network). */
    public static void settle(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the screen's editor return a while after it reports 100, as the editing SDK may. */
    public static void slowReturn(Activity screen) {
        VideoEditor editor = ReflectionHelpers.getField(screen, "videoEditor");
        onVideoEditorProgressListener own = ReflectionHelpers.getField(editor, "listener");
        editor.setOnProgessListener((v, percent) -> {
            own.onProgress(v, percent);
            if (percent == 100) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** A test video of the given size and length in seconds, with a sine sound track. */
    public static String video(int width, int height, int seconds) throws Exception {
        File out = File.createTempFile("input", ".mp4");
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25",
                "-f", "lavfi", "-i", "sine", "-t", String.valueOf(seconds), "-shortest",
                "-pix_fmt", "yuv420p", out.getPath());
        return out.getPath();
    }

    /** A one-colour picture of the given size. */
    public static String picture(String colour, int width, int height) throws Exception {
        File out = File.createTempFile("input", ".png");
        ffmpeg("-f", "lavfi", "-i", "color=" + colour + ":size=" + width + "x" + height,
                "-frames:v", "1", out.getPath());
        return out.getPath();
    }

    /** What ffprobe says of a video stream entry, such as "width", "height" or "duration". */
    public static String probe(String path, String entry) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=" + entry, "-of", "default=nw=1:nk=1", path).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    /** The red, green and blue of a pixel of the frame at half a second. */
    public static int[] pixel(String video, int x, int y) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", "0.5", "-i", video,
                "-frames:v", "1", "-vf", "format=rgb24,crop=1:1:" + x + ":" + y, "-f", "rawvideo",
                "-pix_fmt", "rgb24", "-").start();
        byte[] rgb = p.getInputStream().readAllBytes();
        p.waitFor();
        return new int[] {rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff};
    }

    private static void ffmpeg(String... args) throws Exception {
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-y";
        command[2] = "-v";
        command[3] = "error";
        System.arraycopy(args, 0, command, 4, args.length);
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("ffmpeg failed");
        }
    }
}
