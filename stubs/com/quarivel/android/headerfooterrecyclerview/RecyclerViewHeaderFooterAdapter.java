/*
 * A small working replacement of the maker's own header/footer RecyclerView library, which no
 * package registry serves. It was written from its callers (activity/ActivityHome) and holds only
 * what they use.
 */
package com.quarivel.android.headerfooterrecyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Shows header views above the items of an IRecyclerViewIntermediary. With a GridLayoutManager,
 * each header spans all the grid's columns.
 */
public class RecyclerViewHeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	// each header gets a view type of its own, counting down from here, apart from the items' types
	private static final int HEADER_TYPE_BASE = Integer.MIN_VALUE / 2;

	private final IRecyclerViewIntermediary intermediary;
	private final ArrayList<View> headers = new ArrayList<View>();
	private final ArrayList<Integer> headerTypes = new ArrayList<Integer>();
	private int nextHeaderType = HEADER_TYPE_BASE;

	public RecyclerViewHeaderFooterAdapter(RecyclerView.LayoutManager layoutManager, IRecyclerViewIntermediary intermediary) {
		this.intermediary = intermediary;
		if (layoutManager instanceof GridLayoutManager) {
			final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return isHeader(position) ? gridLayoutManager.getSpanCount() : 1;
				}
			});
		}
	}

	/**
	 * Add a view below the headers added before it and above the items.
	 */
	public void addHeader(View header) {
		headers.add(header);
		headerTypes.add(nextHeaderType--);
		notifyItemInserted(headers.size() - 1);
	}

	/**
	 * Remove a view added with addHeader.
	 */
	public void removeHeader(View header) {
		int position = headers.indexOf(header);
		if (position >= 0) {
			headers.remove(position);
			headerTypes.remove(position);
			notifyItemRemoved(position);
		}
	}

	private boolean isHeader(int position) {
		return position < headers.size();
	}

	@Override
	public int getItemCount() {
		return headers.size() + intermediary.getItemCount();
	}

	@Override
	public int getItemViewType(int position) {
		if (isHeader(position)) {
			return headerTypes.get(position);
		}
		return intermediary.getItemViewType(position - headers.size());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int index = headerTypes.indexOf(viewType);
		if (index >= 0) {
			return new HeaderViewHolder(headers.get(index));
		}
		return intermediary.getViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// a header is shown as it was given
		if (!isHeader(position)) {
			intermediary.populateViewHolder(holder, position - headers.size());
		}
	}

	private static class HeaderViewHolder extends RecyclerView.ViewHolder {
		HeaderViewHolder(View itemView) {
			super(itemView);
		}
	}
}
