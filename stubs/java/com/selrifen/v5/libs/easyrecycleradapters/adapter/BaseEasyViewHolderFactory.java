package com.selrifen.v5.libs.easyrecycleradapters.adapter;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for CarlosDelachica's easy-recycler-adapters (not on Maven Central): makes the view
 * holder for a value class.
 */
public abstract class BaseEasyViewHolderFactory {
    protected Context context;

    public BaseEasyViewHolderFactory(Context context) {
        this.context = context;
    }

    public abstract EasyViewHolder create(Class valueClass, ViewGroup parent);
}
