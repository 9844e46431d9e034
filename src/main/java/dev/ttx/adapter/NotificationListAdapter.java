/*
 * Feeds NotificationData to a RecyclerView. onCreateViewHolder inflates adapter_notification, and
 * onBindViewHolder sets each row's background from its opened flag, fills title and body, and
 * picks an icon by notification type. A tap on a row goes through OnCardSelectedListener to the
 * OnItemClickListener given at construction, carrying the row's position. The list is held by
 * reference and can be swapped with setNotificationDataList; getItem and getItemCount always read
 * the current list.
 */
package dev.ttx.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.ttx.R;
import dev.ttx.common.listeners.OnItemClickListener;
import dev.ttx.common.listeners.OnOneClickListener;
import dev.ttx.data.NotificationData;
import dev.ttx.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationListViewHolder> {

    /**
     * The constructor always assigns the caller's list over this initial empty one.
     */
    private List<NotificationData> notificationDataList = new ArrayList<>();
    private Activity activity;
    private LayoutInflater inflater;
    private OnItemClickListener onClickListener;
    private UserManager userManager;

    public NotificationListAdapter(Activity activity, List<NotificationData> notificationDataList
            , OnItemClickListener onClickListener) {
        this.activity = activity;
        this.notificationDataList = notificationDataList;
        this.onClickListener = onClickListener;
        userManager = UserManager.getInstance();

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public NotificationListAdapter.NotificationListViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {
        // The row is inflated with the parent's context and attachToRoot false, because
        // RecyclerView adds the returned view to itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_notification, viewGroup, false);
        return new NotificationListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NotificationListViewHolder holder, int position) {
        final NotificationData data = getItem(position);

        // A fresh listener is made on every bind and captures the position at that moment; a row
        // bound at position 4 reports 4 when tapped until it is bound again.
        holder.card.setOnClickListener(new OnCardSelectedListener(position));
        // Only unopened rows (0) get the highlighted background; a reused row loses it.
        if (data.getIsOpened() == 0) {
            // The background is set on the inner container view, not on the card that receives
            // clicks.
            holder.container.setBackground(
                    activity.getResources().
                            getDrawable(R.drawable.background_theme_light_line_bottom_theme)
            );
        } else {
            holder.container.setBackground(null);
        }

        // Title and body are set on every bind, so a reused row never shows the previous
        // notification's text.
        holder.notificationTitle.setText(data.getTitle());
        holder.notificationBody.setText(data.getDetail());
        // 1: transport, 2: document, 3: accounting
        switch (data.getType()) {
            case 1:
                holder.notificationIcon.setImageDrawable(
                        activity.getResources().
                                getDrawable(R.drawable.ic_action_car_dark_gray)
                );
                break;
            case 2:
                holder.notificationIcon.setImageDrawable(
                        activity.getResources().
                                getDrawable(R.drawable.ic_action_document_dark_gray)
                );
                break;
            case 3:
                holder.notificationIcon.setImageDrawable(
                        activity.getResources().
                                getDrawable(R.drawable.ic_action_stick_graph_dark_gray)
                );
                break;
            // Any other type, such as 0 or 4, shows the info outline icon.
            default:
                holder.notificationIcon.setImageDrawable(
                        activity.getResources().
                                getDrawable(R.drawable.ic_action_info_outline_dark_gray)
                );
        }

    }

    public List<NotificationData> getNotificationDataList() {
        return notificationDataList;
    }

    /**
     * Replacing the list does not notify the RecyclerView; the caller has to call a notify method
     * so it re-reads getItemCount and rebinds rows.
     */
    public void setNotificationDataList(List<NotificationData> notificationDataList) {
        this.notificationDataList = notificationDataList;
    }

    public NotificationData getItem(int position) {
        return notificationDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return notificationDataList.size();
    }

    /**
     * Caches the row's views once per created row so binding does no view lookups.
     */
    class NotificationListViewHolder extends RecyclerView.ViewHolder {

        View card;
        ImageView notificationIcon;
        TextView notificationTitle;
        TextView notificationBody;
        LinearLayout container;

        public NotificationListViewHolder(View v) {
            super(v);
            // The whole inflated row is the card, so a tap anywhere on it triggers the listener.
            card = v;
            notificationIcon = v.findViewById(R.id.notificationIcon);
            notificationTitle = v.findViewById(R.id.notificationTitle);
            notificationBody = v.findViewById(R.id.notificationBody);
            container = v.findViewById(R.id.container);
        }
    }

    /**
     * Forwards a click to the adapter's onClickListener through OnOneClickListener's onOneClick,
     * passing the position stored at bind time.
     */
    class OnCardSelectedListener extends OnOneClickListener {

        int pos;

        public OnCardSelectedListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onOneClick(View v) {
            onClickListener.onClick(pos);
        }

    }
}
