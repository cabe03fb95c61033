/*
 * Binds AboutItem rows to two-line list views: the title goes in the first line and the summary,
 * which may carry spans, in the second. Items are given once, in the constructor. BaseListAdapter
 * creates the views and holders through the three overrides.
 */
package com.velderia.diary.app.about;

import lists.BaseListAdapter;
import lists.TwoLineViewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velderia.diary.R;

import java.util.Arrays;

final class AboutAdapter extends BaseListAdapter<TwoLineViewHolder, AboutItem> {
    AboutAdapter(Context context, AboutItem... rows) {
        super(context);
        // Arrays.asList wraps the varargs array as a fixed-size list, and the rows keep the order
        // they were passed in.
        setItems(Arrays.asList(rows));
    }

    @Override
    protected View newView(ViewGroup parent, AboutItem item) {
        return inflate(parent, R.layout.item_about);
    }

    @Override
    protected TwoLineViewHolder createViewHolder(View view) {
        return new TwoLineViewHolder(view);
    }

    @Override
    protected void bindViewHolder(TwoLineViewHolder holder, AboutItem item) {
        holder.text1.setText(item.title);
        holder.text2.setText(item.summary);
    }
}
