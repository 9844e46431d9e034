package dev.ttx.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dev.ttx.PacJobDetailActivity;
import dev.ttx.R;
import dev.ttx.SplashScreenActivity;
import dev.ttx.adapter.NotificationListAdapter;
import dev.ttx.common.listeners.EndlessRecyclerOnScrollListener;
import dev.ttx.common.listeners.OnItemClickListener;
import dev.ttx.data.NotificationData;
import dev.ttx.manager.DbQueriesManager;
import dev.ttx.receiver.NotificationReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored notifications, newest first, a page at a time. Reloaded on resume and whenever
 * NotificationReceiver hears of a new push; a tapped row opens its job.
 */
public class AlertFragment extends Fragment {

    private static final int PAGE_SIZE = 20;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private NotificationListAdapter adapter;
    private List<NotificationData> notificationDataList = new ArrayList<>();
    private NotificationReceiver notificationReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert, container, false);

        recyclerView = view.findViewById(R.id.notificationList);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NotificationListAdapter(getActivity(), notificationDataList, new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                openNotification(adapter.getItem(position));
            }
        });
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded here so that a notification opened meanwhile shows as opened.
        getNotificationList(0, true);

        notificationReceiver = new NotificationReceiver(this);
        getActivity().registerReceiver(notificationReceiver, new IntentFilter(NotificationReceiver.ACTION_NAME));
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(notificationReceiver);
        notificationReceiver = null;
        super.onPause();
    }

    /**
     * Appends one page (0 first) of stored notifications. With refresh the list is cleared first
     * and paging starts over (callers pass page 0), and the host's badge is recounted.
     */
    public void getNotificationList(int page, boolean refresh) {
        if (refresh) {
            notificationDataList.clear();
            // The scroll listener has no reset, so a fresh one starts the paging again.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
                @Override
                public void onLoadMore(final int current_page) {
                    // Posted: the adapter must not change inside a scroll callback. The listener
                    // counts pages from 1 (its first call gives 2); the database pages from 0.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            getNotificationList(current_page - 1, false);
                        }
                    });
                }
            });
        }

        notificationDataList.addAll(DbQueriesManager.getNotificationList(page, PAGE_SIZE));
        adapter.notifyDataSetChanged();

        if (refresh && getActivity() instanceof SplashScreenActivity) {
            ((SplashScreenActivity) getActivity()).showBadgeCount();
        }
    }

    /**
     * Opens the job the way PacJobDetailActivity reads a notification; it marks the row opened.
     * A notice without a job (that screen needs one) is only marked opened here.
     */
    private void openNotification(NotificationData data) {
        if (TextUtils.isEmpty(data.getPacjobId())) {
            DbQueriesManager.updateNotificationOpenedByMessageId(data.getMessageId(), true);
            getNotificationList(0, true);
            return;
        }
        Intent intent = new Intent(getActivity(), PacJobDetailActivity.class);
        intent.putExtra("FROM_NOTIFICATION", "Y");
        intent.putExtra("PACJOB_ID", data.getPacjobId());
        intent.putExtra("google.message_id", data.getMessageId());
        startActivity(intent);
    }
}
