/*
 * Host stand-in for the device's face detection, which Robolectric lacks (findFaces finds none).
 * A plain rule replaces the native detector: the skin-toned pixels of the frame give the face's
 * midpoint (their centre) and its eyes distance (0.4 of their width); too few of them, no face.
 */
package belsara.addface.invideo.host;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {

    private float midX, midY, eyesDistance;

    @Implementation
    protected int fft_detect(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long sumX = 0, sumY = 0;
        int count = 0, minX = width, maxX = -1;
        for (int i = 0; i < pixels.length; i++) {
            int r = (pixels[i] >> 16) & 0xff, g = (pixels[i] >> 8) & 0xff, b = pixels[i] & 0xff;
            if (r > 95 && g > 40 && b > 20 && r - Math.min(g, b) > 15 && r - g > 15 && r > b) {
                int x = i % width;
                sumX += x;
                sumY += i / width;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                count++;
            }
        }
        if (count < pixels.length / 100) {
            return 0;
        }
        midX = (float) sumX / count;
        midY = (float) sumY / count;
        eyesDistance = 0.4f * (maxX - minX + 1);
        return 1;
    }

    @Implementation
    protected void fft_get_face(FaceDetector.Face face, int i) {
        ReflectionHelpers.setField(face, "mMidPointX", midX);
        ReflectionHelpers.setField(face, "mMidPointY", midY);
        ReflectionHelpers.setField(face, "mEyesDist", eyesDistance);
        ReflectionHelpers.setField(face, "mConfidence", 0.5f);
    }
}
