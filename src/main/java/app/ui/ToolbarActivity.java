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

    protected final void applyThemeToolbarStyle() {

        final Theme theme = getTheme();

        // A null theme or a zero resolved value leaves the navigation mode unchanged.
        if (theme != null) {

            final int navigationMode = ThemeAttributes.resolve(theme, R.attr.homeAsUpIndicatorClose);

            if (navigationMode != 0) {
                ActionBarHelper.setHomeAsUpIndicator(getSupportActionBar(), navigationMode);
            }
        }
    }

    protected void setActionBarTitle(final CharSequence title) {

        final ActionBar actionBar = getSupportActionBar();

        // Without an action bar, such as a layout with no toolbar under a no-action-bar theme, the
        // title is dropped.
        if (actionBar != null) {
            actionBar.setSubtitle(title);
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
