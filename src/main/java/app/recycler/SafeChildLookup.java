package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;

/** Safe {@link RecyclerView.LayoutManager} child lookups. */
public class SafeChildLookup {

  private static final Logger logger = Logger.forClass(SafeChildLookup.class);

  /** Returns the child at {@code pos}, or null if there is none. */
  public static View findChildSafe(RecyclerView.LayoutManager layout, int pos) {
    if (layout == null) return null;
    // Every negative pos, including NO_POSITION, returns null before the layout is queried.
    if (pos == RecyclerView.NO_POSITION) return null;
    if (pos < 0) {
      return null;
    }
    int count = layout.getChildCount();
    // pos must be below the count, so an empty layout always yields null.
    if (pos >= count) {
      return null;
    }
    return layout.getChildAt(pos);
  }
}
