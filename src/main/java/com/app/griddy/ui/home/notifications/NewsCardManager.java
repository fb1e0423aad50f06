/*
 * getNewsCards builds a NewsCard for each message in the Iterable in-app manager and sorts them
 * newest first. A message without a creation time counts as 0, so it sorts last. Both the Price
 * tab card and the inbox list use this list and bindNewsCard. checkForLatestNewsCard rebuilds the
 * card container from scratch on each call: it either shows the newest message or hides the
 * container.
 */
package com.app.griddy.ui.home.notifications;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.iterable.iterableapi.IterableApi;
import com.iterable.iterableapi.IterableInAppMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Shows the newest in-app message as a card in the Price tab's llNewsCard container. Tapping the
 * card opens the inbox.
 */
public class NewsCardManager {

    private Context context;
    private ViewGroup llNewsCard;

    public NewsCardManager(Context context, View fragmentRoot) {
        this.context = context;
        // The root may lack this view, in which case llNewsCard is null and checkForLatestNewsCard
        // does nothing.
        this.llNewsCard = (ViewGroup) fragmentRoot.findViewById(R.id.llNewsCard);
    }

    /**
     * The in-app messages loaded for the user, newest first.
     */
    public static ArrayList<NewsCard> getNewsCards() {
        ArrayList<NewsCard> newsCards = new ArrayList<>();
        for (IterableInAppMessage message : IterableApi.getInstance().getInAppManager().getMessages()) {
            newsCards.add(new NewsCard(message));
        }
        Collections.sort(newsCards, new Comparator<NewsCard>() {
            @Override
            public int compare(NewsCard a, NewsCard b) {
                // Comparing b with a gives descending order. Long.compare keeps the result correct
                // where subtracting two millisecond values and casting to int could overflow.
                return Long.compare(b.getCreatedAt(), a.getCreatedAt());
            }
        });
        return newsCards;
    }

    /**
     * Fills the card in the given row view, inflated from list_item_news_card.
     */
    static void bindNewsCard(View view, NewsCard newsCard) {
        ((TextView) view.findViewById(R.id.txtNewsCardTitle)).setText(newsCard.getTitle());
        ((TextView) view.findViewById(R.id.txtNewsCardSubtitle)).setText(newsCard.getSubtitle());
    }

    public void checkForLatestNewsCard() {
        if (llNewsCard == null) {
            return;
        }
        // Clearing first makes a repeated call replace the card instead of adding a second one.
        llNewsCard.removeAllViews();
        ArrayList<NewsCard> newsCards = getNewsCards();
        if (newsCards.isEmpty()) {
            llNewsCard.setVisibility(View.GONE);
            return;
        }
        // Index 0 is the newest message because of the sort in getNewsCards.
        final NewsCard newsCard = newsCards.get(0);
        View card = LayoutInflater.from(context).inflate(R.layout.list_item_news_card, llNewsCard, false);
        bindNewsCard(card, newsCard);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEventNewsCard("tapNewsCard", newsCard);
                context.startActivity(new Intent(context, NotificationsActivity.class));
            }
        });
        llNewsCard.addView(card);
        llNewsCard.setVisibility(View.VISIBLE);
        // Logged on every call that shows a card, so each refresh counts as another view.
        Analytics.getInstance().trackEventNewsCard("viewNewsCard", newsCard);
    }
}
