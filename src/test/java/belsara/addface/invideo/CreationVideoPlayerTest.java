/*
 * One Robolectric test of the player screen, run on an empty video_1.mp4 in the app folder. It
 * checks that the intent's path reaches the VideoView and that play/pause toggles playback and
 * icon. It also checks that share sends a content URI through a chooser, that delete removes the
 * file only after yes, and that destroying the screen stops its time updates.
 */
package belsara.addface.invideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import belsara.addface.invideo.host.HostRunner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(HostRunner.class)
public class CreationVideoPlayerTest {

    @Test
    public void playsSharesAndDeletesTheVideo() throws Exception {
        File video = new File(Flow.appFolder(), "video_1.mp4");
        video.getParentFile().mkdirs();
        assertTrue(video.createNewFile());
        ActivityController<Creation_Video_Player> controller = Robolectric.buildActivity(Creation_Video_Player.class,
                new Intent().putExtra("path", video.getAbsolutePath())).setup();
        Creation_Video_Player player = controller.get();
        // The "path" extra is what the VideoView is given.
        assertEquals(video.getAbsolutePath(), shadowOf(player.bg_video).getVideoPath());

        // The screen starts out playing, so the first click pauses it.
        player.play_pause.performClick();
        assertFalse(player.bg_video.isPlaying());
        assertEquals(R.drawable.play2, shadowOf(player.play_pause.getDrawable()).getCreatedFromResId());
        player.play_pause.performClick();
        assertTrue(player.bg_video.isPlaying());
        assertEquals(R.drawable.pause2, shadowOf(player.play_pause.getDrawable()).getCreatedFromResId());

        player.share.performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI is a content URI under the app's package authority, not a file: path.
        assertEquals("content", uri.getScheme());
        assertEquals("belsara.addface.invideo", uri.getAuthority());

        player.delete.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // "No" keeps both the file and the screen.
        popup.findViewById(R.id.no).performClick();
        assertTrue(video.exists());
        assertFalse(player.isFinishing());

        player.delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(video.exists());
        assertTrue(player.isFinishing());
        // Once the screen is gone, the time labels are no longer updated.
        controller.pause().stop().destroy();
        // After destroy, run is no longer queued on seekHandler.
        assertFalse(player.seekHandler.hasCallbacks(player.run));
    }
}
