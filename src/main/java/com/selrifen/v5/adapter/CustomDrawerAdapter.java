/*
 * Binds DrawerItem entries to list rows, each showing a name and an icon. getView reuses a
 * recycled row when one is given, keeping its TextView and ImageView in a DrawerItemHolder stored
 * as the view tag, then fills them from the item at that position. When the item's image string is
 * non-empty, Picasso loads the icon from it; otherwise the icon is set straight from a drawable
 * picked by the item's type code. Types ng, ne, pr, re, na, fp and lo each select a drawable, and
 * any other type gets ic_floatbutton_fanpage, the same one as fp.
 */
package com.selrifen.v5.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.DrawerItem;

import java.util.List;

/**
 * This class provides adapter custom view for draw item in leftnav display layout.
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

    /**
     * Used both to get the inflater in getView and to obtain Picasso for each icon load.
     */
    Context context;
    List<DrawerItem> drawerItemList;
    /**
     * Layout inflated for each new row; it must contain drawer_itemName and drawer_icon for the
     * holder lookups.
     */
    int layoutResID;
    Picasso picasso;

    public CustomDrawerAdapter(Context context, int layoutResID, List<DrawerItem> listItems, Picasso picasso) {
        super(context, layoutResID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResID;
        this.picasso = picasso;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DrawerItemHolder drawerHolder;
        View view = convertView;

        if (view == null) {
            // Because of this cast, the adapter only works when constructed with an Activity
            // context; any other Context throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            drawerHolder = new DrawerItemHolder();

            // Inflating against parent without attaching lets the row take the parent's layout
            // params, while the list still attaches the row itself.
            view = inflater.inflate(layoutResID, parent, false);
            drawerHolder.ItemName = view
                    .findViewById(R.id.drawer_itemName);
            drawerHolder.icon = view.findViewById(R.id.drawer_icon);

            // Storing the holder as the tag lets a recycled row skip findViewById on later binds.
            view.setTag(drawerHolder);

        } else {
            drawerHolder = (DrawerItemHolder) view.getTag();

        }

        DrawerItem dItem = this.drawerItemList.get(position);

        // TextUtils.isEmpty is true for null as well as "", so items with no image string take the
        // drawable-only branch.
        if (!TextUtils.isEmpty(dItem.getImgResID())) {
            if (dItem.getType().equals("ng")) {
                // Picasso loads the image string and shows the type's drawable while loading and
                // if loading fails. For example, an item of type ne with a URL shows
                // ic_floatbutton_news until the download finishes or errors.
                Picasso.with(context)
                        .load(dItem.getImgResID())
                        .placeholder(R.drawable.ic_floatbutton_payment)
                        .error(R.drawable.ic_floatbutton_payment)
                        .into(drawerHolder.icon);
            } else if (dItem.getType().equals("ne")) {
                Picasso.with(context)
                        .load(dItem.getImgResID())
                        .placeholder(R.drawable.ic_floatbutton_news)
                        .error(R.drawable.ic_floatbutton_news)
                        .into(drawerHolder.icon);
            } else if (dItem.getType().equals("pr")) {
                Picasso.with(context)
                        .load(dItem.getImgResID())
                        .placeholder(R.drawable.ic_floatbutton_user)
                        .error(R.drawable.ic_floatbutton_user)
                        .into(drawerHolder.icon);
            } else if (dItem.getType().equals("re")) {
                Picasso.with(context)
                        .load(dItem.getImgResID())
                        .placeholder(R.drawable.ic_floatbutton_error)
                        .error(R.drawable.ic_floatbutton_error)
                        .into(drawerHolder.icon);
            } else if (dItem.getType().equals("na")) {
                Picasso.with(context)
                        .load(dItem.getImgResID())
                        .placeholder(R.drawable.ic_floatbutton_gxu)
                        .error(R.drawable.ic_floatbutton_gxu)
                        .into(drawerHolder.icon);
            } else if (dItem.getType().equals("fp")) {
                Picasso.with(context)
                        .load(dItem.getImgResID())
                        .placeholder(R.drawable.ic_floatbutton_fanpage)
                        .error(R.drawable.ic_floatbutton_fanpage)
                        .into(drawerHolder.icon);
            } else if (dItem.getType().equals("lo")) {
                Picasso.with(context)
                        .load(dItem.getImgResID())
                        .placeholder(R.drawable.ic_floatbutton_logout)
                        .error(R.drawable.ic_floatbutton_logout)
                        .into(drawerHolder.icon);
            } else {
                Picasso.with(context)
                        .load(dItem.getImgResID())
                        .placeholder(R.drawable.ic_floatbutton_fanpage)
                        .error(R.drawable.ic_floatbutton_fanpage)
                        .into(drawerHolder.icon);
            }
        } else {
            // Without an image string, the same type-to-drawable mapping is applied directly, so
            // the row looks like a failed download would.
            if (dItem.getType().equals("ng")) {
                drawerHolder.icon.setImageResource(R.drawable.ic_floatbutton_payment);
            }
            else if (dItem.getType().equals("ne")) {
                drawerHolder.icon.setImageResource(R.drawable.ic_floatbutton_news);
            } else if (dItem.getType().equals("pr")) {
                drawerHolder.icon.setImageResource(R.drawable.ic_floatbutton_user);
            } else if (dItem.getType().equals("re")) {
                drawerHolder.icon.setImageResource(R.drawable.ic_floatbutton_error);
            } else if (dItem.getType().equals("na")) {
                drawerHolder.icon.setImageResource(R.drawable.ic_floatbutton_gxu);
            } else if (dItem.getType().equals("fp")) {
                drawerHolder.icon.setImageResource(R.drawable.ic_floatbutton_fanpage);
            } else if (dItem.getType().equals("lo")) {
                drawerHolder.icon.setImageResource(R.drawable.ic_floatbutton_logout);
            } else {
                drawerHolder.icon.setImageResource(R.drawable.ic_floatbutton_fanpage);
            }
        }

        // The name is set on every bind, so a recycled row never keeps the previous item's text.
        drawerHolder.ItemName.setText(dItem.getItemName());

        return view;
    }

    /**
     * Static, so it holds no reference to the adapter; it only caches the two child views of one
     * row.
     */
    private static class DrawerItemHolder {
        TextView ItemName;
        ImageView icon;
    }
}
