/*
 * Adapter contract for sticky RecyclerView headers: it maps each position to a header id, creates
 * and binds header view holders, and reports the item count.
 */
package com.lanbetro.tv.Carcam.ui.view.xrefresh.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {

    public long getHeaderId( int position );

    public VH onCreateHeaderViewHolder( ViewGroup parent );

    public void onBindHeaderViewHolder( VH holder, int position );

    public int getItemCount();
}
