/*
 * Wraps a RecyclerView and an empty-state view, both found in one container by the platform list
 * and empty ids, and keeps exactly one of them visible. It starts in the empty state. Nothing here
 * observes the adapter, so callers must call updateVisibility after the adapter's contents change.
 * Setup methods return this so they can be chained, and the other methods forward to the
 * RecyclerView or RecyclerUtils.
 */
package app.recycler;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

/** Shows or hides a view depending on whether the supplied RecyclerView is empty. */
public final class EmptyAwareRecycler {

  public final RecyclerView recyclerView;

  private final View emptyView;

  public EmptyAwareRecycler(View containerView) {
    // The container must hold both ids; the visibility calls assume neither lookup returned null.
    recyclerView = containerView.findViewById(android.R.id.list);
    emptyView = containerView.findViewById(android.R.id.empty);
    // Starts empty because no adapter has been set yet.
    showEmptyView();
  }

  private void showEmptyView() {
    recyclerView.setVisibility(View.GONE);
    emptyView.setVisibility(View.VISIBLE);
  }

  private void showRecyclerView() {
    recyclerView.setVisibility(View.VISIBLE);
    emptyView.setVisibility(View.GONE);
  }

  public EmptyAwareRecycler addDivider() {
    Context ctx = recyclerView.getContext();
    // A vertical divider matches the vertical list that useLinearLayout creates.
    var divider = new DividerItemDecoration(ctx, DividerItemDecoration.VERTICAL);
    recyclerView.addItemDecoration(divider);
    return this;
  }

  public boolean canScrollVertically(int direction) {
    return recyclerView.canScrollVertically(direction);
  }

  public int getChildPosition(View v) {
    return recyclerView.getChildAdapterPosition(v);
  }

  public RecyclerView.LayoutManager getLayoutManager() {
    return recyclerView.getLayoutManager();
  }

  public void updateVisibility() {
    var adapter = recyclerView.getAdapter();
    // A missing adapter counts as zero items. For example, a count of 0 shows the empty view and a
    // count of 3 shows the list.
    int itemCount = adapter == null ? 0 : adapter.getItemCount();
    if (itemCount < 1)
      showEmptyView();
    else
      showRecyclerView();
  }

  public void scrollToPosition(int position) {
    RecyclerUtils.scrollToPosition(recyclerView, position);
  }

  public EmptyAwareRecycler setAdapter(RecyclerView.Adapter<?> adapter) {
    recyclerView.setAdapter(adapter);
    return this;
  }

  public EmptyAwareRecycler setLayoutManager(RecyclerView.LayoutManager l) {
    recyclerView.setLayoutManager(l);
    return this;
  }

  public EmptyAwareRecycler useLinearLayout() {
    return setLayoutManager(
        new LinearLayoutManager(recyclerView.getContext()));
  }
}
