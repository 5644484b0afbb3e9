/*
 * Feeds a grid of top-up packages from the caller's own list, which the adapter keeps rather than
 * copying. Rows are inflated from com_gamota_item_package only when no recycled view is passed,
 * and each bind rewrites every field.
 */
package com.selrifen.v5.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.model.PackagesModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The payment screen's packages: each shows its amount and unit, its price and, when it has one,
 * its image.
 */
public class PackagesGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<PackagesModel> packages;
    private final Picasso picasso;

    public PackagesGridAdapter(Context context, List<PackagesModel> packages, Picasso picasso) {
        this.context = context;
        this.packages = packages;
        this.picasso = picasso;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different package once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused as is, so everything below must be set again for the new item.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.com_gamota_item_package, parent, false);
        }
        PackagesModel pkg = packages.get(position);
        ((TextView) view.findViewById(R.id.packageAmount)).setText(pkg.getAmount() + " " + pkg.getUnit());
        ((TextView) view.findViewById(R.id.packageValue)).setText(pkg.getValue() + " " + pkg.getCurrency());
        ImageView icon = view.findViewById(R.id.packageIcon);
        // Visibility is reset on every bind so a recycled row does not keep an earlier package's
        // state; an empty icon hides the view and skips the load.
        icon.setVisibility(TextUtils.isEmpty(pkg.getIcon()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(pkg.getIcon())) {
            picasso.load(pkg.getIcon()).into(icon);
        }
        return view;
    }
}
