/*
 * Places a BadgeDrawable over an anchor view. attachBadgeDrawable first sizes it from the anchor
 * through updateBadgeBounds, then installs it either as the foreground of the badge's custom
 * FrameLayout parent or in the anchor's overlay. detachBadgeDrawable removes it from whichever of
 * the two holds it. setRectCentered builds a rectangle around a center point.
 */
package badge;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BadgeUtils {
  public static final boolean DEBUG = false;

  public static void attachBadgeDrawable(@NonNull BadgeDrawable badgeDrawable, @NonNull View forView,
                                         @Nullable FrameLayout customBadgeParent) {
    updateBadgeBounds(badgeDrawable, forView, customBadgeParent);

    if (badgeDrawable.getCustomBadgeParent() != null) {
      badgeDrawable.getCustomBadgeParent().setForeground(badgeDrawable);
    } else {
      // DEBUG is false, so this throw is not reached and a badge without a custom parent goes into
      // the overlay.
      if (DEBUG) {
        throw new IllegalArgumentException("Trying to reference null customBadgeParent");
      }
      forView.getOverlay().add(badgeDrawable);
    }
  }

  public static void detachBadgeDrawable(@Nullable BadgeDrawable badgeDrawable, @NonNull View forView) {
    if (badgeDrawable == null) {
      return;
    }

    if (!DEBUG && badgeDrawable.getCustomBadgeParent() == null) {
      forView.getOverlay().remove(badgeDrawable);
    } else {
      badgeDrawable.getCustomBadgeParent().setForeground(null);
    }
  }

  public static void updateBadgeBounds(BadgeDrawable badgeDrawable, View anchorView, FrameLayout customBadgeParent) {
    Rect rect = new Rect();
    anchorView.getDrawingRect(rect);
    // The drawable first gets the anchor's drawing rect, then updateBounds works from that with
    // the anchor and custom parent.
    badgeDrawable.setBounds(rect);
    badgeDrawable.updateBounds(anchorView, customBadgeParent);
  }

  /**
   * The int casts truncate toward zero; for example, cx 10, cy 20, halfWidth 4.5 and halfHeight 3
   * give left 5, top 17, right 14 and bottom 23.
   */
  public static void setRectCentered(Rect rect, float cx, float cy, float halfWidth, float halfHeight) {
    rect.set((int) (cx - halfWidth), (int) (cy - halfHeight), (int) (cx + halfWidth), (int) (cy + halfHeight));
  }
}
