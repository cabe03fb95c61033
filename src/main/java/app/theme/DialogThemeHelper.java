/*
 * Returns a themed context for a view or dialog. wrapWithOverlayTheme reads an overlay theme from
 * the attributes and default style. If that is 0, or the context is already a d_2 whose c() equals
 * it, the context is returned unchanged. Otherwise it wraps the context in a new d_2 and applies
 * the theme from resolveOverlayThemeRes on top.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.d_2;

public class DialogThemeHelper {
    private static final int[] themeAttrs = {
            android.R.attr.theme,
            D1.b_2.c0
    };

    private static final int[] overlayAttrs = {
            D1.b_2.z
    };

    /**
     * Reads only from attrs and the context theme, without a default style. android:theme wins
     * over the second attribute, and 0 means neither is set.
     */
    private static int resolveOverlayThemeRes(Context baseContext, AttributeSet attrs) {
        TypedArray a = baseContext.obtainStyledAttributes(attrs, themeAttrs);

        int androidTheme = a.getResourceId(0, 0);
        int materialTheme = a.getResourceId(1, 0);

        a.recycle();

        if (androidTheme != 0) {
            return androidTheme;
        }

        return materialTheme;
    }

    private static int readOverlayThemeRes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int overlayThemeRes = a.getResourceId(0, 0);
        a.recycle();

        return overlayThemeRes;
    }

    public static Context wrapWithOverlayTheme(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int overlayThemeRes = readOverlayThemeRes(context, attrs, defStyleAttr, defStyleRes);

        boolean alreadyWrapped = (context instanceof d_2) && (((d_2) context).c() == overlayThemeRes);

        if (overlayThemeRes == 0 || alreadyWrapped) {
            return context;
        }

        Context wrapped = new d_2(context, overlayThemeRes);

        int baseThemeRes = resolveOverlayThemeRes(context, attrs);
        if (baseThemeRes != 0) {
            // With force set to true, this theme's values override the ones the overlay already
            // set.
            wrapped.getTheme().applyStyle(baseThemeRes, true);
        }

        return wrapped;
    }
}
