/*
 * Host stand-in: Robolectric's MediaPlayer knows no media files. When a file is set as the source,
 * this one learns the file's real duration from ffprobe, so that prepare, getDuration and
 * completion behave as on a device.
 */
package belsara.addface.invideo.host;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bytedeco.javacpp.Loader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class ShadowFfprobeMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        DataSource source = DataSource.toDataSource(path);
        if (new File(path).isFile() && getMediaInfo(source) == null) {
            addMediaInfo(source, new MediaInfo((int) (durationSeconds(path) * 1000), 0));
        }
        super.setDataSource(path);
    }

    public static double durationSeconds(String path) throws IOException {
        String out = ffprobe("-show_entries", "format=duration", "-of", "default=noprint_wrappers=1:nokey=1", path);
        try {
            return Double.parseDouble(out);
        } catch (NumberFormatException e) {
            throw new IOException("ffprobe cannot read " + path + ": " + out);
        }
    }

    /** Runs ffprobe of org.bytedeco:ffmpeg and returns what it prints, errors included. */
    public static String ffprobe(String... args) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(Loader.load(org.bytedeco.ffmpeg.ffprobe.class), "-v", "error"));
        command.addAll(Arrays.asList(args));
        Process ffprobe = new ProcessBuilder(command).redirectErrorStream(true).start();
        return new String(ffprobe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }
}
