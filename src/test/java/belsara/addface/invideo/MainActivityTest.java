/*
 * Checks MainActivity's picking flow end to end: clicking the pick button starts a video picker,
 * and a video result makes the activity start an image picker. The photo result then opens
 * Create_Mask. Along the way the test checks the static fields in Utils that the activity fills. A
 * second test checks that a file URI's video is used at its own path.
 */
package belsara.addface.invideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import belsara.addface.invideo.host.HostRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

@RunWith(HostRunner.class)
public class MainActivityTest {

    @Test
    public void picksVideoThenPhotoAndOpensCreateMask() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "face.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The photo is a real 30 by 20 PNG so the activity can decode it; the width check near
            // the end expects 30 back.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A video from a content provider is copied into the app's folder.
        Uri video = Uri.parse("content://media/external/video/7");
        byte[] bytes = {1, 2, 3};
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stream is registered on the built activity's resolver, so this must follow setup;
        // the copied file must hold exactly these three bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(video, new ByteArrayInputStream(bytes));
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.pick).performClick();
        Intent pickVideo = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pickVideo.getAction());
        assertEquals("video/*", pickVideo.getType());
        // Only after this video result does the activity start the image picker, so the photo
        // intent can be taken from the shadow next.
        shadow.receiveResult(pickVideo, Activity.RESULT_OK, new Intent().setData(video));

        Intent pickPhoto = shadow.getNextStartedActivity();
        assertEquals("image/*", pickPhoto.getType());
        shadow.receiveResult(pickPhoto, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        File copy = new File(Utils.video_path);
        // The copy must lie directly in the app folder, and its name must not contain "temp".
        assertEquals(new File(Flow.appFolder(), copy.getName()), copy);
        assertFalse(copy.getName().contains("temp"));
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        assertEquals(30, Utils.selected_Bitmap.getWidth());
        assertTrue(Utils.isFromGallery);
        // Create_Mask must be the next activity started after the photo result.
        assertEquals(Create_Mask.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fileVideoIsUsedWhereItLies() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File video = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        // For a file URI, videoPath gives the file's absolute path as it stands, with no copy.
        assertEquals(video.getAbsolutePath(), activity.videoPath(Uri.fromFile(video)));
    }
}
