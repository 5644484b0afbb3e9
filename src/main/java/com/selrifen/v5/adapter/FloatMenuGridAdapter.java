/*
 * Feeds a grid of floating-menu cells built from a list of FloatMenuModel entries and turns taps
 * on them into EventBus posts. getView inflates float_menu_item anew on each call and sets the
 * model's title. It picks an icon by the model's type code, loading the model's image through
 * Picasso when it has one. Click listeners on both the icon and the title post the cell's
 * position, tagged FloatButtonOnClick, on the default EventBus, with which the adapter registers
 * itself when constructed.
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
import com.selrifen.v5.libs.eventbus.EventBus;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.FloatMenuModel;

import java.util.List;

/**
 * Float Button Adapter
 */
public class FloatMenuGridAdapter extends BaseAdapter {

    private List<FloatMenuModel> menuList;
    /**
     * Static, so every adapter instance shares it, and each constructor replaces it with the
     * inflater of the newest adapter's context.
     */
    private static LayoutInflater inflater = null;
    Context context;
    Picasso picasso;

    public FloatMenuGridAdapter(Context context, List<FloatMenuModel> menuList, Picasso picasso) {
        this.menuList = menuList;
        this.context = context;
        this.picasso = picasso;
        // Registers this adapter on the default EventBus as soon as it is built; each new adapter
        // adds its own registration.
        EventBus.getDefault().register(this);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // The list must be non-null; its size is the number of grid cells.
        return menuList.size();
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the FloatMenuModel, so getItem(3) yields the
        // Integer 3.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder and a new row are made on every call; convertView is not reused and the
        // holder is not stored as a tag.
        Holder holder = new Holder();
        View rowView;

        // Inflated with a null root, so the row is not given layout params from the grid when it
        // is created.
        rowView = inflater.inflate(R.layout.float_menu_item, null);
        holder.ivItem = rowView.findViewById(R.id.ivItem);
        holder.tvItem = rowView.findViewById(R.id.tvItem);
        // Picasso loads a non-empty image string with the type's drawable as placeholder and error
        // image. Types ev and gc use the com_gamota_icon_about drawables, and any unmatched type
        // uses ic_floatbutton_fanpage.
        if (!TextUtils.isEmpty(menuList.get(position).getImage())) {
            if (menuList.get(position).getType().equals("ng")) {
                Picasso.with(context)
                        .load(menuList.get(position).getImage())
                        .placeholder(R.drawable.ic_floatbutton_payment)
                        .error(R.drawable.ic_floatbutton_payment)
                        .into(holder.ivItem);
            } else if (menuList.get(position).getType().equals("ne")) {
                Picasso.with(context)
                        .load(menuList.get(position).getImage())
                        .placeholder(R.drawable.ic_floatbutton_news)
                        .error(R.drawable.ic_floatbutton_news)
                        .into(holder.ivItem);
            } else if (menuList.get(position).getType().equals("ev")) {
                Picasso.with(context)
                        .load(menuList.get(position).getImage())
                        .placeholder(R.drawable.com_gamota_icon_about_event_active)
                        .error(R.drawable.com_gamota_icon_about_event_active)
                        .into(holder.ivItem);
            } else if (menuList.get(position).getType().equals("gc")) {
                Picasso.with(context)
                        .load(menuList.get(position).getImage())
                        .placeholder(R.drawable.com_gamota_icon_about_gc_active)
                        .error(R.drawable.com_gamota_icon_about_gc_active)
                        .into(holder.ivItem);
            } else if (menuList.get(position).getType().equals("pr")) {
                Picasso.with(context)
                        .load(menuList.get(position).getImage())
                        .placeholder(R.drawable.ic_floatbutton_user)
                        .error(R.drawable.ic_floatbutton_user)
                        .into(holder.ivItem);
            } else if (menuList.get(position).getType().equals("re")) {
                Picasso.with(context)
                        .load(menuList.get(position).getImage())
                        .placeholder(R.drawable.ic_floatbutton_error)
                        .error(R.drawable.ic_floatbutton_error)
                        .into(holder.ivItem);
            } else if (menuList.get(position).getType().equals("na")) {
                Picasso.with(context)
                        .load(menuList.get(position).getImage())
                        .placeholder(R.drawable.ic_floatbutton_gxu)
                        .error(R.drawable.ic_floatbutton_gxu)
                        .into(holder.ivItem);
            } else if (menuList.get(position).getType().equals("fp")) {
                Picasso.with(context)
                        .load(menuList.get(position).getImage())
                        .placeholder(R.drawable.ic_floatbutton_fanpage)
                        .error(R.drawable.ic_floatbutton_fanpage)
                        .into(holder.ivItem);
            } else if (menuList.get(position).getType().equals("lo")) {
                Picasso.with(context)
                        .load(menuList.get(position).getImage())
                        .placeholder(R.drawable.ic_floatbutton_logout)
                        .error(R.drawable.ic_floatbutton_logout)
                        .into(holder.ivItem);
            } else {
                Picasso.with(context)
                        .load(menuList.get(position).getImage())
                        .placeholder(R.drawable.ic_floatbutton_fanpage)
                        .error(R.drawable.ic_floatbutton_fanpage)
                        .into(holder.ivItem);
            }
        } else {
            // With no image string, the drawable is set directly. This chain checks fb rather than
            // fp, so an fp cell reaches ic_floatbutton_fanpage through the final else, the same
            // drawable fb gets.
            if (menuList.get(position).getType().equals("ng")) {
                holder.ivItem.setImageResource(R.drawable.ic_floatbutton_payment);
            } else if (menuList.get(position).getType().equals("ne")) {
                holder.ivItem.setImageResource(R.drawable.ic_floatbutton_news);
            } else if (menuList.get(position).getType().equals("ev")) {
                holder.ivItem.setImageResource(R.drawable.com_gamota_icon_about_event_active);
            } else if (menuList.get(position).getType().equals("gc")) {
                holder.ivItem.setImageResource(R.drawable.com_gamota_icon_about_gc_active);
            } else if (menuList.get(position).getType().equals("pr")) {
                holder.ivItem.setImageResource(R.drawable.ic_floatbutton_user);
            } else if (menuList.get(position).getType().equals("re")) {
                holder.ivItem.setImageResource(R.drawable.ic_floatbutton_error);
            } else if (menuList.get(position).getType().equals("na")) {
                holder.ivItem.setImageResource(R.drawable.ic_floatbutton_gxu);
            } else if (menuList.get(position).getType().equals("fb")) {
                holder.ivItem.setImageResource(R.drawable.ic_floatbutton_fanpage);
            } else if (menuList.get(position).getType().equals("lo")) {
                holder.ivItem.setImageResource(R.drawable.ic_floatbutton_logout);
            } else {
                holder.ivItem.setImageResource(R.drawable.ic_floatbutton_fanpage);
            }
        }

        holder.tvItem.setText(menuList.get(position).getTitle());
        // The icon and the title get identical listeners, so tapping either view of a cell sends
        // the same message.
        holder.ivItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the cell index, boxed as an Integer, under the tag FloatButtonOnClick;
                // e.g. tapping the third cell posts 2.
                EventBus.getDefault().post(position, "FloatButtonOnClick");
            }
        });
        holder.tvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(position, "FloatButtonOnClick");
            }
        });
        return rowView;
    }

    /**
     * Non-static inner class used only to group the two child views within one getView call.
     */
    public class Holder {
        ImageView ivItem;
        TextView tvItem;
    }
}
