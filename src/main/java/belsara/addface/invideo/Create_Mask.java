/*
 * Lets the user place the selected picture under a face-shaped guide, then cuts it out with a mask
 * image and passes it on for video creation. onCreate shows Utils.selected_Bitmap inside a square
 * save_lay as wide as the screen, with MultiTouchListener attached and the guide overlay on top.
 * Tapping done hides the guide and snapshots save_lay. It keeps that snapshot only where the mask
 * asset is opaque and stores the cut-out in result. SaveBitmap then writes result to disk on a
 * background thread before Create_Video_Activity opens.
 */
package belsara.addface.invideo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import belsara.addface.invideo.touch.MultiTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Create_Mask extends AppCompatActivity {

    ImageView back, done, img, mask;
    RelativeLayout save_lay;
    /**
     * Screen size in pixels, read once in onCreate; w sets the square layout, the mask scale and
     * the button sizes.
     */
    int h, w;
    TextView title;
    Typeface font;
    /**
     * The cut-out built in the done handler; SaveBitmap.doInBackground reads it, so it must be set
     * before execute is called.
     */
    Bitmap result;
    ProgressDialog progress;
    AdView adView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_mask);
        loadBanner();
        progress=new ProgressDialog(Create_Mask.this);
        progress.setMessage("Loading...");
        progress.setCancelable(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        img = findViewById(R.id.img);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        mask = findViewById(R.id.mask);
        save_lay = findViewById(R.id.save_lay);
        title = findViewById(R.id.title);

        // If the font asset cannot be loaded, the error is swallowed and the title keeps its
        // default typeface.
        try {
            font = Typeface.createFromAsset(Create_Mask.this.getAssets(), "Montserrat-Regular.otf");
            title.setTypeface(font);
        }catch (Exception e){
        }

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.show();
                // The guide is hidden before the snapshot so it is not captured into the bitmap;
                // onPostExecute shows it again only when saving fails.
                mask.setVisibility(View.GONE);
                // Turning the cache off and on again drops any earlier cached image, so the
                // snapshot shows where the picture is now.
                save_lay.setDrawingCacheEnabled(false);
                save_lay.setDrawingCacheEnabled(true);
                save_lay.buildDrawingCache();
                Bitmap bitmap2 = save_lay.getDrawingCache();
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open("mask/mask_face.png"));
                    // The mask is scaled to w by w to match save_lay, which setLayout makes w
                    // square; on a 1080 px wide screen both are 1080 by 1080.
                    bitmap = Bitmap.createScaledBitmap(bitmap, w, w, true);
                    result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // With DST_IN, what is already on the canvas survives only where the mask has
                    // alpha, and is scaled by it; transparent mask areas become transparent in
                    // result.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    // The snapshot goes down first so that it is the destination the mask acts on.
                    canvas.drawBitmap(bitmap2, 0, 0, null);
                    canvas.drawBitmap(bitmap, 0f, 0f, paint);
                    paint.setXfermode(null);

                    new SaveBitmap().execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Glide.with(Create_Mask.this)
                .load("file:///android_asset/mask/show_mark.png")
                .into(mask);
        img.setImageBitmap(Utils.selected_Bitmap);
        img.setOnTouchListener(new MultiTouchListener());
        setLayout();
    }

    void setLayout() {
        // Both buttons are 90/1080 of the screen width, so a 720 px screen gives 60 px buttons.
        RelativeLayout.LayoutParams param_back = new RelativeLayout.LayoutParams(w * 90 / 1080,
                w * 90 / 1080);
        param_back.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(param_back);

        RelativeLayout.LayoutParams param_done = new RelativeLayout.LayoutParams(w * 90 / 1080,
                w * 90 / 1080);
        param_done.addRule(RelativeLayout.CENTER_IN_PARENT);
        done.setLayoutParams(param_done);

        // save_lay is a centred w by w square, the same size the mask is scaled to in the done
        // handler.
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(w, w);
        param2.addRule(RelativeLayout.CENTER_IN_PARENT);
        save_lay.setLayoutParams(param2);
    }

    @Override
    public void onBackPressed() {
        // Back always starts MainActivity afresh and closes this screen rather than returning
        // through the activity stack.
        startActivity(new Intent(Create_Mask.this, MainActivity.class));
        finish();
    }

    /**
     * Writes result as img.png into the app's temp folder, replacing any existing file, then opens
     * Create_Video_Activity. If the write fails, the screen stays, with the guide shown again.
     */
    class SaveBitmap extends AsyncTask<String, String, String> {

        /**
         * Target file, set in doInBackground.
         */
        File file;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            progress.dismiss();
            // A non-null result is the error text returned from doInBackground; null means the
            // file was written.
            if (s != null) {
                mask.setVisibility(View.VISIBLE);
                Toast.makeText(Create_Mask.this, "The face could not be saved", Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(new Intent(getApplicationContext(), Create_Video_Activity.class));
            finish();
            Utils.isFromGallery = false;
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... strings) {

            // The folder is external storage, then the app_name string, then the temp_folder
            // string.
            File file1 = new File(Environment.getExternalStorageDirectory() +
                    File.separator + getString(R.string.app_name) +
                    "/" + getString(R.string.temp_folder));

            // The result of mkdirs is not checked; if the folder is missing, opening the stream
            // throws and the catch below returns the error.
            file1.mkdirs();
            file = new File(file1, "img.png");

            // The old file is removed first so the new image replaces it.
            if (file.exists())
                file.delete();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // compress reports failure by returning false; turning that into an IOException
                // sends it down the same error path as a thrown write error. The quality value has
                // no effect for lossless PNG.
                if (!result.compress(Bitmap.CompressFormat.PNG, 100, out))
                    throw new IOException("img.png not written");
                out.flush();
                out.close();
                // image_path is set only when the write completes. If it fails, it keeps its
                // earlier value and the error is returned.
                Utils.image_path = file.getAbsolutePath();
            } catch (Exception e) {
                // Returning the message rather than null is what tells onPostExecute that the save
                // failed.
                return e.toString();
            }
            return null;
        }
    }

    /**
     * Adds an adaptive banner to ad_view_container and sets layADs to the banner's height, so that
     * space is reserved before the ad loads.
     */
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_create_mask_id));
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        View layout = findViewById(R.id.layADs);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // AdSize gives its height in dp, and Help.convertDpToPixel turns it into pixels for the
        // layout.
        params.height = (int) Help.convertDpToPixel(adSize.getHeight(), this);

        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    /**
     * Works out the screen width in dp for the anchored adaptive banner; for example, 1080 px at
     * density 3 gives 360 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
