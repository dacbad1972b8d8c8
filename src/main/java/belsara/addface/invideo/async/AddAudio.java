/*
 * Last step of the video work. The background step muxes the silent video with a cut of the
 * extracted sound. The main-thread step then hands output to the activity's Complete.
 */
package belsara.addface.invideo.async;

import android.content.Context;
import android.os.AsyncTask;

import belsara.addface.invideo.Create_Video_Activity;

/** Writes output with the video's picture and the sound from start seconds on, for duration seconds. */
public class AddAudio extends AsyncTask<String, String, String> {

    private final Create_Video_Activity activity;
    private final String video, start, audio, duration, output;

    public AddAudio(Context context, Create_Video_Activity activity, String video, String start, String audio,
                    String duration, String output) {
        this.activity = activity;
        this.video = video;
        this.start = start;
        this.audio = audio;
        this.duration = duration;
        this.output = output;
    }

    @Override
    protected String doInBackground(String... strings) {
        // -ss and -t come before the second -i, so they trim only the audio input. The picture is
        // stream-copied, and only the sound is encoded, to AAC.
        Ffmpeg.run("-i", video, "-ss", start, "-t", duration, "-i", audio,
                "-map", "0:v", "-map", "1:a", "-c:v", "copy", "-c:a", "aac", output);
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs whatever run returned.
        activity.Complete(output);
    }
}
