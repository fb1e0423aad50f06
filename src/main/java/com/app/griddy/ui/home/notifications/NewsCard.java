package com.app.griddy.ui.home.notifications;

import com.iterable.iterableapi.IterableInAppMessage;

/**
 * An in-app message as the Price tab's news card and the inbox show it.
 */
public class NewsCard {

    private String title;
    private String subtitle;
    private long createdAt;

    public NewsCard(IterableInAppMessage message) {
        if (message.getInboxMetadata() != null) {
            title = message.getInboxMetadata().title;
            subtitle = message.getInboxMetadata().subtitle;
        }
        createdAt = message.getCreatedAt() != null ? message.getCreatedAt().getTime() : 0;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getCreatedAt() {
        return createdAt;
    }
}
