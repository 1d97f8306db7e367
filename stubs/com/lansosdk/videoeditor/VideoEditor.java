// Stand-in for the video editing SDK's VideoEditor (not the real library): each command hands the work
// on to the ffmpeg/ffprobe programs on the PATH.
package com.lansosdk.videoeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every execute* call blocks, writes a new .mp4 in java.io.tmpdir and returns its path, or null when
 * ffmpeg fails. Progress goes to the listener while ffmpeg works, then 100 once the file is complete.
 */
public class VideoEditor {
    /** Rounds any width/height down to even, as libx264 with yuv420p needs. */
    private static final String EVEN = "scale=trunc(iw/2)*2:trunc(ih/2)*2";
    private static int counter;
    private onVideoEditorProgressListener listener;

    public VideoEditor() {
    }

    public void setOnProgessListener(onVideoEditorProgressListener listener) {
        this.listener = listener;
    }

    /** Plays the video speed times faster (0.5 = half speed), audio included. */
    public String executeAdjustVideoSpeed(String video, float speed) {
        Info in = probe(video);
        List<String> cmd = cmd("-i", video, "-vf", "setpts=PTS/" + speed + "," + EVEN);
        if (in.audio) {
            cmd.addAll(Arrays.asList("-af", "atempo=" + speed));
        }
        return run(cmd, in.duration / speed);
    }

    /** Plays the video (and its audio) backwards. */
    public String executeVideoReverse(String video) {
        Info in = probe(video);
        List<String> cmd = cmd("-i", video, "-vf", "reverse," + EVEN);
        if (in.audio) {
            cmd.addAll(Arrays.asList("-af", "areverse"));
        }
        return run(cmd, in.duration);
    }

    /** Shows the picture, scaled to the frame, over the video from second start to second end. */
    public String executeAddPitureAtTime(String video, String picture, float start, float end) {
        Info in = probe(video);
        return run(cmd("-i", video, "-i", picture, "-filter_complex",
                "[1:v]scale=" + in.width + ":" + in.height + "[p];[0:v][p]overlay=0:0:enable='between(t,"
                        + start + "," + end + ")'," + EVEN, "-map", "0:a?"), in.duration);
    }

    /** True when every video has the same width and height. */
    public boolean checkVideoSizeSame(List<String> videos) {
        Info first = probe(videos.get(0));
        for (String v : videos) {
            Info in = probe(v);
            if (in.width != first.width || in.height != first.height) {
                return false;
            }
        }
        return true;
    }

    /** Joins the videos one after another; videos without sound get silence when others have it. flag is unused. */
    public String executeConcatDiffentMp4(List<String> videos, boolean flag) {
        List<Info> infos = new ArrayList<>();
        boolean audio = false;
        double total = 0;
        for (String v : videos) {
            Info in = probe(v);
            infos.add(in);
            audio |= in.audio;
            total += in.duration;
        }
        List<String> cmd = cmd();
        StringBuilder filter = new StringBuilder();
        StringBuilder pads = new StringBuilder();
        int extra = videos.size();
        for (int i = 0; i < videos.size(); i++) {
            cmd.addAll(Arrays.asList("-i", videos.get(i)));
            filter.append("[").append(i).append(":v]setsar=1,").append(EVEN).append("[v").append(i).append("];");
            pads.append("[v").append(i).append("]");
            if (audio) {
                pads.append(infos.get(i).audio ? "[" + i + ":a]" : "[" + extra++ + ":a]");
            }
        }
        for (int i = 0; i < videos.size(); i++) {
            if (audio && !infos.get(i).audio) {
                cmd.addAll(Arrays.asList("-f", "lavfi", "-t", String.valueOf(infos.get(i).duration),
                        "-i", "anullsrc=r=44100:cl=stereo"));
            }
        }
        filter.append(pads).append("concat=n=").append(videos.size()).append(":v=1:a=").append(audio ? 1 : 0);
        cmd.addAll(Arrays.asList("-filter_complex", filter.toString()));
        return run(cmd, total);
    }

    /** Scales the video to width x height (rounded down to even, at least 2). */
    public String executeScaleVideoFrame(String video, int width, int height) {
        return run(cmd("-i", video, "-vf", "scale=" + even(width) + ":" + even(height)), probe(video).duration);
    }

    /** Draws the picture over the whole video with its top left corner at x,y (video pixels). */
    public String executeOverLayVideoFrame(String video, String picture, int x, int y) {
        return run(cmd("-i", video, "-i", picture, "-filter_complex", "[0:v][1:v]overlay=" + x + ":" + y + "," + EVEN,
                "-map", "0:a?"), probe(video).duration);
    }

    /** Keeps the width x height rectangle whose top left corner is at x,y. */
    public String executeCropVideoFrame(String video, int width, int height, int x, int y) {
        return run(cmd("-i", video, "-vf", "crop=min(" + even(width) + "\\,iw):min(" + even(height) + "\\,ih):"
                + x + ":" + y + "," + EVEN), probe(video).duration);
    }

    /** The first frame of the video as a width x height bitmap, or null when ffmpeg cannot read it. */
    public static Bitmap createVideoThumbnail(String video, int width, int height) {
        File png = new File(newPath().replace(".mp4", ".png"));
        try {
            Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-v", "error", "-i", video, "-frames:v", "1",
                    png.getPath()).inheritIO().start();
            if (p.waitFor() != 0 || !png.exists()) {
                return null;
            }
            Bitmap frame = BitmapFactory.decodeFile(png.getPath());
            return frame == null ? null : Bitmap.createScaledBitmap(frame, width, height, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            png.delete();
        }
    }

    private static int even(int n) {
        return Math.max(2, n / 2 * 2);
    }

    private static synchronized String newPath() {
        return new File(System.getProperty("java.io.tmpdir"),
                "VideoEditor_" + System.currentTimeMillis() + "_" + (counter++) + ".mp4").getPath();
    }

    private static List<String> cmd(String... args) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-v", "error"));
        cmd.addAll(Arrays.asList(args));
        return cmd;
    }

    /** Adds the encoder options and a new output path, runs ffmpeg and reports its progress. */
    private String run(List<String> cmd, double duration) {
        String out = newPath();
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac",
                "-progress", "pipe:1", out));
        System.out.println("VideoEditor: " + cmd);
        try {
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            int last = -1;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("out_time_ms=") && duration > 0 && listener != null) {
                    try {
                        int percent = (int) Math.min(99, Math.max(0,
                                Long.parseLong(line.substring(12)) / 1e4 / duration));
                        if (percent != last) {
                            last = percent;
                            listener.onProgress(this, percent);
                        }
                    } catch (NumberFormatException e) {
                        // "N/A" before the first frame
                    }
                }
            }
            if (p.waitFor() != 0 || !new File(out).exists()) {
                new File(out).delete();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (listener != null) {
            listener.onProgress(this, 100);
        }
        return out;
    }

    /** Size, duration in seconds and whether there is a sound track, read with ffprobe. */
    private static Info probe(String path) {
        Info in = new Info();
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "stream=codec_type,width,height:format=duration", "-of", "default=nw=1", path).start();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = r.readLine()) != null) {
                String[] kv = line.split("=", 2);
                if (kv.length < 2 || kv[1].equals("N/A")) {
                    continue;
                }
                if (kv[0].equals("width") && in.width == 0) {
                    in.width = Integer.parseInt(kv[1]);
                } else if (kv[0].equals("height") && in.height == 0) {
                    in.height = Integer.parseInt(kv[1]);
                } else if (kv[0].equals("duration")) {
                    in.duration = Double.parseDouble(kv[1]);
                } else if (line.equals("codec_type=audio")) {
                    in.audio = true;
                }
            }
            p.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return in;
    }

    private static class Info {
        int width;
        int height;
        double duration;
        boolean audio;
    }
}
