/*
 * Robolectric tests of the mask screen, run through Flow's shared steps. They cover Done saving
 * the masked photo and starting the video screen, Done when saving fails, Back, and the photo's
 * touch handling. The drag-and-pinch test feeds MotionEvents built by touch and checks translation
 * and scale against worked numbers.
 */
package belsara.addface.invideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import belsara.addface.invideo.host.HostRunner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class CreateMaskTest {

    @Test
    public void doneSavesTheMaskedFaceAndOpensTheVideoWork() throws Exception {
        assertEquals(Create_Video_Activity.class.getName(),
                Flow.maskFace(Flow.createMask()).getComponent().getClassName());
        // Done must write the masked face here and publish that path in Utils.image_path.
        File img = new File(Flow.appFolder(), ".temp/img.png");
        assertEquals(img.getAbsolutePath(), Utils.image_path);
        Bitmap face = BitmapFactory.decodeFile(img.getAbsolutePath());
        int w = face.getWidth();
        // The photo is plain PHOTO_COLOR, so the centre of the saved face keeps that exact colour.
        assertEquals(Flow.PHOTO_COLOR, face.getPixel(w / 2, w / 2));
        // Two pixels in from opposite corners the alpha is 0, so the mask cut away the square's
        // corners.
        assertEquals(Color.TRANSPARENT, Color.alpha(face.getPixel(2, 2)));
        assertEquals(Color.TRANSPARENT, Color.alpha(face.getPixel(w - 3, w - 3)));
    }

    @Test
    public void doneStaysWhenTheFaceCannotBeSaved() throws Exception {
        // A file stands where the temp folder goes, so img.png cannot be written.
        File temp = new File(Flow.appFolder(), ".temp");
        temp.getParentFile().mkdirs();
        // The file must be new, so that it is the thing blocking the folder.
        assertTrue(temp.createNewFile());
        ActivityController<Create_Mask> mask = Flow.createMask();
        mask.get().findViewById(R.id.done).performClick();
        // Waits until the progress dialog closes before checking that nothing was started.
        Flow.waitFor(() -> !mask.get().progress.isShowing());
        assertNull(shadowOf(mask.get()).getNextStartedActivity());
        assertFalse(mask.get().isFinishing());
        assertEquals("The face could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOpensMainActivity() {
        Create_Mask mask = Flow.createMask().get();
        mask.findViewById(R.id.back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(mask).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mask.isFinishing());
    }

    @Test
    public void photoIsDraggedWithOneFingerAndScaledWithTwo() {
        View img = Flow.createMask().get().findViewById(R.id.img);
        // One finger goes from (100,100) to (130,90), so the view moves by +30 and -10.
        touch(img, MotionEvent.ACTION_DOWN, 100, 100);
        touch(img, MotionEvent.ACTION_MOVE, 130, 90);
        assertEquals(30f, img.getTranslationX(), 0.01f);
        assertEquals(-10f, img.getTranslationY(), 0.01f);

        // The pointer index 1 in the action bits marks the second finger going down. The fingers
        // are 170 - 130 = 40 px apart and the scale is 1.
        touch(img, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, 90, 170, 90);
        // The spacing grows to 190 - 110 = 80, so the scale is 1 * 80 / 40 = 2.
        touch(img, MotionEvent.ACTION_MOVE, 110, 90, 190, 90);
        assertEquals(2f, img.getScaleX(), 0.01f);
        assertEquals(2f, img.getScaleY(), 0.01f);

        // The first finger leaves; the second drags on from where it is, without a jump.
        touch(img, MotionEvent.ACTION_POINTER_UP, 110, 90, 190, 90);
        // The event is not offset here, so raw equals local. After the up, the drag restarts from
        // the second finger at (190,90), and the move to (200,95) adds +10 and +5 to (30,-10).
        touch(img, MotionEvent.ACTION_MOVE, 200, 95);
        assertEquals(40f, img.getTranslationX(), 0.01f);
        assertEquals(-5f, img.getTranslationY(), 0.01f);
    }

    /**
     * Builds one event with a pointer, ids 0, 1 and so on, per (x, y) pair in xy; the action is
     * passed through as given.
     */
    private static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and both precisions are 1; it is dispatched
        // straight to the view, not through its parent.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
