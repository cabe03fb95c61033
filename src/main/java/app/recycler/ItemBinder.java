package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Binds model items to adapter view holders.
 *
 * @param <ViewHolder> the type of view holder
 * @param <T> the type of item to bind
 */
public interface ItemBinder<ViewHolder extends RecyclerView.ViewHolder, T> {

  /** Returns the row's layout id, also used as its view type. */
  int getLayoutId();

  /** Returns the item. */
  T getItem();

  /** Binds {@code viewHolder} to its model item. */
  void bindViewHolder(ViewHolder viewHolder);
}
