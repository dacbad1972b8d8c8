/*
 * Robolectric tests of the video screen, most starting from Flow.startVideoWork. That step builds
 * a 2 s, 15 fps test video, 30 frames, and a plain green masked face. They cover the face being
 * drawn over the moving box, play and pause of the frames, the full output with sound, Done before
 * any frames exist, Complete while paused, and Back's confirm dialog. Flow.waitFor advances the
 * main looper in 100 ms steps while the background tasks run, so results are polled, not awaited.
 */
package belsara.addface.invideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import belsara.addface.invideo.host.HostRunner;
import belsara.addface.invideo.host.ShadowFfprobeMediaPlayer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(HostRunner.class)
public class CreateVideoActivityTest {

    @Test
    public void everyFrameGetsTheFaceDrawnOverTheBox() throws Exception {
        Create_Video_Activity activity = Flow.startVideoWork();
        // 2 s at 15 fps gives 30 extracted frames.
        assertEquals(30, activity.photo.size());
        // save_cp counts the frames that have been processed, so this waits until every frame has
        // been.
        Flow.waitFor(() -> activity.save_cp == activity.photo.size());
        // Once work has run, the percentage label has moved off 0%.
        assertNotEquals("0%", activity.txt_per.getText().toString());
        for (int i = 0; i < 30; i += 10) {
            Bitmap frame = BitmapFactory.decodeFile(activity.photo.get(i));
            // The box's centre was skin-toned; it now shows the green face. The background stays blue.
            int centre = frame.getPixel(40 + 2 * i, 60), background = frame.getPixel(5, 5);
            // Green exceeds both other channels by over 60. The background colour 0x3050a0 has
            // blue 160 against red 48.
            assertTrue(Color.green(centre) > Color.red(centre) + 60 && Color.green(centre) > Color.blue(centre) + 60);
            assertTrue(Color.blue(background) > Color.red(background) + 60);
        }
    }

    @Test
    public void playShowsTheFramesAndPlayAgainStops() throws Exception {
        Create_Video_Activity activity = Flow.startVideoWork();
        activity.play_pause.performClick();
        // The button's drawable shows which icon is displayed: pause while playing.
        assertEquals(R.drawable.pause2, shadowOf(activity.play_pause.getDrawable()).getCreatedFromResId());
        assertTrue(activity.player.isPlaying());
        // Waits until the preview has drawn a frame.
        Flow.waitFor(() -> activity.image.getDrawable() != null);

        activity.play_pause.performClick();
        assertEquals(R.drawable.play2, shadowOf(activity.play_pause.getDrawable()).getCreatedFromResId());
        assertFalse(activity.player.isPlaying());
    }

    @Test
    public void theLastFrameBuildsTheVideoWithItsSoundAndOpensThePlayer() throws Exception {
        Create_Video_Activity activity = Flow.startVideoWork();
        // Taken before waiting, so the millisecond stamp in the output name can be bounded on both
        // sides.
        long start = System.currentTimeMillis();
        Intent[] player = new Intent[1];
        Flow.waitFor(() -> (player[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(Creation_Video_Player.class.getName(), player[0].getComponent().getClassName());
        File video = new File(player[0].getStringExtra("path"));
        assertEquals(Flow.appFolder(), video.getParentFile());
        // The name must be video_<millis>.mp4 with a time inside this test's run.
        long millis = Long.parseLong(video.getName().replaceAll("video_(\\d+)\\.mp4", "$1"));
        assertTrue(millis >= start && millis <= System.currentTimeMillis());
        // ffprobe lists one codec type per stream: exactly one video stream, then one audio
        // stream.
        assertEquals("video\naudio", ShadowFfprobeMediaPlayer.ffprobe("-show_entries", "stream=codec_type",
                "-of", "csv=p=0", video.getAbsolutePath()));
        // Both the 30 frames at 15 fps and the 2 s tone give about 2 s.
        assertEquals(2.0, ShadowFfprobeMediaPlayer.durationSeconds(video.getAbsolutePath()), 0.3);
    }

    @Test
    public void doneBeforeTheFramesAreFoundStartsTheVideo() {
        // Clears the path that other tests leave behind, so this screen has no video to work on.
        Utils.video_path = null;
        Create_Video_Activity activity = Robolectric.buildActivity(Create_Video_Activity.class).setup().get();
        activity.done.performClick();
        // The label must change as soon as Done is clicked.
        assertEquals("Creating Video...Please Wait...", activity.txt_converting.getText().toString());
    }

    @Test
    public void completeWhilePausedPostsANotificationInstead() throws Exception {
        Utils.video_path = null;
        ActivityController<Create_Video_Activity> controller = Robolectric.buildActivity(Create_Video_Activity.class).setup();
        // The activity is paused before Complete gets a path; the file need not exist.
        controller.pause();
        controller.get().Complete("/sdcard/FaceOverVideo/video_1.mp4");
        // Runs a second of main-looper time for anything Complete posts late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        NotificationManager manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is 1212, and its text is only the file name, not the full path.
        Notification notification = shadowOf(manager).getNotification(1212);
        assertEquals("Video Saved", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("video_1.mp4", notification.extras.getString(Notification.EXTRA_TEXT));
        // While paused, the player screen is not opened.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void backAsksAndOnlyYesStopsTheWork() throws Exception {
        Create_Video_Activity activity = Flow.startVideoWork();
        activity.back.performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(question.isShowing());
        int saved = activity.save_cp;
        // The work carries on after "no".
        Flow.waitFor(() -> activity.save_cp > saved);
        assertFalse(activity.isFinishing());

        activity.back.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        int stopped = activity.save_cp;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After "yes", two seconds of looper time add no processed frames, so the work has
        // stopped.
        assertEquals(stopped, activity.save_cp);
    }
}
