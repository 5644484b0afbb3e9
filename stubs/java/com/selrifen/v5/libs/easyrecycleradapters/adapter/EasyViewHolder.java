package com.selrifen.v5.libs.easyrecycleradapters.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Stand-in for CarlosDelachica's easy-recycler-adapters (not on Maven Central): a RecyclerView
 * holder of one inflated layout that shows a value of type V.
 */
public abstract class EasyViewHolder<V> extends RecyclerView.ViewHolder {
    public EasyViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public abstract void bindTo(V value);
}
