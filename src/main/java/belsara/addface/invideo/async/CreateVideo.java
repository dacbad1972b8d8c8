/*
 * Step before AddAudio in the video work. The background step encodes the frames, and the
 * main-thread step passes the silent video's path on to the activity's AddAudio.
 */
package belsara.addface.invideo.async;

import android.content.Context;
import android.os.AsyncTask;

import belsara.addface.invideo.Create_Video_Activity;

import java.io.File;

/** Encodes the frames of the temp folder, in order, at the given frame rate into a silent mp4. */
public class CreateVideo extends AsyncTask<String, String, String> {

    private final Context context;
    private final Create_Video_Activity activity;
    private final String frameRate;

    public CreateVideo(Context context, Create_Video_Activity activity, String frameRate) {
        this.context = context;
        this.activity = activity;
        this.frameRate = frameRate;
    }

    @Override
    protected String doInBackground(String... strings) {
        File folder = Ffmpeg.tempFolder(context);
        // A fixed name in the temp folder; Ffmpeg.run passes -y, so each run overwrites it.
        String video = new File(folder, "video.mp4").getAbsolutePath();
        // frameRate sets the playback speed. For example, 30 frames at "15" make a 2 s video.
        Ffmpeg.run("-framerate", frameRate, "-i", new File(folder, Ffmpeg.FRAMES).getAbsolutePath(),
                "-c:v", "mpeg4", "-q:v", "2", "-pix_fmt", "yuv420p", video);
        return video;
    }

    @Override
    protected void onPostExecute(String video) {
        activity.AddAudio(video);
    }
}
