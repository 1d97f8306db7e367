// Stand-in for the video editing SDK's progress callback (not the real library).
package com.lansosdk.videoeditor;

/** Told the percentage done while a VideoEditor command runs; 100 once the output file is complete. */
public interface onVideoEditorProgressListener {
    void onProgress(VideoEditor v, int percent);
}
