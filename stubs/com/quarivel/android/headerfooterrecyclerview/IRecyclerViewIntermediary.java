/*
 * A small working replacement of the maker's own header/footer RecyclerView library, which no
 * package registry serves. It was written from its callers (activity/ActivityHome) and holds only
 * what they use.
 */
package com.quarivel.android.headerfooterrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Supplies the items shown below the headers of a RecyclerViewHeaderFooterAdapter. Positions
 * given to it count its own items only, without the headers.
 */
public interface IRecyclerViewIntermediary {

	int getItemCount();

	Object getItem(int position);

	RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup, int type);

	int getItemViewType(int position);

	void populateViewHolder(RecyclerView.ViewHolder viewHolder, int position);
}
