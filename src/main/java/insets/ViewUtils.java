package insets;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Edge-to-edge helpers: the window draws behind the system bars (setup.ActivitySetup), a view is
 * padded by the bars' insets, and the bars are made transparent with icons that suit the theme.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Pads the view by the system-bar insets; a null view is ignored. */
    public static void applyInsets(final View view) {
        padBy(view, WindowInsetsCompat.Type.systemBars(), true, false);
    }

    /**
     * Pads the view by the system-bar insets and, at the bottom, by the keyboard when it is
     * higher, so the editor text stays above the keyboard.
     */
    public static void applyEditorInsets(final View view) {
        padBy(view, WindowInsetsCompat.Type.systemBars(), true, true);
    }

    /** Pads a toolbar at the top of the screen by the system bars above and beside it. */
    public static void applyToolbarInsets(final View toolbar) {
        padBy(toolbar, WindowInsetsCompat.Type.systemBars(), false, false);
    }

    /**
     * Makes the status and navigation bars transparent, with dark icons on a light theme and
     * light icons on a dark one.
     */
    public static void styleSystemBars(final Window window, final Resources.Theme theme) {
        if (window == null) {
            return;
        }
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        final boolean light = isLightTheme(theme);
        final WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(light);
        controller.setAppearanceLightNavigationBars(light);
    }

    private static void padBy(final View view, final int types, final boolean bottom, final boolean ime) {
        if (view == null) {
            return;
        }
        final int left = view.getPaddingLeft();
        final int top = view.getPaddingTop();
        final int right = view.getPaddingRight();
        final int end = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(types);
            if (ime) {
                insets = Insets.max(insets, windowInsets.getInsets(WindowInsetsCompat.Type.ime()));
            }
            v.setPadding(left + insets.left, top + insets.top, right + insets.right,
                    end + (bottom ? insets.bottom : 0));
            return bottom ? WindowInsetsCompat.CONSUMED : windowInsets;
        });
        ViewCompat.requestApplyInsets(view);
    }

    // The theme's isLightTheme, or else whether its background colour is light.
    private static boolean isLightTheme(final Resources.Theme theme) {
        if (theme == null) {
            return true;
        }
        final TypedValue value = new TypedValue();
        if (theme.resolveAttribute(android.R.attr.isLightTheme, value, true)
                && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        if (theme.resolveAttribute(android.R.attr.colorBackground, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return Color.luminance(value.data) > 0.5f;
        }
        return true;
    }
}
