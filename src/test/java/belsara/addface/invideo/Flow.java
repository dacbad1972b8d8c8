package belsara.addface.invideo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import belsara.addface.invideo.async.Ffmpeg;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Steps of the app's flow that several tests share, run as a user would. */
class Flow {

    static final int PHOTO_COLOR = Color.rgb(0, 176, 0);

    static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), "FaceOverVideo");
    }

    /** Runs the main looper, 100 ms of its clock at a time, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * A 2 s, 15 fps, 160x120 video with a tone: a 40x40 skin-coloured box moves right from x = 20 at
     * 30 px/s over a plain blue background, at y = 40.
     */
    static File video() {
        File video = new File(Environment.getExternalStorageDirectory(), "input.mp4");
        assertTrue(Ffmpeg.run("-f", "lavfi", "-i", "color=c=0x3050a0:s=160x120:r=15:d=2",
                "-f", "lavfi", "-i", "color=c=0xe0ac69:s=40x40:r=15:d=2", "-f", "lavfi", "-i", "sine=f=440:d=2",
                "-filter_complex", "[0][1]overlay=x='20+30*t':y=40", "-c:v", "mpeg4", "-q:v", "2", "-c:a", "aac",
                video.getAbsolutePath()));
        return video;
    }

    /** Puts a plain green photo through Create_Mask's Done; returns the intent it starts. */
    static Intent maskFace(ActivityController<Create_Mask> mask) throws InterruptedException {
        mask.get().findViewById(R.id.done).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(mask.get()).getNextStartedActivity()) != null);
        return next[0];
    }

    static ActivityController<Create_Mask> createMask() {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO_COLOR);
        Utils.selected_Bitmap = photo;
        ActivityController<Create_Mask> mask = Robolectric.buildActivity(Create_Mask.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mask;
    }

    /** The video work on video(), with the face from maskFace, up to the frames being found. */
    static Create_Video_Activity startVideoWork() throws InterruptedException {
        Utils.music_path = null;
        Utils.video_path = video().getAbsolutePath();
        Intent intent = maskFace(createMask());
        Create_Video_Activity activity = Robolectric.buildActivity(Create_Video_Activity.class, intent).setup().get();
        waitFor(() -> activity.photo.size() > 0 && Utils.music_path != null);
        return activity;
    }
}
