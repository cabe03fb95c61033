package help;

import android.content.Context;
import android.text.TextUtils;

import com.velderia.diary.R;

/**
 * Tells the main menu whether the help item has something to show.
 */
public final class FeatureChecker {

    private final Context context;

    public FeatureChecker(final Context context) {
        this.context = context;
    }

    /**
     * True when the help text exists, i.e. is not empty in the current language.
     */
    public boolean isAvailable() {
        return !TextUtils.isEmpty(context.getText(R.string.help_text));
    }
}
