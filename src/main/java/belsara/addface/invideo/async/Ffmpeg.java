package belsara.addface.invideo.async;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import belsara.addface.invideo.R;

import org.bytedeco.javacpp.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs the ffmpeg program that org.bytedeco:ffmpeg ships, for the media work of the tasks. */
public class Ffmpeg {

    /** The frames' names in the temp folder: temp_00001.jpg, temp_00002.jpg, ..., in frame order. */
    static final String FRAMES = "temp_%05d.jpg";

    /** The app's temp folder, where the frames, the sound and the silent video are kept. */
    static File tempFolder(Context context) {
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator
                + context.getString(R.string.app_name) + "/" + context.getString(R.string.temp_folder));
        folder.mkdirs();
        return folder;
    }

    /** Returns whether ffmpeg succeeded; it reads no input, overwrites outputs and prints only its errors. */
    public static boolean run(String... args) {
        List<String> command = new ArrayList<>(Arrays.asList(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class),
                "-nostdin", "-y", "-v", "error"));
        command.addAll(Arrays.asList(args));
        try {
            return new ProcessBuilder(command).inheritIO().start().waitFor() == 0;
        } catch (Exception e) {
            Log.e("Ffmpeg", "Failed " + e);
            return false;
        }
    }
}
