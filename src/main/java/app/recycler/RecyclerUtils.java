/*
 * Static RecyclerView helpers that tolerate a null view or a missing layout manager, and use
 * LinearLayoutManager's offset scrolling when that manager is in use.
 */
package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;

public class RecyclerUtils {

  private static final Logger logger = Logger.forClass(RecyclerUtils.class);

  /** Returns the view at {@code pos}, or null if there is no layout manager. */
  public static View findChildAt(RecyclerView rv, int pos) {
    if (rv == null) return null;
    var layout = rv.getLayoutManager();
    if (layout == null) return null;
    return layout.findViewByPosition(pos);
  }

  public static void scrollToPosition(RecyclerView rv, int position) {
    RecyclerUtils.scrollToPositionWithOffset(rv, position, 0);
  }

  public static void scrollToPositionWithOffset(RecyclerView rv, int position, int yOffset) {
    // A null view or a negative position is silently ignored.
    if (rv != null && position >= 0) {
      final var layout = rv.getLayoutManager();
      if (layout instanceof LinearLayoutManager lm) {
        // This places the item yOffset pixels from the start edge; other layout managers only
        // bring the item into view.
        lm.scrollToPositionWithOffset(position, yOffset);
      } else {
        rv.scrollToPosition(position);
      }
    }
  }
}
