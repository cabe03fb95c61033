package app.ui;

import android.content.res.Resources.Theme;

import toolbar.ActionBarHelper;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velderia.diary.R;

import theme.ThemeAttributes;

/**
 * The activity that uses the toolbar of its layout, if any, as the action bar.
 */
public class ToolbarActivity extends AppCompatActivity {

    /**
     * Must run after setContentView, since the action bar comes from the toolbar installed there.
     */
    protected final void enableUpNavigation() {

        final ActionBar actionBar = getSupportActionBar();

        ActionBarHelper.enableHomeAsUp(actionBar);
    }

    protected final void applyCloseUpIndicator() {

        final Theme theme = getTheme();

        // A null theme or a zero resolved value leaves the up indicator unchanged.
        if (theme != null) {

            final int upIndicator = ThemeAttributes.resolve(theme, R.attr.homeAsUpIndicatorClose);

            if (upIndicator != 0) {
                ActionBarHelper.setHomeAsUpIndicator(getSupportActionBar(), upIndicator);
            }
        }
    }

    protected void setActionBarSubtitle(final CharSequence subtitle) {

        final ActionBar actionBar = getSupportActionBar();

        // Without an action bar, such as a layout with no toolbar under a no-action-bar theme, the
        // subtitle is dropped.
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    @Override
    public final void setContentView(final int layout) {

        // The toolbar can only be found after the layout is inflated, so this order is required.
        super.setContentView(layout);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        // A layout without R.id.toolbar keeps whatever action bar the theme provides.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }
}
