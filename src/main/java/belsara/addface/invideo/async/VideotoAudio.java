/*
 * Extracts the video's sound to AAC in a background task with no main-thread step. The only sign
 * that it has finished is Utils.music_path becoming non-null, which Flow.startVideoWork waits for.
 */
package belsara.addface.invideo.async;

import android.content.Context;
import android.os.AsyncTask;

import belsara.addface.invideo.Create_Video_Activity;
import belsara.addface.invideo.Utils;

import java.io.File;

/** Pulls the video's sound out into the temp folder and sets Utils.music_path to it. */
public class VideotoAudio extends AsyncTask<String, String, String> {

    private final Context context;
    private final String video;

    public VideotoAudio(Context context, Create_Video_Activity activity, String video) {
        this.context = context;
        this.video = video;
    }

    @Override
    protected String doInBackground(String... strings) {
        String audio = new File(Ffmpeg.tempFolder(context), "audio.m4a").getAbsolutePath();
        // -vn leaves out the picture; if ffmpeg fails, music_path keeps whatever value it had.
        if (Ffmpeg.run("-i", video, "-vn", "-c:a", "aac", audio)) {
            Utils.music_path = audio;
        }
        return null;
    }
}
