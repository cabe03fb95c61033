/*
 * Base RecyclerView adapter that turns raw item-view clicks into item-level callbacks. Each
 * created item view gets this adapter as its click or long-click listener, but only if that view
 * is clickable or long-clickable. The adapter remembers the RecyclerView it is attached to. On a
 * click it asks that RecyclerView for the view's adapter position, fetches the item through
 * getItemAt, and passes both to the registered listener. Clicks do nothing while the adapter is
 * detached or no listener is set.
 */
package app.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import views.ViewFinder;

public abstract class ClickableAdapter<
        ViewHolder extends RecyclerView.ViewHolder, T>
    extends RecyclerView.Adapter<ViewHolder>
    implements View.OnClickListener, View.OnLongClickListener {

  private final Context context;
  /**
   * Non-null only between attach and detach; while null, clicks are ignored because positions
   * cannot be resolved.
   */
  private transient RecyclerView rv;
  private transient OnItemClickListener<T> clickListener;
  private transient OnItemLongClickListener<T> longClickListener;

  protected ClickableAdapter(Context context) {
    super();
    this.context = context;
    rv = null;
    clickListener = null;
    longClickListener = null;
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    var itemView = createItemView(parent, viewType);
    var holder = createViewHolder(itemView, viewType);
    // Listeners are attached once per created holder rather than on each bind. A recycled view
    // therefore keeps this adapter as its listener, and the item is found from the position at
    // click time.
    attachClickListener(itemView, holder);
    attachLongClickListener(itemView, holder);
    return holder;
  }

  // Called when the adapter is detached from its RecyclerView.
  @Override public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    rv = null;
  }

  protected final Context getContext() {
    return context;
  }

  /**
   * Subclasses must return the item associated with the current click that is passed to a {@link
   * OnItemClickListener}.
   */
  protected abstract T getItemAt(int position);

  protected abstract View createItemView(ViewGroup parent, int viewType);

  protected abstract ViewHolder createViewHolder(View v, int viewType);

  /**
   * The generic return type lets callers assign the inflated view to any View subtype without a
   * cast.
   */
  protected final <InflatedView extends View> InflatedView inflate(ViewGroup parent, int layout) {
    return ViewFinder.inflate(getContext(), parent, layout);
  }

  /**
   * Views that are not clickable get no listener, so their clicks never reach the item listener;
   * subclasses can override this to attach it elsewhere.
   */
  protected void attachClickListener(View v, ViewHolder vh) {
    if (v.isClickable()) v.setOnClickListener(this);
  }

  public void setOnItemClickListener(OnItemClickListener<T> listener) {
    clickListener = listener;
  }

  public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
    longClickListener = listener;
  }

  protected void attachLongClickListener(View v, ViewHolder vh) {
    if (v.isLongClickable()) v.setOnLongClickListener(this);
  }

  @Override public final void onClick(View v) {
    if (rv != null && clickListener != null) {
      // The position is resolved at click time, so it stays correct after inserts or moves.
      // NO_POSITION is returned for a view being removed or not yet laid out, and such clicks are
      // dropped.
      int pos = rv.getChildAdapterPosition(v);
      if (pos != RecyclerView.NO_POSITION)
        clickListener.onItemClick(rv, v, getItemAt(pos), pos);
    }
  }

  @Override public boolean onLongClick(View v) {
    if (rv != null && longClickListener != null) {
      int pos = rv.getChildAdapterPosition(v);
      // The listener's answer is returned so that it can consume the long press. With an invalid
      // position the result is false, leaving the event unconsumed.
      return pos != RecyclerView.NO_POSITION
          && longClickListener.onItemLongClick(rv, v, getItemAt(pos), pos);
    }
    return false;
  }

  // Called when the adapter is attached to a RecyclerView.
  @Override public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
    rv = recyclerView;
  }

  public interface OnItemClickListener<T> {

    void onItemClick(RecyclerView parent, View view, T item, int position);
  }

  public interface OnItemLongClickListener<T> {

    boolean onItemLongClick(RecyclerView parent, View view, T item, int position);
  }
}
