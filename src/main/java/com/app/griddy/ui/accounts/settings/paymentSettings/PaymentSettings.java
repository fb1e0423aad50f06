/*
 * Shows the member's payment cards in an expandable list, with later expirations first and the
 * default card moved to the top. Each card's expanded area has delete, make-default and edit
 * buttons that share one click listener, which reads the card and its position from view tags.
 * Delete and make-default are confirmed in a dialog, sent through the API client and followed by a
 * full list reload. Edit opens EditCard with the card as JSON and shows a success dialog when it
 * returns RESULT_OK. The list is fetched again on every onResume, and the static mContext lets
 * EditCard reach this activity as its PaymentCardsListener.
 */
package com.app.griddy.ui.accounts.settings.paymentSettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.ConnectivityStatus;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.GDCard;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.ui.accounts.settings.adapters.PaymentCardsExpandableAdapter;
import com.app.griddy.ui.home.AccountFragment;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PaymentSettings extends BaseActivity implements PaymentCardsListener {

    /**
     * Request code for EditCard; onActivityResult matches on it to show the success dialog.
     */
    private static final int EDIT_CARD_REQUEST_CODE = 1;
    /**
     * Static reference to the running instance, set in onCreate; EditCard casts it to
     * PaymentCardsListener.
     */
    public static Context mContext;
    private static final String TAG = "PaymentSettings";
    private TextView mToolbarTitle;

    ExpandableListView expandListCards;
    RelativeLayout AddNewCardItemLayout;
    TextView linkAccount;
    PaymentCardsExpandableAdapter adapter;
    private Context context;
    /**
     * For reading and writing to shared preferences.
     */
    APrefs prefs = new APrefs();
    GDUser mUser;
    /**
     * Backing list for the adapter; getPaymentCardList clears and refills this same instance, then
     * calls notifyDataSetChanged.
     */
    ArrayList<GDCard> allCards = new ArrayList<>();
    /**
     * Progress dialog shown while a list fetch or a card removal is in flight.
     */
    Dialog pd;
    /**
     * Read from preferences in setData; when it is present and AccountFragment.oneMeterOnly is
     * false, the dialogs name its meter.
     */
    Member currentMember;
    /**
     * Shared by all per-card buttons; each button carries the card object and its group position
     * as tags under the two keys read below.
     */
    View.OnClickListener cardButtonActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GDCard card = (GDCard) v.getTag(R.string.adapter_key_card_obj);
            int cardPosition = (int) v.getTag(R.string.adapter_key_card_position);
            switch (v.getId()) {
                case R.id.deleteCardButton:
                    showDeletePaymentDialog(card);
                    // The group is collapsed in every case so the row closes behind the dialog or
                    // the new screen.
                    expandListCards.collapseGroup(cardPosition);
                    break;
                case R.id.btnMakeDefault:
                    showSetPrimaryDialog(card);
                    expandListCards.collapseGroup(cardPosition);
                    break;
                case R.id.btnEditCardDefault:
                    expandListCards.collapseGroup(cardPosition);
                    launchEditCardActivity(card);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_settings);
        this.context = this;
        // Set here because EditCard reads it in its own onCreate when launched from this list.
        mContext = this;
        pd = AUtils.getProgressDialog(context, false);

        // Get current user.
        mUser = GDDataManager.get().getMe();
        setActionBar();
        initUi();
        setData();
        Analytics.getInstance().trackPageView(getString(R.string.track_payment), this);
    }

    private void initUi() {
        mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        mToolbarTitle.setText(R.string.payment);
        expandListCards = (ExpandableListView) findViewById(R.id.expandableListPaymentCards);
        // No dividers or group indicator arrows are drawn.
        expandListCards.setDivider(null);
        expandListCards.setGroupIndicator(null);
        expandListCards.setClickable(true);
        adapter = new PaymentCardsExpandableAdapter(this, allCards, cardButtonActionListener);
        // The add-card row lives in a list footer rather than in the adapter.
        View footerView = getLayoutInflater().inflate(R.layout.setting_payment_footer, null);
        AddNewCardItemLayout = (RelativeLayout) footerView.findViewById(R.id.AddNewCardItem);
        AddNewCardItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent("clickAddNewCard", "payment");
                // Started without a result, so a newly added card appears through the onResume
                // reload.
                Intent addCard = new Intent(PaymentSettings.this, AddCard.class);
                addCard.putExtra("GO_BACK_TO", "PaymentSettings");
                startActivity(addCard);
            }
        });

        expandListCards.addFooterView(footerView);
        expandListCards.setAdapter(adapter);
    }

    /**
     * Serialises the card with Gson under "CARD", the key EditCard parses, and starts it for a
     * result under EDIT_CARD_REQUEST_CODE.
     */
    private void launchEditCardActivity(GDCard card) {
        Intent editCardActivityIntent = new Intent(this, EditCard.class);
        editCardActivityIntent.putExtra("GO_BACK_TO", "PaymentSettings");
        String cardJson = new Gson().toJson(card, new TypeToken<GDCard>() {
        }.getType());
        editCardActivityIntent.putExtra("CARD", cardJson);
        startActivityForResult(editCardActivityIntent, EDIT_CARD_REQUEST_CODE);
    }

    /**
     * Builds the delete message, naming the current meter when the account has several meters and
     * the member is loaded, then shows a non-cancelable confirm dialog. On Lollipop and later the
     * dialog uses the Material light dialog theme. Delete calls removeCreditCard with the card's
     * id.
     */
    private void showDeletePaymentDialog(final GDCard card) {
        String message = getString(R.string.deleted_paymemt_method_message) + getString(R.string.you_will_have_to_add_it_again);
        if (!AccountFragment.oneMeterOnly && currentMember != null) {
            message = getString(R.string.deleted_paymemt_method_message_mm) + currentMember.getMeterName() + ". " + getString(R.string.you_will_have_to_add_it_again);
        }

        AlertDialog dialog = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) ? new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog)
                .setTitle(getString(R.string.delete_card) + "?")
                .setMessage(message)
                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with delete
                        removeCreditCard(card.cardID);
                    }
                })
                .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create() :
                new AlertDialog.Builder(context)
                        .setTitle(getString(R.string.delete_card) + "?")
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // continue with delete
                                removeCreditCard(card.cardID);
                            }
                        })
                        .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
        dialog.setCancelable(false);
        dialog.show();
        App.setDefaulDialogStyle(dialog, this);

    }

    /**
     * Same dialog pattern as delete, asking whether to make this card the default; confirm calls
     * makeCardDefault with its id.
     */
    private void showSetPrimaryDialog(final GDCard card) {
        String message = getString(R.string.do_you_want_this_card);
        if (!AccountFragment.oneMeterOnly && currentMember != null) {
            message = getString(R.string.do_you_want_this_card_mm) + currentMember.getMeterName() + "?";
        }

        AlertDialog dialog = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) ? new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog)
                .setTitle(getString(R.string.set_primary_card) + "?")
                .setMessage(message)
                .setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        makeCardDefault(card.cardID);
                    }
                })
                .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create() :
                new AlertDialog.Builder(context)
                        .setTitle(getString(R.string.set_primary_card) + "?")
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                makeCardDefault(card.cardID);
                            }
                        })
                        .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
        dialog.setCancelable(false);
        dialog.show();
        App.setDefaulDialogStyle(dialog, this);

    }

    /**
     * The member is read before the list is requested so the dialogs can use its meter name.
     * onResume runs right after onCreate, so on first open the list is requested here and again
     * from onResume.
     */
    private void setData() {
        currentMember = prefs.getCurrentMember();
        getPaymentCardList();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Drops the current cards and fetches the list again.
     */
    public void onCardAdded(GDCard card) {
        Log.i(TAG, "onCardAdded()");
        allCards.clear();
        getPaymentCardList();
    }

    /**
     * No list change here; the onResume reload after EditCard finishes picks up the edit.
     */
    @Override
    public void onCardEdited(GDCard card) {
    }

    /**
     * gets all cards for current member and replace them in adapter.
     */
    public void getPaymentCardList() {
        // The progress dialog is shown only when a connection is available. The request is sent
        // either way, and its callback dismisses the dialog if it is showing.
        if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) pd.show();
        GDDataManager.get().getPaymentCardsList(mUser.getMemberId(), new DataCallBack() {
            @Override
            public void update(DataUpdate data) {
                if (pd.isShowing()) pd.dismiss();
                // On a non-zero code the displayed list is left unchanged.
                if (data.code == 0) {
                    allCards.clear();
                    ArrayList<GDCard> cards = (ArrayList<GDCard>) data.data;
                    try {
                        if (cards.size() > 1) {
                            // The comparator places card2 before card1, so later expiry dates sort
                            // first; cards expiring in months 3 and 9 of the same year come out as
                            // 9, then 3.
                            Collections.sort(cards, new Comparator<GDCard>() {
                                public int compare(GDCard card1, GDCard card2) {
                                    return card2.getExpirationMonthYearCalendar().getTime().compareTo(card1.getExpirationMonthYearCalendar().getTime());
                                }
                            });
                        }
                    } catch (NumberFormatException e) {
                        // A card whose expiry fails to parse throws NumberFormatException out of
                        // the sort; it is caught so that the default-card step and the display
                        // still run.
                        e.printStackTrace();
                    }
                    // Move the default card to the top of the list.
                    for (int i = 0; i < cards.size(); i++) {
                        GDCard card = cards.get(i);
                        // Only the first default card found is moved, and the break stops the loop
                        // after the list has been reordered. The other cards keep their sorted
                        // order: if A expires after B and C is the default, the result is C, A, B.
                        if (card.isDefault()) {
                            card = cards.remove(i);
                            cards.add(0, card);
                            break;
                        }
                    }
                    allCards.addAll(cards);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Remove Credit card associated with this user.
     *
     * @param cardId ID of the card to be removed.
     */
    private void removeCreditCard(String cardId) {
        // Progress is shown only when a connection is available, as in getPaymentCardList.
        if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) pd.show();
        GDDataManager.get().getApiClient().removeCreditCard(mUser.getMemberId(), cardId, new DataCallBack() {
            @Override
            public void update(DataUpdate data) {
                // On success the progress dialog stays up; the reload's own callback dismisses it.
                if (data.code == 0 && data.data != null) {
                    /**
                     * Card was removed. Replace payment card list to show only valid cards.
                     */
                    getPaymentCardList();
                } else {
                    // On failure the dialog is dismissed here, since no reload follows.
                    if (pd.isShowing()) pd.dismiss();
                    App.toast(getResources().getString(R.string.error_payment_remove_card));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public Context getChildContext() {
        return this;
    }

    /**
     * Changes default Payment method for current user.
     *
     * @param cardId - id of card to update.
     */
    private void makeCardDefault(String cardId) {
        // Shows no progress dialog of its own but dismisses one if it is showing; on success the
        // list is reloaded, so the new default moves to the top.
        GDDataManager.get().getApiClient().makeCreditCardAsDefault(mUser.getMemberId(), cardId, new DataCallBack() {
            @Override
            public void update(DataUpdate data) {
                if (pd.isShowing()) pd.dismiss();
                if (data.code == 0 && data.data != null) {

                    getPaymentCardList();
                } else {
                    App.toast(getResources().getString(R.string.error_payment_update_card));
                }
            }
        });
    }


    /**
     * Adds a card on the server; always sends it as neither default nor primary.
     */
    private void addCardOnServer(final String billingZip, final String cardNumber, final boolean isDefault, final boolean isPrimary) {
        // Only failure is reported here, by dismissing the progress dialog and showing a toast; a
        // successful response does nothing in this callback.
        GDDataManager.get().getApiClient().addCreditCard(cardNumber, false, false, billingZip, new DataCallBack() {
            @Override
            public void update(DataUpdate data) {
                if (data.code != 0 || data.data == null) {
                    if (pd.isShowing()) pd.dismiss();
                    App.toast(getResources().getString(R.string.error_payment_add_card));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after returning from AddCard or EditCard, keeping the list in step with the server.
        getPaymentCardList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an EditCard return with RESULT_OK gets the success dialog. EditCard sets that
        // result only after the server accepts the change; backing out leaves the default
        // RESULT_CANCELED.
        if (requestCode == EDIT_CARD_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.success)
                        .setMessage(R.string.edit_card_success)
                        .create();
                dialog.setCancelable(true);
                dialog.show();
                App.setDefaulDialogStyle(dialog, this);
            }
        }
    }
}
