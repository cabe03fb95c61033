/*
 * Holds its own list of destinations. setItems refills it and tells the spinner to redraw. The
 * closed spinner and its drop-down share bindLabel, differing only in the platform layout they
 * inflate. Labels are resolved through the PackageManager on every bind, not cached.
 */
package destination;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter that shows the label of each destination.
 */
public final class DestinationAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final PackageManager packageManager;
    /**
     * addAll copies the references into this list, so later changes to the caller's list are not
     * seen until setItems is called again.
     */
    private final List<Destination> items = new ArrayList<Destination>();

    public DestinationAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.packageManager = context.getPackageManager();
    }

    /**
     * A null list empties the spinner.
     */
    public void setItems(List<? extends Destination> destinations) {
        items.clear();
        if (destinations != null) {
            items.addAll(destinations);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Destination getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id names a different item after setItems reorders the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindLabel(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindLabel(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindLabel(int position, View convertView, ViewGroup parent, int layout) {
        // A recycled view is reused as is. Both platform layouts contain the TextView
        // android.R.id.text1 looked up next.
        View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        TextView text = view.findViewById(android.R.id.text1);
        // App items load their label from the PackageManager; fixed items return the label they
        // were built with.
        text.setText(getItem(position).getLabel(packageManager));
        return view;
    }
}
