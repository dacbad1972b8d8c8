/*
 * Shows an app-open ad over the current activity each time the whole app returns to the
 * foreground, and loads the next ad in the background. The activity callbacks keep currentActivity
 * pointing at the latest started or resumed activity, and clear it when that activity is
 * destroyed. The process-wide ON_START either shows the held ad or starts a load. fetchAd and its
 * load callback share loadCallback as an in-flight mark, so fetchAd never starts a second load
 * while one is pending. The first foreground therefore only loads an ad, the next one shows it,
 * and closing the ad asks for another.
 */
package belsara.addface.invideo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback;
import com.google.android.gms.ads.appopen.AppOpenAdView;

/**
 * Shows an app-open ad each time the app comes to the foreground. ON_START reaches onStart through
 * AppOpenManager_LifecycleAdapter.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private final Application myApplication;
    private Activity currentActivity;
    /**
     * Null until a load succeeds, and nulled again once the ad is handed to a view, so one loaded
     * ad is shown at most once.
     */
    AppOpenAd appOpenAd;
    /**
     * Non-null only while a load started by fetchAd is pending; the tests read it to see that a
     * load was asked for.
     */
    AppOpenAd.AppOpenAdLoadCallback loadCallback;

    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        // Both registrations happen here, and MyApplication builds this in its onCreate, so
        // activities are tracked from the first one.
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // On the first foreground no ad has loaded yet, so this only starts a load; the same
        // happens if no activity is known to draw over.
        if (appOpenAd == null || currentActivity == null) {
            fetchAd();
            return;
        }
        // The loaded ad is shown over the current activity and a new one is asked for once it closes.
        final ViewGroup decor = (ViewGroup) currentActivity.getWindow().getDecorView();
        final AppOpenAdView adView = new AppOpenAdView(currentActivity);
        adView.setAppOpenAdPresentationCallback(new AppOpenAdPresentationCallback() {
            @Override
            public void onAppOpenAdClosed() {
                decor.removeView(adView);
                fetchAd();
            }
        });
        adView.setAppOpenAd(appOpenAd);
        // Cleared before the view is added, so another ON_START while the ad is up loads a new ad
        // rather than reusing this one.
        appOpenAd = null;
        decor.addView(adView);
    }

    void fetchAd() {
        // A load is already pending; its callback will fill appOpenAd.
        if (loadCallback != null) {
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                // Clearing the mark lets the next fetchAd start a fresh load.
                loadCallback = null;
            }

            @Override
            public void onAppOpenAdFailedToLoad(int errorCode) {
                // After a failure nothing retries here; the next ON_START or ad close calls
                // fetchAd again.
                loadCallback = null;
            }
        };
        AppOpenAd.load(myApplication, myApplication.getString(R.string.admob_app_open_id),
                ConsentSDK.getAdRequest(myApplication), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity is forgotten, so destroying an older activity after a newer
        // one started keeps the newer one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
