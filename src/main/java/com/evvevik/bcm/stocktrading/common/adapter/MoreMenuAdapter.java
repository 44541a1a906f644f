/*
 * Supplies the rows of a drag-sortable menu list in one of two modes, chosen on each call by
 * SessionManager's update-pending flag. When the flag is clear, eight fixed rows are drawn in a
 * set order by position. When it is set, the row count and each row's content come from the id
 * list returned by AppSettings' getMorePageOrder, so the rows follow that stored order. Every row
 * also gets an alternating background and shows either an arrow or a drag handle, depending on
 * whether the parent list has dragging turned on.
 */
package com.evvevik.bcm.stocktrading.common.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.view.DragSortListView;
import com.evvevik.graphics.image.ImageLoader;

public class MoreMenuAdapter extends BaseAdapter {

    private Activity activity = null;
    /**
     * Size of the more-page order list, taken once at construction. getCount uses it only while an
     * update is pending, so a later change to that list's length is not reflected until a new
     * adapter is built.
     */
    private final int count;

    public MoreMenuAdapter(Activity activity) {
        this.activity = activity;
        this.count = AppSettings.getInstance().getMorePageOrder().size();
    }

    @Override
    public int getCount() {
        // Example: with an order list of nine ids and an update pending this returns 9; with no
        // update pending it returns 8 whatever the list holds, which matches switch cases 0 to 7
        // in getView.
        return (SessionManager.getInstance().isUpdatePending()) ? this.count : 8;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed, so callers must work from the position (and, in the pending
        // mode, from the order list) rather than from getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = this.activity.getLayoutInflater();
            view = inflater.inflate(R.layout.layout_more_row, parent, false);

            holder.layout = (RelativeLayout) view.findViewById(R.id.layout_more_row);
            holder.icon = (ImageView) view.findViewById(R.id.iv_item);
            holder.title = (TextView) view.findViewById(R.id.tv_item);
            holder.arrow = (ImageView) view.findViewById(R.id.iv_arrow);
            holder.dragHandle = (ImageView) view.findViewById(R.id.btn_drag);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Odd positions get the odd-row colour and even ones the even-row colour, e.g. position 0
        // is even and position 3 is odd. Both branches set a colour because a recycled view would
        // otherwise keep the colour of its old position.
        if (position % 2 != 0) {
            holder.layout.setBackgroundColor(this.activity.getResources().getColor(R.color.bg_row_odd));
        } else {
            holder.layout.setBackgroundColor(this.activity.getResources().getColor(R.color.bg_row_even));
        }

        // The parent must be a DragSortListView, or this cast throws. When dragging is on, the
        // handle replaces the arrow. Both visibilities are set every time because recycled rows
        // carry their previous state.
        if (((DragSortListView) parent).isDragEnabled()) {
            holder.arrow.setVisibility(View.GONE);
            holder.dragHandle.setVisibility(View.VISIBLE);
        } else {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.dragHandle.setVisibility(View.GONE);
        }

        if (!SessionManager.getInstance().isUpdatePending()) {
            // Fixed layout: positions 0 to 7 each have one title and icon, and the first three
            // share the same icon drawable. In this mode getCount keeps position below 8.
            switch (position) {
                case 0:
                    holder.title.setText(R.string.about_bcm);
                    holder.icon.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance().loadBitmap(this.activity.getResources(), R.drawable.ic_about_bcm)));
                    break;
                case 1:
                    holder.title.setText(R.string.securities_services);
                    holder.icon.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance().loadBitmap(this.activity.getResources(), R.drawable.ic_about_bcm)));
                    break;
                case 2:
                    holder.title.setText(R.string.internet_security);
                    holder.icon.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance().loadBitmap(this.activity.getResources(), R.drawable.ic_about_bcm)));
                    break;
                case 3:
                    holder.title.setText(R.string.setting);
                    holder.icon.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance().loadBitmap(this.activity.getResources(), R.drawable.ic_setting)));
                    break;
                case 4:
                    holder.title.setText(R.string.faq);
                    holder.icon.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance().loadBitmap(this.activity.getResources(), R.drawable.ic_faq)));
                    break;
                case 5:
                    holder.title.setText(R.string.demo);
                    holder.icon.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance().loadBitmap(this.activity.getResources(), R.drawable.ic_demo)));
                    break;
                case 6:
                    holder.title.setText(R.string.version_and_update);
                    holder.icon.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance().loadBitmap(this.activity.getResources(), R.drawable.ic_version_update)));
                    break;
                case 7:
                    holder.title.setText(R.string.contact_us);
                    holder.icon.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance().loadBitmap(this.activity.getResources(), R.drawable.ic_contact_us)));
                    break;
            }
        } else {

            // Pending mode: the id stored at this position in the order list picks the title and
            // icon, so a reordered list moves rows without any change here. The list is read again
            // for each comparison. An id that matches none of the nine strings leaves the row's
            // title and icon as they were. The list must hold at least count entries, since
            // get(position) throws otherwise.
            if ("ITEM_ID_MORE_PAGE_ABOUT_DAH_SING".equals(AppSettings.getInstance().getMorePageOrder().get(position))) {
                holder.title.setText(R.string.about_bcm);
                holder.icon.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance().loadBitmap(this.activity.getResources(), R.drawable.ic_about_bcm)));
            } else if ("ITEM_ID_MORE_PAGE_SECURITIES_SERVICES".equals(AppSettings.getInstance().getMorePageOrder().get(position))) {
                holder.title.setText(R.string.securities_services);
                holder.icon.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance().loadBitmap(this.activity.getResources(), R.drawable.ic_about_bcm)));
            } else if ("ITEM_ID_MORE_PAGE_INTERNET_SECURITY".equals(AppSettings.getInstance().getMorePageOrder().get(position))) {
                holder.title.setText(R.string.internet_security);
                holder.icon.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance().loadBitmap(this.activity.getResources(), R.drawable.ic_about_bcm)));
            } else if ("ITEM_ID_MORE_PAGE_SETTING".equals(AppSettings.getInstance().getMorePageOrder().get(position))) {
                holder.title.setText(R.string.setting);
                holder.icon.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance().loadBitmap(this.activity.getResources(), R.drawable.ic_setting)));
            } else if ("ITEM_ID_MORE_PAGE_FAQ".equals(AppSettings.getInstance().getMorePageOrder().get(position))) {
                holder.title.setText(R.string.faq);
                holder.icon.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance().loadBitmap(this.activity.getResources(), R.drawable.ic_faq)));
            } else if ("ITEM_ID_MORE_PAGE_DEMO".equals(AppSettings.getInstance().getMorePageOrder().get(position))) {
                holder.title.setText(R.string.demo);
                holder.icon.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance().loadBitmap(this.activity.getResources(), R.drawable.ic_demo)));
            } else if ("ITEM_ID_MORE_PAGE_VERSION_AMD_UPDATE".equals(AppSettings.getInstance().getMorePageOrder().get(position))) {
                holder.title.setText(R.string.version_and_update);
                holder.icon.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance().loadBitmap(this.activity.getResources(), R.drawable.ic_version_update)));
            } else if ("ITEM_ID_MORE_PAGE_CONTACT_US".equals(AppSettings.getInstance().getMorePageOrder().get(position))) {
                holder.title.setText(R.string.contact_us);
                holder.icon.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance().loadBitmap(this.activity.getResources(), R.drawable.ic_contact_us)));
            } else if ("ITEM_ID_MORE_PAGE_CHANGE_ACCOUNT".equals(AppSettings.getInstance().getMorePageOrder().get(position))) {
                holder.title.setText(R.string.change_account);
                holder.icon.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance().loadBitmap(this.activity.getResources(), R.drawable.ic_change_account)));
            }
        }

        return view;
    }

    /**
     * Caches the row's child views in the view tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        RelativeLayout layout;
        ImageView icon;
        TextView title;
        ImageView arrow;
        ImageView dragHandle;
    }
}
