package app.ads;

import L0.g_2;
import L0.h_2;
import L0.i_2;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Static helpers to create, pause, recycle and destroy banner views inside a FrameLayout.
 */
public class BannerAds {


    private static g_2 createRequest() {
        return new g_2.a_2().k();
    }


    /**
     * Null is ignored. The view is detached from its parent before a() is called.
     */
    public static void recycle(i_2 adView){
        if(adView != null) {
            removeFromParent(adView);
            adView.a();
        }
    }





    /**
     * Width in dp. Example: 1080 px at density 2.625 gives 411 dp.
     */
    private static h_2 computeAdSize(Activity activity, FrameLayout container) {

        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = container.getWidth();

        // A container not yet laid out reports width 0, so the full screen width is used.
        if(adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density); // from pixels to dp

        return h_2.a(activity, adWidth);
    }



    /**
     * Looks up the unit id from a string resource, then builds the banner the same way.
     */
    public static i_2 createBannerFromResource(
            Activity activity,
            FrameLayout ctr,
            int resId,
            int gravity
    ) {
        String adUnitId = activity.getString(resId);
        return createBanner(activity, ctr, adUnitId, gravity);
    }


    public static i_2 createBanner(
            Activity activity,
            FrameLayout ctr,
            String adUnitId,
            int gravity
    ) {

        i_2 av = new i_2(activity);
        av.setAdUnitId(adUnitId);

        // Full width and wrapped height, placed within the container by gravity.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                gravity
        );

        ctr.addView(av, p);

        // The size is taken from the container width, falling back to the screen width.
        av.setAdSize(computeAdSize(activity, ctr));


        g_2 ar = createRequest();
        av.b(ar);

        return av;
    }


    public static void pause(i_2 ads) {
        if(ads != null){
            ads.c();
        }
    }


    private static void removeFromParent(View view) {
        if(view == null) return;

        ViewParent parent = view.getParent();
        // Only a ViewGroup parent can remove a child, so other parent types are left as they are.
        if(parent != null && parent instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) parent;
            vg.removeView(view);
        }
    }


    public static void destroy(i_2 adView) {
        if(adView != null){
            adView.d();
        }
    }
}
