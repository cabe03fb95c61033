package lists;

import android.view.View;
import android.widget.TextView;

/**
 * The two text lines of a row, android.R.id.text1 and android.R.id.text2.
 */
public final class TwoLineViewHolder {

    public final TextView text1;
    public final TextView text2;

    public TwoLineViewHolder(final View view) {
        this.text1 = view.findViewById(android.R.id.text1);
        this.text2 = view.findViewById(android.R.id.text2);
    }
}
