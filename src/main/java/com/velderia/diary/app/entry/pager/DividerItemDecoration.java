/*
 * Draws a divider under each row of a vertical RecyclerView list, using the theme's list divider
 * drawable. getItemOffsets reserves a gap the height of the drawable below every row. onDraw then
 * paints the drawable into that gap for every child but the last, and adds each child's vertical
 * translation so the divider moves with rows that are animating. One Rect is reused for every
 * child's bounds rather than allocated per frame.
 */
package com.velderia.diary.app.entry.pager;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] DIVIDER_ATTRS = {
            android.R.attr.listDivider
    };

    private final Drawable divider;
    private final Rect bounds = new Rect();

    DividerItemDecoration(final Context context) {
        // Reads the theme's listDivider attribute; index 0 is the only entry in DIVIDER_ATTRS, and
        // the TypedArray is recycled as soon as the drawable is taken.
        final TypedArray styledAttributes = context.obtainStyledAttributes(DIVIDER_ATTRS);
        this.divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    private void drawVertical(final Canvas canvas, final RecyclerView parent) {
        // Paired with the restore below so the clip set here does not affect anything drawn after
        // the decoration.
        canvas.save();
        final int left;
        final int right;

        // With clipToPadding, dividers span only the padded width and the canvas is clipped so
        // nothing paints into the padding; otherwise they run the full width.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right, parent.getHeight()
                    - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        // No divider is drawn below the last child.
        final int childCount = parent.getChildCount() - 1;

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, this.bounds);
            // The bounds include decorations and margins, so their bottom is the bottom of the
            // reserved gap; for example bottom 200, translation 10.4 and a 2 px drawable give
            // bottom 210 and top 208.
            final int bottom = this.bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            final int top = bottom - this.divider.getIntrinsicHeight();
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                               final RecyclerView.State state) {
        // Every row, the last included, gets a bottom offset equal to the divider's height, though
        // the last row's divider is not drawn.
        outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(final Canvas canvas, final RecyclerView parent,
                       final RecyclerView.State state) {
        if (parent.getLayoutManager() == null) {
            return;
        }
        drawVertical(canvas, parent);
    }

}
