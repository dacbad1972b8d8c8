package belsara.addface.invideo;

import android.graphics.Bitmap;

/**
 * What the screens hand on to each other: the chosen photo and video, the saved masked face and the
 * sound pulled out of the video.
 */
public class Utils {

    public static Bitmap selected_Bitmap;
    public static boolean isFromGallery;
    public static String image_path;
    public static String video_path;
    public static String music_path;
}
