/*
 * Serves as the launch screen while ads are prepared: it applies the saved language, initializes
 * the Mobile Ads SDK, and keeps a native-ad builder and a loaded interstitial in static fields
 * that later screens read. It plays two chained logo animations. A worker thread advances the
 * progress bar in steps of 3 every 100 ms, posting each update to the main thread through handler.
 * At the end it opens MainPage.
 */
package nb.VideoEditor;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class Splash extends AppCompatActivity {

    private static final String TAG = "Splash";

    private ProgressBar bar;
    /**
     * The progress thread checks this flag on each step; a non-zero value jumps the bar to 100 and
     * opens MainPage at once.
     */
    int ads_show=0;

    private int i=0;
    private Animation anim;
    /**
     * The Handler is created with the activity on the main thread, so the runnables the worker
     * thread posts, which touch the progress bar, run on the UI thread.
     */
    private final Handler handler = new Handler();
    Mager prefs;
    ImageView logo;

    public static InterstitialAd mInterstitialAd;
    public static AdLoader.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Setting.applyLanguage(this);

        setContentView(R.layout.activity_splash);
        setTitle(R.string.app_name);

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> {
        });
        MobileAds.setAppMuted(true);

        // The native ad builder is kept in a static field that outlives this activity, so it holds
        // the application's context, not this activity's.
        builder = new AdLoader.Builder(getApplicationContext(), getResources().getString(R.string.native_UNT));

        load_InterstitialAds();

        prefs = new Mager(this);
        logo=findViewById(R.id.logoShow);
        bar=findViewById(R.id.ProgBar);
         // The bar's progress drawable is tinted with colorBackRow2 through SRC_IN.
         bar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorBackRow2), PorterDuff.Mode.SRC_IN );


        // An animation failure is ignored so that the progress thread below still starts and the
        // app moves on to MainPage.
        try
        {
            anim();
        }
        catch (Exception ignored)
        {
        }

        new Thread(() -> {
            // Trace: i goes 3, 6, …, 99; at 99 the check 99+1>=100 holds, so the bar is set to 100
            // and MainPage opens after 32 sleeps, about 3.2 s.
            while(i<100)
            {
                i+=3;
                handler.post(() -> {
                    // update the progress value
                    bar.setProgress(i);
                });
                if(ads_show!=0)
                {
                    handler.post(() -> bar.setProgress(100));
                    startActivity(new Intent(Splash.this, MainPage.class));
                    break;
                }
                else if(ads_show==0)
                {
                    if(i+1>=100){
                        handler.post(() -> bar.setProgress(100));
                        startActivity(new Intent(Splash.this, MainPage.class));
                        break;

                    }
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupted sleep also opens MainPage.
                    startActivity(new Intent(Splash.this, MainPage.class));
                }
            }
        }).start();
    }

    /**
     * anim3 plays first and its end listener starts anim1; each lasts 800 ms, about 1.6 s in all,
     * and anim1's listener does nothing.
     */
    public void anim(){
        Animation anim2=AnimationUtils.loadAnimation(Splash.this,R.anim.anim3);
        anim2.setDuration(800);
        anim = AnimationUtils.loadAnimation(Splash.this, R.anim.anim1);
        anim.setDuration(800);
        logo.startAnimation(anim2);
        anim2.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {

                logo.startAnimation(anim);
            }
        });
        anim.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {

            }
        });


    }

    public void load_InterstitialAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load is asynchronous: this returns at once, and the static field is filled only if
        // onAdLoaded runs, possibly after the splash has already moved on.
        InterstitialAd.load(this, getResources().getString(R.string.inter_UNT), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i(TAG, loadAdError.getMessage());
                        // On failure the field stays null, so Choose_Activity and MainPage log a
                        // message instead of showing an ad.
                        mInterstitialAd = null;

                        Log.d("TAG", String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage()));
                    }
                });
    }
}
