package app.resources;

import com.velderia.diary.R;

public final class DrawableIds {
    /**
     * Compile-time constant: callers embed this value, so changing it requires recompiling them.
     */
    public static final int placeholderDrawable = R.drawable.ic_layout_ids_placeholder;
}
