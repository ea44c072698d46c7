/*
 * Shows the menu of editing tools and opens the editor for the one the user taps. Each tool
 * handler stores a tool number in the static Manger.NBtool, starts VideoEdit_Act and finishes this
 * screen. On creation it shows the interstitial that Splash may have loaded and applies an ad
 * request configuration. It then defers the adaptive banner until the banner container has been
 * laid out. Back and Up both return to MainPage as the root of a fresh task.
 */
package nb.VideoEditor;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;

import nb.VideoEditor.MusicEdit.Manger;
import nb.VideoEditor.VideoEdit.MySaverData;
import nb.VideoEditor.VideoEdit.VideoEdit_Act;

public class Choose_Activity extends AppCompatActivity {

    /**
     * Container for the banner; loadBanner fills it, and the ad listener shows it or collapses it.
     */
    private FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.app_name);

        // Splash.mInterstitialAd is a static shared by the screens and is null until Splash's load
        // callback succeeds; Splash's full-screen callback sets it back to null after a dismissal,
        // so a later screen finds nothing to show.
        if (Splash.mInterstitialAd != null) {
            Splash.mInterstitialAd.show(this);
        } else {
            Log.d("TAG", "Ad did not load 666");
        }

        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("ABCDEF012345")).build();
        MobileAds.setRequestConfiguration(configuration);

        frameLayout = findViewById(R.id.bannerView);
        // Posting runs loadBanner after the current layout pass, so getAdSize can read the
        // container's measured width instead of 0.
        frameLayout.post(this::loadBanner);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed, so it also relaunches MainPage rather than simply popping
        // this screen.
        onBackPressed();
        return true;
    }

    public void copy_action(View view) {
        // The tool handlers differ only in the number stored here, 1 for copy through 8 for
        // cutSong, before VideoEdit_Act opens; finish() keeps this menu off the back stack.
        Manger.NBtool = 1;
        Intent aci = new Intent(Choose_Activity.this, VideoEdit_Act.class);
        startActivity(aci);
        finish();
    }

    public void mix_action(View view) {
        Manger.NBtool = 2;
        Intent aci = new Intent(Choose_Activity.this, VideoEdit_Act.class);
        startActivity(aci);
        finish();
    }

    public void join_action(View view) {
        Manger.NBtool = 3;
        // Join is the only action that empties MySaverData.selectedPaths before opening the editor, so
        // each join starts from an empty list.
        MySaverData.selectedPaths.clear();
        Intent aci = new Intent(Choose_Activity.this, VideoEdit_Act.class);
        startActivity(aci);
        finish();
    }

    public void fast_action(View view) {
        Manger.NBtool = 4;
        Intent aci = new Intent(Choose_Activity.this, VideoEdit_Act.class);
        startActivity(aci);
        finish();
    }

    public void slow_action(View view) {
        Manger.NBtool = 5;
        Intent aci = new Intent(Choose_Activity.this, VideoEdit_Act.class);
        startActivity(aci);
        finish();
    }

    public void crop_action(View view) {
        Manger.NBtool = 6;
        Intent aci = new Intent(Choose_Activity.this, VideoEdit_Act.class);
        startActivity(aci);
        finish();
    }

    public void rot_action(View view) {
        Manger.NBtool = 7;
        Intent aci = new Intent(Choose_Activity.this, VideoEdit_Act.class);
        startActivity(aci);
        finish();
    }

    public void cutSong_action(View view) {
        Manger.NBtool = 8;
        Intent aci = new Intent(Choose_Activity.this, VideoEdit_Act.class);
        startActivity(aci);
        finish();
    }

    @Override
    public void onBackPressed() {

    	// NEW_TASK together with CLEAR_TASK wipes the current task so MainPage becomes its only
    	// activity; super.onBackPressed then finishes this screen.
    	Intent intnt = new Intent(getApplicationContext(), MainPage.class);
        intnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intnt);
        super.onBackPressed();


    }

    private void loadBanner() {
        AdView adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.bar_UNT));
        // Clearing the container first keeps a repeated call from stacking a second AdView beside
        // the first.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);

        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // On a successful load the container becomes visible; on failure it is set to GONE so the
        // layout reclaims its space.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                frameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                frameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // If the container has a measured width, that width is used; otherwise the fallback below
        // applies.
        float adWidthPixels = frameLayout.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Pixels are converted to density-independent units and the cast truncates: for example
        // 1080 px at density 2.625 gives 411.43, so 411 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
