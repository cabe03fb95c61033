package lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;

/**
 * A ListView adapter over a list of items. A new row view gets its view holder as tag; every row
 * is then bound with its item.
 */
public abstract class BaseListAdapter<VH, T extends ListItem> extends BaseAdapter {

    private final Context context;
    private List<T> items = Collections.emptyList();

    protected BaseListAdapter(final Context context) {
        this.context = context;
    }

    public void setItems(final List<T> items) {
        this.items = items != null ? items : Collections.<T>emptyList();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(final int position) {
        return items.get(position);
    }

    /**
     * The item's own id, which the list passes to its click listener.
     */
    @Override
    public long getItemId(final int position) {
        return getItem(position).getId();
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final T item = getItem(position);
        View view = convertView;
        final VH holder;
        if (view == null) {
            view = newView(parent, item);
            holder = createViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (VH) view.getTag();
        }
        bindViewHolder(holder, item);
        return view;
    }

    protected View inflate(final ViewGroup parent, final int layout) {
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }

    protected abstract View newView(ViewGroup parent, T item);

    protected abstract VH createViewHolder(View view);

    protected abstract void bindViewHolder(VH holder, T item);
}
