/*
 * Asks for storage access, then chains two system pickers. The pick button opens a video picker,
 * and its result stores the video's path in Utils.video_path and at once opens an image picker.
 * The photo's result is decoded into Utils.selected_Bitmap, isFromGallery is set, and Create_Mask
 * is started. Both results come back through onActivityResult, which tells them apart by request
 * code.
 */
package belsara.addface.invideo;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The start: picks a video, then a face photo, and opens Create_Mask. */
public class MainActivity extends AppCompatActivity {

    /**
     * Request codes that tell the two picker results apart in onActivityResult.
     */
    static final int PICK_VIDEO = 1, PICK_PHOTO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        findViewById(R.id.pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick("video/*", PICK_VIDEO);
            }
        });
    }

    void pick(String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result ends the chain, and nothing is stored for that step.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            if (requestCode == PICK_VIDEO) {
                // The video path is stored before the photo is asked for, so it stays set even if
                // the photo pick is then cancelled.
                Utils.video_path = videoPath(uri);
                pick("image/*", PICK_PHOTO);
            } else if (requestCode == PICK_PHOTO) {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    // BitmapFactory returns null for data it cannot decode, and that null is
                    // stored as it is.
                    Utils.selected_Bitmap = BitmapFactory.decodeStream(in);
                }
                Utils.isFromGallery = true;
                startActivity(new Intent(this, Create_Mask.class));
            }
        } catch (Exception e) {
            // A failed copy or read is only printed; the next picker or screen is not started.
            e.printStackTrace();
        }
    }

    /** A file: URI is used where it lies; any other is copied into the app's folder first. */
    String videoPath(Uri uri) throws Exception {
        // A file: URI already names a readable path, so no copy is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        folder.mkdirs();
        // A fixed name, so each new pick replaces the last copy.
        File copy = new File(folder, "source_video");
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return copy.getAbsolutePath();
    }

    /** The seek bar's thumb, scaled like the other controls: 50 px on a 1080 px wide screen. */
    static Bitmap createThumb(Bitmap bitmap) {
        // Integer arithmetic: a 720 px wide screen gives 720 * 50 / 1080 = 33 px (33.3 truncated).
        int size = Resources.getSystem().getDisplayMetrics().widthPixels * 50 / 1080;
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }
}
