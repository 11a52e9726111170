/*
 * Stand-in for the list adapter of the com.mixiaoxiao.fastscroll library, which no reachable
 * registry serves: one row layout per item of a list it shares with its caller, bound and
 * clicked through a Binder.
 */
package com.mixiaoxiao.fastscroll.helper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerListAdapter<T> extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder> {

    public interface Binder {
        void onBindView(RecyclerListAdapter ra, ItemViewHolder h, int position);

        void onClick(RecyclerListAdapter ra, View v, int position);

        boolean onLongClick(RecyclerListAdapter ra, View v, int position);

        boolean onItemDismiss(RecyclerListAdapter ra, int position);

        boolean onItemMove(RecyclerListAdapter ra, int fromPosition, int toPosition);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final View mItemView;

        ItemViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
        }
    }

    private final Context mContext;
    private final int mItemLayout;
    private final ArrayList<T> mList;
    private final Binder mBinder;

    /** option: the app passes null here, and nothing uses it. */
    public RecyclerListAdapter(Context context, RecyclerView recyclerView, int itemLayout, ArrayList<T> list,
                               Object option, Binder binder) {
        mContext = context;
        mItemLayout = itemLayout;
        mList = list;
        mBinder = binder;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(this);
    }

    public void mergeLists(ArrayList<T> source, ArrayList<T> target) {
        target.addAll(source);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(mItemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        mBinder.onBindView(this, holder, position);
        holder.mItemView.setOnClickListener(v -> mBinder.onClick(this, v, holder.getAdapterPosition()));
        holder.mItemView.setOnLongClickListener(v -> mBinder.onLongClick(this, v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
