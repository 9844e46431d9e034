/*
 * Supplies Menu rows to an AdapterView list, inflating adapter_menu for each new row and filling
 * its text and icon from the Menu at that position. The list passed in is held by reference, so
 * the count and contents follow that list. The ViewHolder stored in each row's tag lets a recycled
 * row skip the findViewById lookups.
 */
package dev.ttx.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dev.ttx.R;
import dev.ttx.common.util.BeanUtils;
import dev.ttx.data.Menu;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private Activity activity;
    private List<Menu> menuList;
    private LayoutInflater inflater;
    /**
     * Points at the holder of the row most recently handled by getView; each row keeps its own
     * holder in its tag.
     */
    private ViewHolder holder;

    private class ViewHolder {
        ImageView menuIcon;
        TextView menuText;
    }

    public MenuAdapter(Activity activity, List<Menu> menuList) {
        this.activity = activity;
        this.menuList = menuList;
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Menu getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so after an insert at position 0 the item that had id 0 reports id
        // 1.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_menu, parent, false);

            holder = new ViewHolder();
            holder.menuText = convertView.findViewById(R.id.menuText);
            holder.menuIcon = convertView.findViewById(R.id.menuIcon);
            convertView.setTag(holder);
        } else {
            // Recycled row: the holder saved in its tag already references its text and icon
            // views.
            holder = (ViewHolder) convertView.getTag();
        }

        Menu item = getItem(position);

        // Text and icon are set only when both the item and its menu text pass
        // BeanUtils.isNotNull.
        if (BeanUtils.isNotNull(item)
                && BeanUtils.isNotNull(item.getMenuText())) {
            holder.menuText.setText(item.getMenuText());
            holder.menuIcon.setImageDrawable(item.getMenuDrawableIcon());
        }

        return convertView;
    }
}
