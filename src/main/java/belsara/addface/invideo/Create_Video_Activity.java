/*
 * Turns a chosen video into a new one with an overlay image drawn over the face in every frame,
 * then plays a music preview over the frames and builds the final video. onCreate reads the frame
 * rate and starts the audio and frame extraction tasks. getFromSdcard collects the frame files and
 * starts a chain of three tasks per frame: GetBitmapAsync decodes and detects, DrawBitmapAsync
 * composites, and SaveBitmap overwrites the file and loops on save_cp. After the last frame the
 * done button starts CreateVideo; AddAudio and Complete handle the later stages. The static cancel
 * and paused flags are shared by all stages and instances.
 */
package belsara.addface.invideo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.FaceDetector;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import belsara.addface.invideo.async.AddAudio;
import belsara.addface.invideo.async.CreateVideo;
import belsara.addface.invideo.async.Video_To_Image;
import belsara.addface.invideo.async.VideotoAudio;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Create_Video_Activity extends AppCompatActivity {

    Typeface font, font2;
    ProgressDialog progressDialog;
    LinearLayout llMiddle;
    ImageView back, done, play_pause, image;
    String folder_path;
    TextView title, txt_note, txt_converting, txt_per;
    SeekBar progress_seek;
    /**
     * Runs the preview frame steps and the delayed AddAudio start; the play button replaces it on
     * every tap.
     */
    Handler handler = new Handler();
    /**
     * myBitmap is the frame being processed, drawBit its composited copy, and myImage the overlay
     * decoded once in onCreate and drawn onto every frame.
     */
    Bitmap myBitmap, drawBit, myImage;
    private FaceDetector myFaceDetect;
    private FaceDetector.Face[] myFace;
    float myEyesDistance;
    /**
     * save_cp is the index in photo of the next frame to process, and also the numerator of the
     * progress percentage.
     */
    int numberOfFaceDetected, save_cp;
    /**
     * Caps detection at one face per frame, so myFace holds one slot and DrawBit draws at most one
     * overlay.
     */
    private int numberOfFace = 1;
    GetBitmapAsync getBitmapAsync;
    DrawBitmapAsync drawBitmapAsync;
    SaveBitmap saveBitmap;

    ImageLoader imageLoader;

    File[] listFile = null;

    /**
     * Absolute paths of the frame files, sorted by name; it drives both processing (via save_cp)
     * and preview (via pos).
     */
    ArrayList<String> photo = new ArrayList<>();

    /**
     * Static, so they are shared across instances: cancel stops every stage from chaining the
     * next, and paused makes Complete notify instead of opening the player.
     */
    static boolean cancel, paused;
    /**
     * Defaults to 15 when the video track gives none; it sets the preview step (1000 / 15 = 66 ms
     * by integer division) and is passed to CreateVideo as text.
     */
    int frameRate;
    private int imageHeight, imageWidth;
    MediaPlayer player;
    /**
     * Index of the next preview frame; setting it to photo.size() makes any pending step stop.
     */
    int pos;
    /**
     * Screen size in pixels, used by setLayout to scale buttons from a 1080-pixel-wide design.
     */
    int w, h;

    private FrameLayout flNativeAds;
    public UnifiedNativeAdView nativeAdView;
    private AdLoader adLoader;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_video_activity);

        initNativeAdvanceAds();

        // The loop does not break, so when several video tracks carry a frame rate, the last one
        // wins; any extraction failure keeps 15.
        MediaExtractor mex = new MediaExtractor();
        frameRate = 15;
        try {
            mex.setDataSource(Utils.video_path);
            int noOfTracks = mex.getTrackCount();
            for (int i = 0; i < noOfTracks; ++i) {
                MediaFormat format = mex.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }
        } catch (Exception f) {
            f.printStackTrace();
        } finally {
            // Released in finally so the extractor is freed even when setDataSource throws.
            mex.release();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        folder_path = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name);

        initImageLoader();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        // Both tasks get the same source video; on the default serial executor of AsyncTask they
        // run one after the other, ahead of the per-frame tasks queued later.
        new VideotoAudio(this, Create_Video_Activity.this, Utils.video_path).execute();
        new Video_To_Image(this, Create_Video_Activity.this, Utils.video_path).execute();

        File f = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + "/" + getString(R.string.temp_folder));
        String path_original = new File(f, "img.png").toString();
        // The overlay is read from img.png in the temp folder; DrawBit depends on it being loaded
        // here first.
        myImage = BitmapFactory.decodeFile(path_original);

        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        llMiddle = findViewById(R.id.llMiddle);
        play_pause = findViewById(R.id.play_pause);
        image = findViewById(R.id.image);

        title = findViewById(R.id.title);
        txt_note = findViewById(R.id.txt_note);
        txt_converting = findViewById(R.id.txt_converting);
        txt_per = findViewById(R.id.txt_per);

        progress_seek = findViewById(R.id.progress_seek);
        // The bar shows percent complete, 0 to 100, set by SaveBitmap.
        progress_seek.setMax(100);

        // A missing font asset is ignored and the views keep their default typeface.
        try {
            font = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.otf");
            font2 = Typeface.createFromAsset(getAssets(), "Montserrat-Light.otf");
            title.setTypeface(font);
            txt_note.setTypeface(font2);
            txt_converting.setTypeface(font2);
            txt_per.setTypeface(font);
        } catch (Exception ex) {
        }

        // One player is reused for every preview; resetPlayer resets it rather than releasing it.
        player = new MediaPlayer();

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Handler is created on each tap, after the frame steps still pending on the
                // old one are cleared, since resetPlayer only clears the current handler.
                handler.removeCallbacksAndMessages(null);
                handler = new Handler();
                // Tapping while music plays stops the preview; otherwise it restarts from the
                // first frame.
                if (player.isPlaying()) {
                    resetPlayer();
                } else {
                    setPlayer();
                    // setPlayer swallows its errors, so the icon switches to pause only if
                    // playback actually started.
                    if (player.isPlaying())
                        play_pause.setImageResource(R.drawable.pause2);
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops any preview first; SaveBitmap also triggers this listener with
                // performClick after the last frame is saved.
                resetPlayer();
                txt_converting.setText("Creating Video...Please Wait...");
                new CreateVideo(Create_Video_Activity.this, Create_Video_Activity.this, frameRate + "").execute();

            }
        });

        String modified = getResources().getString(R.string.note);
        // The replace is case-sensitive, so only the exact lower-case phrase in the note string
        // gets highlighted.
        modified = modified.replace("editing process", "<font color=#4683ff>Editing Process</font>");
        txt_note.setText(Html.fromHtml(modified));

        setLayout();
    }

    /**
     * Sizes scale with screen width from a 1080 base: at w = 720, back is 60*720/1080 = 40 px,
     * done 48 px, and play 83 px after integer division.
     */
    void setLayout() {

        RelativeLayout.LayoutParams btn_point_par = new RelativeLayout.LayoutParams(w * 60 / 1080, w * 60 / 1080);
        btn_point_par.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(btn_point_par);

        RelativeLayout.LayoutParams btn_mid_par = new RelativeLayout.LayoutParams(w * 72 / 1080, w * 72 / 1080);
        btn_mid_par.addRule(RelativeLayout.CENTER_IN_PARENT);
        done.setLayoutParams(btn_mid_par);

        RelativeLayout.LayoutParams play_pause_par = new RelativeLayout.LayoutParams(w * 125 / 1080, w * 125 / 1080);
        play_pause_par.addRule(RelativeLayout.CENTER_IN_PARENT);
        play_pause.setLayoutParams(play_pause_par);

    }

    /**
     * Runs on the GetBitmapAsync worker thread. The frame is decoded as RGB_565 because
     * android.media.FaceDetector only accepts that format. A new detector is built for each
     * frame's size, and findFaces fills myFace and returns the count that DrawBit loops over.
     */
    void getBitmap(String path) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        myBitmap = BitmapFactory.decodeFile(path, options);
        imageWidth = myBitmap.getWidth();
        imageHeight = myBitmap.getHeight();

        myFace = new FaceDetector.Face[numberOfFace];
        myFaceDetect = new FaceDetector(
                imageWidth, imageHeight,
                numberOfFace);

        numberOfFaceDetected = myFaceDetect.findFaces(myBitmap, myFace);
    }

    /**
     * Decoded bitmaps are not mutable, so the frame is copied into a new ARGB_8888 bitmap that a
     * Canvas can draw onto before the overlay is added.
     */
    void DrawBit() {
        drawBit = Bitmap.createBitmap(
                myBitmap.getWidth(),
                myBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(drawBit);
        canvas.drawBitmap(myBitmap, 0, 0, null);
        Paint myPaint = new Paint();
        myPaint.setColor(Color.GREEN);
        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setStrokeWidth(3);

        // Draw the overlay image centred on each detected face, scaled by the eye distance
        for (int i = 0; i < numberOfFaceDetected; i++) {
            FaceDetector.Face face = myFace[i];
            PointF myMidPoint = new PointF();
            face.getMidPoint(myMidPoint);
            myEyesDistance = face.eyesDistance();
            Log.e("distance", "" + myEyesDistance);
            // The half-size of the overlay grows with the square of the eye distance, d*d*2.4/45.
            // At d = 45 the ratio is 2.4, so the half-size is 108 and the square is 216 px. At d =
            // 30 the ratio is 1.6, the half-size 48 and the square 96 px.
            float video_rat = (myEyesDistance * 2.4f) / 45f;
            Rect faceRect = new Rect((int) (myMidPoint.x - myEyesDistance * video_rat),
                    (int) (myMidPoint.y - myEyesDistance * video_rat),
                    (int) (myMidPoint.x + myEyesDistance * video_rat),
                    (int) (myMidPoint.y + myEyesDistance * video_rat));
            // A null source rectangle stretches the whole overlay into faceRect; parts outside the
            // frame are clipped by the canvas.
            canvas.drawBitmap(myImage, null, faceRect, null);
        }

    }

    /**
     * After a one-second delay it dismisses the progress dialog, stores the final path, then
     * either notifies (if paused) or opens the player, and always finishes this activity.
     */
    public void Complete(final String path) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                progressDialog.dismiss();
                // Must be set before showNotification, which reads Utils.video_path for the
                // notification intent.
                Utils.video_path = path;
                // While the activity is paused, a finished video only raises a notification
                // instead of opening the player in the background.
                if (paused) {
                    File f = new File(path);
                    showNotification(Create_Video_Activity.this, "Video Saved", f.getName());
                } else {
                    Intent intent = new Intent(Create_Video_Activity.this, Creation_Video_Player.class);
                    intent.putExtra("path", path);
                    startActivity(intent);
                }
                finish();

            }
        }, 1000);

    }

    public void AddAudio(String path) {

        // The output goes to the app folder with any "/.temp" segment removed, under a name made
        // unique by the current time in milliseconds.
        String modifiedPath = folder_path.replace("/.temp", "");
        File outputDir = new File(modifiedPath);
        outputDir.mkdirs();
        final String output = new File(outputDir.getAbsolutePath(), "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();

        // This local player shadows the preview field and only reads the video duration; for
        // example, 12500 ms becomes "12" seconds for AddAudio.
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    new AddAudio(Create_Video_Activity.this,
                            Create_Video_Activity.this,
                            path,
                            "0",
                            Utils.music_path,
                            (player.getDuration() / 1000) + "",
                            output
                    ).execute();
                    player.release();

                }
            }, 100);
        } catch (Exception ex) {
            ex.printStackTrace();
            player.release();
            progressDialog.dismiss();
            Toast.makeText(this, "The video could not be created", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * First stage of each frame round: decode and detect off the main thread, then, unless
     * cancelled, start the drawing stage from onPostExecute on the main thread.
     */
    class GetBitmapAsync extends AsyncTask<String, String, String> {
        String mPath;

        GetBitmapAsync(String path) {
            super();
            mPath = path;
        }

        @Override
        protected void onPreExecute() {
            Log.e("Start", "Detect");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            if (!cancel)
                getBitmap(mPath);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            if (!cancel) {
                drawBitmapAsync = new DrawBitmapAsync();
                drawBitmapAsync.execute();
            }
            super.onPostExecute(s);
        }

    }

    /**
     * Second stage: composites the overlay in the background, then hands drawBit to a new
     * SaveBitmap unless cancel was set meanwhile.
     */
    class DrawBitmapAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            if (!cancel)
                DrawBit();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (!cancel) {
                saveBitmap = new SaveBitmap(drawBit);
                saveBitmap.execute();
            }
            Log.e("End", "Detect");
            super.onPostExecute(s);
        }

    }

    /**
     * Third stage: writes the composited frame over its own file and either starts the next round
     * or, after the last frame, starts the export.
     */
    class SaveBitmap extends AsyncTask<String, String, String> {

        Bitmap bit;

        SaveBitmap(Bitmap bit) {
            super();
            this.bit = bit;
        }

        @Override
        protected void onPreExecute() {
            // With save_cp = 3 of 10 frames this shows 30%. Since save_cp stays below photo.size()
            // here, the bar never reaches 100 in this step.
            int per = save_cp * 100 / photo.size();
            if (per < 100) {
                progress_seek.setProgress(per);
                txt_per.setText(per + "%");
            }
            txt_converting.setText("Video In Process...");
            Log.e("SaveAsyc", "Start " + save_cp);

            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {

            if (!isCancelled() && !cancel) {

                // Builds the same temp-folder path that getFromSdcard lists, so each frame is
                // replaced in place under its own file name.
                String folder_path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);

                File file = new File(photo.get(save_cp));
                String filename = file.getName();

                final File folder = new File(folder_path + File.separator + getString(R.string.temp_folder));
                folder.mkdirs();

                final File outputFile = new File(folder, filename);
                if (outputFile.exists())
                    outputFile.delete();
                try (FileOutputStream fOut = new FileOutputStream(outputFile)) {

                    // JPEG at quality 100; the bitmap is recycled only after compress has finished
                    // with it.
                    bit.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                    fOut.close();

                    bit.recycle();

                    // save_cp advances only after a successful write; after a failure the next
                    // round picks up the same frame again.
                    save_cp++;
                    this.bit.recycle();

                } catch (Exception r) {
                    Log.e("Save : ", "Failed" + r.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Both frame bitmaps are freed every round, since the next round decodes fresh ones.
            myBitmap.recycle();
            drawBit.recycle();
            if (!cancel) {
                if (save_cp < photo.size()) {
                    getBitmapAsync = new GetBitmapAsync(photo.get(save_cp));
                    getBitmapAsync.execute();
                } else {
                    // After the last frame the progress layout is hidden and the done listener
                    // runs, which stops the preview and starts CreateVideo.
                    progressDialog.show();
                    llMiddle.setVisibility(View.GONE);
                    done.performClick();
                }
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Initialises the Universal Image Loader singleton with memory and disk caching; build needs
     * this to have run first.
     */
    private void initImageLoader() {

        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions).build();
        imageLoader.init(config);

    }

    /**
     * Collects every file in the temp folder whose name contains "temp" and starts the per-frame
     * chain at index 0. The order is by characters, ignoring case, so frame names must sort as
     * text in frame order.
     */
    public void getFromSdcard() {

        if (!cancel) {
            txt_converting.setText("Video In Process...");
            photo.clear();
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator + getString(R.string.temp_folder));
            if (file.isDirectory()) {
                listFile = file.listFiles();
                for (int i = (listFile.length) - 1; i >= 0; i--) {
                    if (listFile[i].getName().contains("temp"))
                        photo.add(listFile[i].getAbsolutePath());
                }
                Collections.sort(photo, new Comparator<String>() {
                    @Override
                    public int compare(String path1, String path2) {
                        return path1.compareToIgnoreCase(path2);
                    }
                });
            }

            save_cp = 0;
            getBitmapAsync = null;

            // With no matching files nothing starts, and save_cp stays 0.
            if (photo.size() > 0) {
                getBitmapAsync = new GetBitmapAsync(photo.get(save_cp));
                getBitmapAsync.execute();
            }
        }

    }

    /**
     * Restarts the music from Utils.music_path and steps frames from index 0; errors leave the
     * player stopped, and finishing the music calls resetPlayer.
     */
    void setPlayer() {

        try {

            player.reset();
            player.setDataSource(Utils.music_path);
            player.prepare();
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    resetPlayer();
                }
            });
            pos = 0;

            start1();

        } catch (Exception e) {
        }

    }

    /**
     * Each step shows photo[pos] and schedules the next one after 1000 / frameRate ms. It stops
     * before the last index: with 3 frames, frames 0 and 1 are shown, then resetPlayer.
     */
    private void start1() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (pos < (photo.size() - 1)) {
                    build(photo.get(pos), image);
                    pos++;
                    start1();
                } else
                    resetPlayer();

            }
        }, 1000 / frameRate);

    }

    /**
     * Setting pos past the end and clearing the handler stops the frame stepping; the view then
     * goes back to the first frame and a play icon.
     */
    void resetPlayer() {
        pos = photo.size();
        player.reset();
        handler.removeCallbacksAndMessages(null);
        // Before the frames are found there is no first frame to show.
        if (photo.size() > 0)
            build(photo.get(0), image);
        play_pause.setImageResource(R.drawable.play2);
    }

    @Override
    protected void onResume() {
        // cancel is static, so it has to be cleared here or a cancel from an earlier run would
        // block this one.
        cancel = false;
        paused = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Marks the activity as paused for Complete and stops any preview that is playing.
        paused = true;
        if (photo.size() > 0) {
            resetPlayer();
        }
        super.onPause();
    }

    void build(String url, ImageView view) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .build();
        // Prefixes the absolute path with a file scheme so the image loader reads it from local
        // storage.
        ImageLoader.getInstance().displayImage("file:///" + url, view, options);
    }

    /**
     * Tapping the notification opens the player with the path saved in Utils.video_path. Request
     * code 0 with FLAG_UPDATE_CURRENT updates the extras of an earlier pending intent, and the
     * fixed id 1212 makes a new notification replace the previous one.
     */
    public void showNotification(Context context, String title, String body) {
        Intent notificationIntent = new Intent(context, Creation_Video_Player.class);
        notificationIntent.putExtra("path", Utils.video_path);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // On Android O and later a notification needs a channel; creating one with an id that
            // already exists does not add a second channel.
            NotificationChannel mChannel = new NotificationChannel("notification_id", "notification", importance);
            notificationBuilder = new Notification.Builder(context, "notification_id").setSmallIcon(R.drawable.not_icon).setChannelId("notification_id")
                    .setContentIntent(pendingIntent).setContentTitle(title).setContentText(body).setAutoCancel(true);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(mChannel);
        } else {
            notificationBuilder = new Notification.Builder(context).setSmallIcon(R.drawable.not_icon).setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent).setContentTitle(title).setContentText(body).setAutoCancel(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.not_icon);
            notificationBuilder.setColor(context.getResources().getColor(android.R.color.black));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.not_icon);
        }
        notificationBuilder.setOnlyAlertOnce(true);
        if (notificationManager != null) {
            notificationManager.notify(1212, notificationBuilder.build());
        }
    }

    /**
     * Asks before leaving. Yes sets the static cancel flag and cancels any stage task, so no
     * further stage is chained, then returns to MainActivity.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to close the process ?");
        builder.setCancelable(false);

        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        cancel = true;
                        if (getBitmapAsync != null)
                            getBitmapAsync.cancel(true);
                        if (drawBitmapAsync != null)
                            drawBitmapAsync.cancel(true);
                        if (saveBitmap != null)
                            saveBitmap.cancel(true);

                        Intent intent = new Intent(Create_Video_Activity.this, MainActivity.class);
                        startActivity(intent);
                        finish();

                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    //------------Native ads--------------
    private void initNativeAdvanceAds() {
        flNativeAds = findViewById(R.id.flNativeAds);
        flNativeAds.setVisibility(View.GONE);
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));

        loadNativeAds();
    }

    /**
     * Fills headline, body and button text. Icon, rating and advertiser are optional, so missing
     * ones are made INVISIBLE and keep their layout space.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests a native ad with video sound on, using the request built by ConsentSDK.
     */
    private void loadNativeAds() {

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_create_video_id));
        adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The ad is shown only once the loader has finished loading.
                        if (!adLoader.isLoading()) {
                            flNativeAds.setVisibility(View.VISIBLE);
                            populateNativeAdView(unifiedNativeAd, nativeAdView);
                        }
                    }

                }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("CreateVideoActivity", "The previous native ad failed to load. Attempting to"
                        + " load another.");
                adLoader.isLoading();
            }
        }).withNativeAdOptions(adOptions).build();

        adLoader.loadAd(ConsentSDK.getAdRequest(Create_Video_Activity.this));
    }
}
