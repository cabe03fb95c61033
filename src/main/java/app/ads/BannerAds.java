/*
 * Creates adaptive anchored banners sized to their container and forwards lifecycle calls to them.
 * createBanner adds the AdView to the FrameLayout, sizes it from the container width, then loads a
 * default request. pause, resume and recycle ignore null, and recycle detaches the view before
 * destroying it.
 */
package app.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Static helpers to create, pause, resume and recycle banner views inside a FrameLayout.
 */
public class BannerAds {


    private static AdRequest createRequest() {
        return new AdRequest.Builder().build();
    }


    /**
     * Null is ignored. The view is detached from its parent before destroy() is called.
     */
    public static void recycle(AdView adView){
        if(adView != null) {
            removeFromParent(adView);
            adView.destroy();
        }
    }





    /**
     * Width in dp for an anchored adaptive banner: the container's pixel width, or the screen
     * width when the container reports 0 because it has not been laid out, divided by density and
     * truncated. For example, 1080 px at density 2.75 gives 392 dp.
     */
    private static AdSize computeAdSize(Activity activity, FrameLayout container) {

        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = container.getWidth();

        if(adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density); // from pixels to dp

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }



    /**
     * Resolves the ad unit id from a string resource, then builds the banner the same way as
     * createBanner.
     */
    public static AdView createBannerFromResource(
            Activity activity,
            FrameLayout ctr,
            int resId,
            int gravity
    ) {
        String adUnitId = activity.getString(resId);
        return createBanner(activity, ctr, adUnitId, gravity);
    }


    public static AdView createBanner(
            Activity activity,
            FrameLayout ctr,
            String adUnitId,
            int gravity
    ) {

        AdView av = new AdView(activity);
        av.setAdUnitId(adUnitId);

        // Full width and wrapped height, placed inside the container by the caller's gravity.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                gravity
        );

        ctr.addView(av, p);

        // The size is set after addView and before loadAd. If the container still reports width 0
        // here, computeAdSize falls back to the screen width.
        av.setAdSize(computeAdSize(activity, ctr));


        AdRequest ar = createRequest();
        av.loadAd(ar);

        return av;
    }


    public static void pause(AdView ads) {
        if(ads != null){
            ads.pause();
        }
    }


    /**
     * Only a ViewGroup parent can remove the view; a null view or parent leaves everything as it
     * is.
     */
    private static void removeFromParent(View view) {
        if(view == null) return;

        ViewParent parent = view.getParent();
        if(parent != null && parent instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) parent;
            vg.removeView(view);
        }
    }


    public static void resume(AdView adView) {
        if(adView != null){
            adView.resume();
        }
    }
}
