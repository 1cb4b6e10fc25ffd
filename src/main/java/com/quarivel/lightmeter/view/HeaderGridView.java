/*
 * Headers live as HeaderCell frames in a list shared with the inner adapter; setAdapter wraps the
 * caller's adapter in HeaderViewGridAdapter, which puts numColumns positions per header ahead of
 * the wrapped items and shifts every other position. onMeasure hands the grid's column count to
 * that adapter, and header changes or a new column count call notifyDataSetChanged so rows are
 * rebuilt. getAdapter returns the wrapper; getWrappedAdapter gives back the caller's adapter.
 */
package com.quarivel.lightmeter.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above its items. Each header takes a whole row: it sits in the
 * row's first cell, drawn across the full width of the grid, and the rest of the row is filled with
 * invisible, disabled cells of the header's height. The adapter given to setAdapter is wrapped;
 * changes it announces reach the grid through the wrapper.
 */
public class HeaderGridView extends GridView {

	private ArrayList<HeaderCell> headers = new ArrayList<HeaderCell>();

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Add a view to be shown above the grid's items, across the full width. Headers show in the
	 * order they are added.
	 */
	public void addHeaderView(View v) {
		HeaderCell cell = new HeaderCell(getContext());
		// The cell, not the header view itself, receives the widened measure.
		cell.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		headers.add(cell);
		// Before setAdapter there is no wrapper to notify; the header still counts later, since
		// the wrapper reads this list each time it counts.
		notifyHeadersChanged();
	}

	/**
	 * Remove a view added with addHeaderView.
	 * @return true when the view was a header and has been removed
	 */
	public boolean removeHeaderView(View v) {
		for (int i = 0; i < headers.size(); i++) {
			HeaderCell cell = headers.get(i);
			// Headers are matched by identity with the view held in the cell.
			if (cell.getChildAt(0) == v) {
				headers.remove(i);
				// Taking the view out of its cell lets it be added to another parent afterwards.
				cell.removeView(v);
				notifyHeadersChanged();
				return true;
			}
		}
		return false;
	}

	public int getHeaderViewCount() {
		return headers.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// null is passed on unwrapped, so the grid can be cleared.
		super.setAdapter(adapter == null ? null : new HeaderViewGridAdapter(adapter));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// the column count is known only once the grid has measured itself
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewGridAdapter) {
			((HeaderViewGridAdapter) adapter).setNumColumns(getNumColumns());
		}
	}

	private void notifyHeadersChanged() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewGridAdapter) {
			((HeaderViewGridAdapter) adapter).notifyDataSetChanged();
		}
	}

	/**
	 * Holds one header. The grid measures it as one column; it takes the width of all the columns
	 * and the spacing between them instead.
	 */
	private class HeaderCell extends FrameLayout {
		HeaderCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// A count below 1 is taken as 1. Example: 100 px columns, 3 columns, 8 px spacing give
			// a header 3 * 100 + 2 * 8 = 316 px wide.
			int columns = Math.max(HeaderGridView.this.getNumColumns(), 1);
			int width = MeasureSpec.getSize(widthMeasureSpec) * columns + HeaderGridView.this.getHorizontalSpacing() * (columns - 1);
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/**
	 * An empty cell after a header, as tall as that header, so the header's row keeps its height.
	 */
	private static class FillerCell extends View {
		HeaderCell header;

		FillerCell(Context context) {
			super(context);
			// Invisible rather than gone, so the cell keeps its space in the row.
			setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Takes the header's last measured height, 0 until the header is measured or with no
			// header set.
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), header == null ? 0 : header.getMeasuredHeight());
		}
	}

	/**
	 * Puts numColumns positions per header (the header, then fillers) before the wrapped
	 * adapter's items.
	 */
	private class HeaderViewGridAdapter extends BaseAdapter implements WrapperListAdapter {

		private final ListAdapter adapter;
		private int numColumns = 1;

		HeaderViewGridAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			// Changes announced by the wrapped adapter are passed on as the wrapper's own, since
			// the grid observes only the wrapper.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		void setNumColumns(int columns) {
			// Only a changed, positive count notifies, so measuring again with the same columns
			// does not loop.
			if (columns > 0 && columns != numColumns) {
				numColumns = columns;
				notifyDataSetChanged();
			}
		}

		private int headerPositions() {
			return headers.size() * numColumns;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public int getCount() {
			return headerPositions() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			if (position < headerPositions()) {
				return null;
			}
			return adapter.getItem(position - headerPositions());
		}

		@Override
		public long getItemId(int position) {
			if (position < headerPositions()) {
				return -1;
			}
			return adapter.getItemId(position - headerPositions());
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Any header makes this false, because header and filler positions are disabled.
			return headers.isEmpty() && adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			if (position < headerPositions()) {
				return false;
			}
			return adapter.isEnabled(position - headerPositions());
		}

		@Override
		public int getViewTypeCount() {
			// Header positions need no type of their own, since they return ITEM_VIEW_TYPE_IGNORE.
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			if (position < headerPositions()) {
				// headers and fillers are never handed to the wrapped adapter for reuse
				return AdapterView.ITEM_VIEW_TYPE_IGNORE;
			}
			return adapter.getItemViewType(position - headerPositions());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < headerPositions()) {
				// Example with 2 headers and 3 columns: positions 0 to 5 are header rows; 3 is
				// header 1, 4 and 5 its fillers, and position 6 is wrapped item 0.
				HeaderCell header = headers.get(position / numColumns);
				if (position % numColumns == 0) {
					return header;
				}
				// Fillers are made anew each time, since views of ignored type are not recycled.
				FillerCell filler = new FillerCell(parent.getContext());
				filler.header = header;
				return filler;
			}
			return adapter.getView(position - headerPositions(), convertView, parent);
		}
	}
}
