package belsara.addface.invideo.async;

import android.content.Context;
import android.os.AsyncTask;

import belsara.addface.invideo.Create_Video_Activity;

import java.io.File;

/**
 * Writes every frame of the video into the temp folder as temp_00001.jpg, temp_00002.jpg, ..., names
 * that sort in frame order, after removing the frames of an earlier run; then hands on to
 * getFromSdcard.
 */
public class Video_To_Image extends AsyncTask<String, String, String> {

    private final Context context;
    private final Create_Video_Activity activity;
    private final String video;

    public Video_To_Image(Context context, Create_Video_Activity activity, String video) {
        this.context = context;
        this.activity = activity;
        this.video = video;
    }

    @Override
    protected String doInBackground(String... strings) {
        File folder = Ffmpeg.tempFolder(context);
        for (File old : folder.listFiles()) {
            if (old.getName().contains("temp")) {
                old.delete();
            }
        }
        Ffmpeg.run("-i", video, "-q:v", "2", new File(folder, Ffmpeg.FRAMES).getAbsolutePath());
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        activity.getFromSdcard();
    }
}
