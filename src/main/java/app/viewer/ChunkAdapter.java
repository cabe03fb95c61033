/*
 * RecyclerView adapter that shows an entry's text split into chunks of about 5000 characters, one
 * selectable text row per chunk. The list stays empty until updateChunks is called. Each ChunkItem
 * keeps only start and end offsets and cuts its text from the entry on each bind, so it shows the
 * entry's text as it is at that moment. Positions outside the list fall back to EMPTY_ITEM. Stable
 * ids combine each item's view type with its id, which for a chunk is its start offset.
 */
package app.viewer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.diary.Entry;
import app.recycler.ClickableAdapter;

import logging.Logger;

import app.keys.KeyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import strings.StringUtils;

final class ChunkAdapter extends ClickableAdapter<ChunkAdapter.PlainViewHolder, ChunkAdapter.AdapterItem> {
	
	abstract static class AdapterItem {
		
		AdapterItem() {
		}
		
		final long stableId() {
			// getItemId returns this value, so a chunk's id depends on both its type and its start
			// offset.
			return KeyUtils.combineKey(type().viewType(), id());
		}
		
		abstract long id();
		
		abstract ChunkAdapter.ItemType type();
		
		abstract void bind(PlainViewHolder holder, int position, ChunkAdapter adapter);
		
	}
	
	private static final class ChunkItem extends AdapterItem {
		
		private final Entry source;
		
		private final int start;
		
		private final int end;
		
		ChunkItem(Entry source, int start, int end) {
			super();
			this.source = source;
			this.start = start;
			this.end = end;
		}
		
		@Override
		long id() {
			// Within one build the starts are distinct multiples of 5000, so these ids do not
			// collide.
			return this.start;
		}
		
		@Override
		ChunkAdapter.ItemType type() {
			return ItemType.CHUNK;
		}
		
		/**
		 * The cast holds because the CHUNK view type is always created as a ChunkViewHolder in
		 * newViewHolder.
		 */
		@Override
		void bind(PlainViewHolder holder, int position, ChunkAdapter adapter) {
			((ChunkViewHolder)holder).bindText(this, position, adapter);
		}
		
		String text() {
			return StringUtils.substring(this.source.getText(), this.start, this.end);
		}
		
		static class ChunkViewHolder extends PlainViewHolder {
			
			protected final TextView textView;
			
			ChunkViewHolder(View view) {
				super(view);
				// The row is focusable and its text selectable, so a reader can select text within
				// a chunk.
				view.setFocusable(true);
				this.textView = view.findViewById(android.R.id.text1);
				this.textView.setTextIsSelectable(true);
			}
			
			void bindText(ChunkItem item, int position, ChunkAdapter adapter) {
				this.textView.setText(item.text());
			}
			
		}

	}

	private enum ItemType {
		CHUNK,
		NULL;

		/**
		 * View types are ordinals and fromOrdinal maps them back, so reordering the constants
		 * changes both view types and stable ids.
		 */
		int viewType() {
			return ordinal();
		}

		/**
		 * values() returns a new array on each call, so it is cached once here.
		 */
		private static final ChunkAdapter.ItemType[] VALUES = ChunkAdapter.ItemType.values();

		static ChunkAdapter.ItemType fromOrdinal(int viewType) {
			return ChunkAdapter.ItemType.VALUES[viewType];
		}

	}

	static class PlainViewHolder extends RecyclerView.ViewHolder {

		PlainViewHolder(View view) {
			super(view);
		}

	}

	private static final Logger LOG = Logger.getLogger(ChunkAdapter.class);

	/**
	 * Returned for out-of-range positions; it has type NULL and id 1, and binding it does nothing.
	 */
	private static final ChunkAdapter.AdapterItem EMPTY_ITEM = new ChunkAdapter.AdapterItem() {

		@Override
		long id() {
			return 1L;
		}

		@Override
		ChunkAdapter.ItemType type() {
			return ItemType.NULL;
		}

		@Override
		void bind(ChunkAdapter.PlainViewHolder holder, int position, ChunkAdapter adapter) {
		}

	};
	
	private final Entry source;
	
	private List<ChunkAdapter.AdapterItem> chunks;
	
	ChunkAdapter(Context context, Entry source) {
		super(context);
		// Stable ids let RecyclerView match rows to items across notifyDataSetChanged.
		setHasStableIds(true);
		this.source = source;
		this.chunks = Collections.emptyList();
	}
	
	private List<ChunkAdapter.AdapterItem> buildChunks() {
		String text = this.source.getText();
		// The count comes from the text's length, 0 for a null text, while the chunks cut the text
		// as returned by getText.
		int length = StringUtils.nullToEmpty(text).length();
		int chunkCount = chunkCountFor(length);
		List<AdapterItem> chunks = new ArrayList<>(chunkCount);
		// chunks of 5000 characters; the last one runs to the end of the text
		for(int i = 0, start = 0, end; i <= chunkCount - 2; i++, start = end) {
			end = start + 5000;
			chunks.add(new ChunkItem(this.source, start, end));
		}
		// The last chunk starts after chunkCount - 1 full chunks. Example: length 10050 gives
		// chunkCount 2, so the chunks are [0,5000) and [5000,10050).
		int start = (chunkCount * 5000) - 5000;
		chunks.add(new ChunkItem(this.source, start, length));
		return chunks;
	}
	
	/**
	 * Never returns less than 1, so buildChunks always adds a chunk; empty text yields the single
	 * chunk [0,0). Examples: 10000 gives ceil 2 and floor 2, so 2; 10050 leaves a remainder of 50,
	 * so 2; 12050 leaves 2050, so 3; 50 gives 1.
	 */
	static int chunkCountFor(int length) {
		int minimumCount = (int)Math.ceil(length / (double)5000);
		int maximumCount = (int)Math.floor(length / (double)5000);
		// a remainder of up to 100 characters is appended to the last chunk
		return (minimumCount > maximumCount) && (length % 5000 > 100)
				? minimumCount
				: (maximumCount > 0)
					? maximumCount
					: 1;
	}

	private static int layoutResFor(ChunkAdapter.ItemType type) {
		switch(type) {
			case CHUNK:
				return android.R.layout.simple_list_item_1;
			case NULL:
				return 0;
			default:
				throw new AssertionError(type);
		}
	}

	private static ChunkAdapter.PlainViewHolder newViewHolder(ChunkAdapter.ItemType type, View view) {
		switch(type) {

			case CHUNK:
				return new ChunkItem.ChunkViewHolder(view);

			case NULL:
				return new PlainViewHolder(view);

			default:
				throw new AssertionError(type);

		}
	}

	@Override
	protected View createItemView(ViewGroup parent, int viewType) {
		return inflate(parent, layoutResFor(ChunkAdapter.ItemType.fromOrdinal(viewType)));
	}

	@Override
	protected ChunkAdapter.AdapterItem getItemAt(int position) {
		// The bounds check lets getItemId, getItemViewType and onBindViewHolder return EMPTY_ITEM
		// values instead of throwing for a stale position.
		return position >= 0 && position < this.chunks.size()
				? this.chunks.get(position)
				: EMPTY_ITEM;
	}

	@Override
	public void onBindViewHolder(ChunkAdapter.PlainViewHolder holder, int position) {
		getItemAt(position).bind(holder, position, this);
	}

	@Override
	protected ChunkAdapter.PlainViewHolder createViewHolder(View view, int viewType) {
		return newViewHolder(ItemType.fromOrdinal(viewType), view);
	}

	void updateChunks() {
		// Rebuilds from the entry's current text, and notifyDataSetChanged redraws every row
		// because all chunk boundaries may have moved.
		this.chunks = Collections.unmodifiableList(buildChunks());
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		return this.chunks.size();
	}
	
	@Override
	public long getItemId(int position) {
		return getItemAt(position).stableId();
	}
	
	@Override
	public int getItemViewType(int position) {
		return getItemAt(position).type().viewType();
	}
	
}
