/*
 * Carries one payment card between Android components as a Parcelable, built empty, from a Stripe
 * Card, or from a Parcel. writeToParcel and the Parcel constructor handle eleven values and then
 * the address in one fixed order, because Parcel reads are positional and any mismatch shifts
 * every later field. The Stripe card object and the cached expiry Calendar are never written, so a
 * card rebuilt from a Parcel has both null. getExpirationMonthYearCalendar turns the stored month
 * and year strings into a Calendar on demand.
 */
package com.app.griddy.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.stripe.android.model.Card;

import java.util.Calendar;

public class GDCard implements Parcelable {
    /**
     * Factory the platform uses to rebuild single cards and arrays; createFromParcel hands off to
     * the Parcel constructor.
     */
    public static final Creator<GDCard> CREATOR = new Creator<GDCard>() {
        @Override
        public GDCard createFromParcel(Parcel in) {
            return new GDCard(in);
        }

        @Override
        public GDCard[] newArray(int size) {
            return new GDCard[size];
        }
    };
    private String accountHoldersName;
    /**
     * Replaced on every call to getExpirationMonthYearCalendar and not parceled, so it holds only
     * the last computed value.
     */
    private Calendar  expirationMOnthYearCalendar = null;
    /**
     * Set only by the Stripe constructor; it does not survive a Parcel round trip.
     */
    private Card stripeCard;

    public String cardID;
    public String cardNumber;
    public String cardType;
    public String lastFour;
    public String expirationMonth;
    public String expirationYear;
    public boolean isDefault;
    public String billingAddressUpper;
    public String billingAddressLower;
    public String stripeToken;
    public GDAddress address;

    /**
     * Starts with an empty GDAddress so callers can fill address fields at once; the Stripe
     * constructor leaves address null, and the Parcel constructor takes whatever was written,
     * which may be null.
     */
    public GDCard() {
        address = new GDAddress();
    }

    /**
     * Reads in exactly the order writeToParcel writes; isDefault comes from one byte where any
     * nonzero value means true.
     */
    protected GDCard(Parcel in) {
        cardID = in.readString();
        cardNumber = in.readString();
        cardType = in.readString();
        lastFour = in.readString();
        expirationMonth = in.readString();
        expirationYear = in.readString();
        isDefault = in.readByte() != 0;
        billingAddressUpper = in.readString();
        billingAddressLower = in.readString();
        stripeToken = in.readString();
        accountHoldersName = in.readString();
        // GDAddress's class loader lets the platform find the nested Parcelable type; a null
        // written on the other side reads back as null.
        address = in.readParcelable(GDAddress.class.getClassLoader());
    }

    /**
     * Copies the display fields out of a Stripe Card; cardID, isDefault, stripeToken,
     * accountHoldersName and address keep their defaults.
     */
    public GDCard(Card stripeCard)
    {
        this.stripeCard = stripeCard;
        cardNumber = stripeCard.getNumber();
        cardType = stripeCard.getBrand();
        lastFour = stripeCard.getLast4();
        // Concatenating with an empty string turns the numeric month and year into text, e.g.
        // month 3 becomes "3", matching how the other paths store them.
        expirationMonth = ""+stripeCard.getExpMonth();
        expirationYear = ""+stripeCard.getExpYear();
        // The card's first address line is stored as billingAddressLower; billingAddressUpper
        // stays null on this path.
        billingAddressLower = stripeCard.getAddressLine1();
    }

    /**
     * Builds a Calendar from the current moment, pins the day to 1, then sets month and year from
     * the stored strings, so the time of day stays that of the call. Calendar.MONTH counts from 0,
     * so an expirationMonth of "3" lands in April, and "12" rolls into January of the next year
     * under the default lenient Calendar. A null or non-numeric string throws
     * NumberFormatException, leaving the cached field holding a partly set Calendar.
     */
    public Calendar getExpirationMonthYearCalendar() throws NumberFormatException
    {
        expirationMOnthYearCalendar = Calendar.getInstance();
        // Pinning the day to 1 keeps a current day such as 31 from spilling a shorter target month
        // into the following one.
        expirationMOnthYearCalendar.set(Calendar.DATE, 1);
        int month = Integer.valueOf(this.expirationMonth);
        expirationMOnthYearCalendar.set(Calendar.MONTH, month);
        int year = Integer.valueOf(this.expirationYear);
        expirationMOnthYearCalendar.set(Calendar.YEAR, year);
        return expirationMOnthYearCalendar;
    }

    public String getAccountHoldersName() {
        return accountHoldersName;
    }

    public void setAccountHoldersName(String accountHoldersName) {
        this.accountHoldersName = accountHoldersName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardID() {
        return cardID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String getBillingAddressUpper() {
        return billingAddressUpper;
    }

    public void setBillingAddressUpper(String billingAddressUpper) {
        this.billingAddressUpper = billingAddressUpper;
    }

    public String getBillingAddressLower() {
        return billingAddressLower;
    }

    public void setBillingAddressLower(String billingAddressLower) {
        this.billingAddressLower = billingAddressLower;
    }

    public String getStripeToken() {
        return stripeToken;
    }

    public void setStripeToken(String stripeToken) {
        this.stripeToken = stripeToken;
    }

    public GDAddress getAddress() {
        return address;
    }

    public void setAddress(GDAddress address) {
        this.address = address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adding a field means writing it here and reading it in the Parcel constructor at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardID);
        dest.writeString(cardNumber);
        dest.writeString(cardType);
        dest.writeString(lastFour);
        dest.writeString(expirationMonth);
        dest.writeString(expirationYear);
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeString(billingAddressUpper);
        dest.writeString(billingAddressLower);
        dest.writeString(stripeToken);
        dest.writeString(accountHoldersName);
        dest.writeParcelable(address, flags);
    }
}
