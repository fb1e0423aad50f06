package com.app.griddy.ui.accounts.settings.paymentSettings;

import com.app.griddy.model.GDCard;

/**
 * Interface to define callbacks methods to notify when cards were edited or added.
 */
public interface PaymentCardsListener {
    /**
     * Called when a card was edited in EditCard Activity and The card has been submitted to the backend.
     *
     * @param card GDCard with updated information
     */
    void onCardEdited(GDCard card);

    /**
     * Notify when Card was added in AddCard Activity and submitted to the backend.
     *
     * @param card added card in AddCard Activity
     */
    void onCardAdded(GDCard card);
}
