/*
 * Creates view holders for the easy-recycler adapter: create returns a FloatMenuViewHolder for the
 * FloatMenuModel class and null for any other view type. The Picasso instance is obtained once in
 * the constructor and passed to every holder the factory makes.
 */
package com.selrifen.v5.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.selrifen.v5.libs.easyrecycleradapters.adapter.BaseEasyViewHolderFactory;
import com.selrifen.v5.libs.easyrecycleradapters.adapter.EasyViewHolder;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.FloatMenuModel;

/**
 * This class provides adapter custom view for display item when leftnav opens.
 */
public class CustomViewHolderFactory extends BaseEasyViewHolderFactory {

    private Picasso picasso;

    public CustomViewHolderFactory(Context context) {
        super(context);
        picasso = Picasso.with(context);
    }

    @Override
    public EasyViewHolder create(Class viewType, ViewGroup parent) {

        if (viewType == FloatMenuModel.class) {
            return new FloatMenuViewHolder(context, parent, picasso);
        }

        return null;
    }
}
