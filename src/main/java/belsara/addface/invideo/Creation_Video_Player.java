/*
 * Plays a finished video on a loop, with a seek bar and time labels, and lets the user share or
 * delete it. onCreate takes the path from the "path" extra, or from Utils.video_path if there is
 * none, and starts playback. It also starts seekUpdation, which posts itself back through
 * seekHandler every 10 ms until onDestroy removes it. A frame taken near the start is kept in
 * bitmap and shown as the video's background while paused. Back stops playback and shows the
 * interstitial loaded in onCreate if it is ready, then finishes the activity.
 */
package belsara.addface.invideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

public class Creation_Video_Player extends Activity {

    VideoView bg_video;
    RelativeLayout center_lay, unt;
    int h, w;
    InterstitialAd interstitialAd;
    /**
     * Created while the activity is constructed on the main thread, so its posts run on the UI
     * thread and can touch views.
     */
    Handler seekHandler = new Handler();
    ImageView back, delete, play_pause, share;
    LinearLayout play_lay;
    boolean isFromMain = false;
    /**
     * Path of the video on screen; used for playback, sharing, deleting and the still frame.
     */
    String new_url;
    TextView end_time, start_time, title;
    SeekBar player_seek;
    Typeface font;
    /**
     * Frame shown behind the video while paused; it stays null if the frame could not be read.
     */
    Bitmap bitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        init();
        loadInterstitial();
        w = this.getResources().getDisplayMetrics().widthPixels;
        h = this.getResources().getDisplayMetrics().heightPixels;

        new_url = getIntent().getStringExtra("path");
        // If the intent has no "path" extra, the most recently made video in Utils.video_path is
        // played.
        if (new_url == null) {
            new_url = Utils.video_path;
        }

        bg_video.setVideoPath(new_url);
        // Restarting on completion makes the video loop without end.
        bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                bg_video.start();
            }
        });
        bg_video.start();
        // This first call starts the refresh loop; after that, run calls it again.
        seekUpdation();

        // A missing font is ignored, and the labels keep their default typeface.
        try {
            font = Typeface.createFromAsset(this.getAssets(), "Montserrat-Regular.otf");
            title.setTypeface(font);

            title.setTypeface(font);
            start_time.setTypeface(font);
            end_time.setTypeface(font);
        }catch (Exception e){
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The authority passed is the package name, so a FileProvider must be registered
                // under that authority.
                Uri videoURI = FileProvider.getUriForFile(Creation_Video_Player.this, getPackageName(), new File(new_url));
                // The read grant lets the receiving app open the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The MIME type is guessed from the file name's extension.
                shareIntent.setType(URLConnection.guessContentTypeFromName(new File(new_url).getName()));
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
                startActivity(Intent.createChooser(shareIntent, "Share File"));
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the still frame that onPause placed over the video, so playback is
                // visible again.
                bg_video.setBackgroundDrawable(null);
                if (bg_video.isPlaying()) {
                    bg_video.pause();
                    play_pause.setImageResource(R.drawable.play2);
                } else {
                    bg_video.start();
                    play_pause.setImageResource(R.drawable.pause2);
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling onPause directly pauses the video and puts the still frame behind the
                // dialog.
                onPause();

                final Dialog dialog = new Dialog(Creation_Video_Player.this, R.style.MaterialDialogSheet);
                dialog.setContentView(R.layout.morisweb_creation_delete_popup);
                LinearLayout mainLayout = dialog.findViewById(R.id.mainLayout);
                ImageView yes = dialog.findViewById(R.id.yes);
                ImageView no = dialog.findViewById(R.id.no);

                // The dialog is 950/1080 of the screen width and 650/1920 of its height, so a 1080
                // by 1920 screen gives 950 by 650 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        Creation_Video_Player.this.getResources().getDisplayMetrics().widthPixels * 950 / 1080,
                        Creation_Video_Player.this.getResources().getDisplayMetrics().heightPixels * 650 / 1920);
                params.gravity = Gravity.CENTER;
                mainLayout.setLayoutParams(params);

                params = new LinearLayout.LayoutParams(
                        Creation_Video_Player.this.getResources().getDisplayMetrics().widthPixels * 500 / 1080,
                        Creation_Video_Player.this.getResources().getDisplayMetrics().heightPixels * 110 / 1920);
                params.gravity = Gravity.CENTER;
                yes.setLayoutParams(params);
                no.setLayoutParams(params);

                // Confirming removes the file at new_url, then leaves the screen through
                // onBackPressed.
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        File file = new File(new_url);
                        file.delete();
                        onBackPressed();
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // An empty click listener makes unt clickable, so taps on it are consumed and do not reach
        // the views behind it.
        unt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Reads a frame at 1000 microseconds; any error is ignored and bitmap stays null.
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(new_url);
            bitmap = mediaMetadataRetriever.getFrameAtTime(1000);
            mediaMetadataRetriever.release();
        } catch (Exception e) {
        }
        setLayout();
    }

    private void init() {
        bg_video = findViewById(R.id.bg_video);
        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        unt = findViewById(R.id.unt);
        center_lay = findViewById(R.id.center_lay);
        play_lay = findViewById(R.id.play_lay);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        play_pause = findViewById(R.id.play_pause);
        player_seek = findViewById(R.id.player_seek);
    }

    @Override
    protected void onPause() {
        // Pausing shows the still frame as the view's background and switches the button to the
        // play icon.
        bg_video.pause();
        bg_video.setBackgroundDrawable(new BitmapDrawable(bitmap));
        play_pause.setImageResource(R.drawable.play2);
        super.onPause();
    }

    void setLayout() {
        // The three top buttons share one set of params at 90/1080 of the width, the play button
        // is 84/1080, and the bottom bar is 160/1080 tall; on a 1080 px screen these are 90, 84
        // and 160 px.
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams((w * 90) / 1080, (w * 90) / 1080);
        param2.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(param2);
        delete.setLayoutParams(param2);
        share.setLayoutParams(param2);

        param2 = new RelativeLayout.LayoutParams((w * 84) / 1080, (w * 84) / 1080);
        param2.addRule(RelativeLayout.CENTER_IN_PARENT);
        play_pause.setLayoutParams(param2);

        param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (w * 160) / 1080);
        param2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        play_lay.setLayoutParams(param2);

        // The seek bar thumb is built from R.drawable.thumb through MainActivity.createThumb.
        Bitmap thumb = MainActivity.createThumb(BitmapFactory.decodeResource(getResources(), R.drawable.thumb));
        Drawable d = new BitmapDrawable(getResources(), thumb);
        player_seek.setThumb(d);
    }

    /**
     * The maximum is set again on every tick because VideoView reports a duration only after the
     * video is prepared.
     */
    public void seekUpdation() {
        player_seek.setMax(bg_video.getDuration());

        // Minutes, then the seconds left over: 75,500 ms gives 1 minute and 75 minus 60 = 15
        // seconds, shown as "01:15".
        String currentTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()),
                TimeUnit.MILLISECONDS.toSeconds(bg_video.getCurrentPosition()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition())));

        start_time.setText(currentTime);

        String totalTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()),
                TimeUnit.MILLISECONDS.toSeconds(bg_video.getDuration()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration())));

        end_time.setText(totalTime);

        player_seek.setProgress(bg_video.getCurrentPosition());
        // Posting run 10 ms ahead keeps the loop going; it is the only place that schedules the
        // next refresh.
        seekHandler.postDelayed(run, 10);
    }

    /**
     * Runs on seekHandler and only calls seekUpdation, which posts it again.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    @Override
    protected void onDestroy() {
        // Removing the pending run ends the refresh loop; otherwise it would keep updating views
        // after the activity is gone.
        seekHandler.removeCallbacks(run);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Playback is stopped before any ad is shown.
        bg_video.stopPlayback();
        if (interstitialAd.isLoaded()) {
            // The listener is set only when an ad is ready, and the activity finishes once the ad
            // is closed.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
            interstitialAd.show();
        } else {
            finish();
        }
    }

    /**
     * Starts loading the interstitial using the request from ConsentSDK.getAdRequest;
     * onBackPressed checks isLoaded before showing it.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getString(R.string.admob_fullscreen_creation_video_player_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }
}
