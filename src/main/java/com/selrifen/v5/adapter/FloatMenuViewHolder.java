/*
 * Binds one hub menu entry to a float_menu_item row. The title goes to the text view, and an image
 * URL, when present, is loaded by the Picasso instance the adapter supplies, with the fanpage icon
 * shown meanwhile or instead.
 */
package com.selrifen.v5.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.libs.easyrecycleradapters.adapter.EasyViewHolder;
import com.selrifen.v5.model.FloatMenuModel;
import com.squareup.picasso.Picasso;

/** A hub menu item in a RecyclerView: its image (or the fanpage icon) and title. */
public class FloatMenuViewHolder extends EasyViewHolder<FloatMenuModel> {

    private final Picasso picasso;
    private final ImageView ivItem;
    private final TextView tvItem;

    /**
     * The views are looked up once here and reused on every bind.
     */
    public FloatMenuViewHolder(Context context, ViewGroup parent, Picasso picasso) {
        super(context, parent, R.layout.float_menu_item);
        this.picasso = picasso;
        ivItem = itemView.findViewById(R.id.ivItem);
        tvItem = itemView.findViewById(R.id.tvItem);
    }

    @Override
    public void bindTo(FloatMenuModel item) {
        tvItem.setText(item.getTitle());
        // An empty image sets the local icon with no network load, so a recycled row does not keep
        // an earlier item's image.
        if (TextUtils.isEmpty(item.getImage())) {
            ivItem.setImageResource(R.drawable.ic_floatbutton_fanpage);
        } else {
            picasso.load(item.getImage()).placeholder(R.drawable.ic_floatbutton_fanpage).into(ivItem);
        }
    }
}
