// Stand-in for Iterable's IterableInAppMessage, written from the app's calls: an in-app message as the inApp
// messages endpoint lists it (messageId, createdAt in ms, inboxMetadata title/subtitle).
package com.iterable.iterableapi;

import org.json.JSONObject;

import java.util.Date;

public class IterableInAppMessage {
    private final String messageId;
    private final Date createdAt;
    private final InboxMetadata inboxMetadata;

    IterableInAppMessage(JSONObject json) {
        messageId = json.optString("messageId");
        createdAt = new Date(json.optLong("createdAt"));
        JSONObject inbox = json.optJSONObject("inboxMetadata");
        inboxMetadata = inbox == null ? null : new InboxMetadata(inbox.optString("title", null), inbox.optString("subtitle", null));
    }

    public String getMessageId() {
        return messageId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public InboxMetadata getInboxMetadata() {
        return inboxMetadata;
    }

    public static class InboxMetadata {
        public final String title, subtitle;

        InboxMetadata(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }
    }
}
