/*
 * The inbox list is filled once in onCreate from a snapshot taken by NewsCardManager.getNewsCards.
 * Messages that arrive later appear only when the activity is created again. With no messages, the
 * list's empty view txtNoNotifications is shown in its place. The back press plays a reverse
 * transition animation.
 */
package com.app.griddy.ui.home.notifications;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.ui.shared.BaseActivity;

/**
 * The inbox: every in-app message loaded for the user, newest first.
 */
public class NotificationsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        setActionBar();
        ((TextView) findViewById(R.id.toolbarTitle)).setText("Notifications");

        ListView listView = findViewById(R.id.listNotifications);
        listView.setEmptyView(findViewById(R.id.txtNoNotifications));
        // getView is overridden, so each row is filled through bindNewsCard with title and
        // subtitle. The layout given to ArrayAdapter is used only by its default views, which this
        // override never builds.
        listView.setAdapter(new ArrayAdapter<NewsCard>(this, R.layout.list_item_news_card, NewsCardManager.getNewsCards()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every row uses the same layout, so any recycled view can be rebound directly.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.list_item_news_card, parent, false);
                NewsCardManager.bindNewsCard(view, getItem(position));
                return view;
            }
        });
        Analytics.getInstance().trackPageView("Inbox", this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so this pair of animations replaces the default transition of the
        // finish.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public Context getChildContext() {
        // Returns the activity itself as the context that BaseActivity asks for.
        return this;
    }
}
