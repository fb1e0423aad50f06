/*
 * Models the signed-in account and passes it between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel handle twenty-nine values in one fixed order (strings, an
 * int, byte-coded booleans and two nested Parcelables), and each must sit at the same position on
 * both sides. Both sides catch any exception and only log it, so a failure mid-stream yields a
 * partly filled object or a partly written Parcel instead of a crash. ggStatus and password are
 * never parceled. Helpers derive the login kind from loginType and demo status from memberId.
 */
package com.app.griddy.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.app.griddy.data.GDMeterLookup.Meter;
import com.app.griddy.utils.GDUtils;

public class GDUser implements Parcelable {
    public static final Creator<GDUser> CREATOR = new Creator<GDUser>() {
        @Override
        public GDUser createFromParcel(Parcel in) {
            return new GDUser(in);
        }

        @Override
        public GDUser[] newArray(int size) {
            return new GDUser[size];
        }
    };
    /**
     * Log tag used only by the two parceling catch blocks.
     */
    private static String TAG = "GDUser";
    public String userId;
    public String deviceId;
    public String socialId;
    public String emailAddress;
    public String firstName;
    public String lastName;
    public String rechargeDollars;
    public boolean criticalCare = false;
    /**
     * Boxed, so the setter can store null; writeToParcel writes null as 0, so after a Parcel round
     * trip it is false, never null.
     */
    public Boolean selectedMeterAddressIsInSupportedGeo = false;
    public String phoneNumber;
    public String memberId;
    public String addressReference;
    public String profilePicUrl;
    public String dateOfBirth;
    public String currentBalanceDollars;
    public String estTopOffDate;
    public String topOff;
    public String createdDate;
    /**
     * Only the no-arg constructor puts an empty GDAddress here; the Parcel path takes whatever was
     * written.
     */
    public GDAddress address = null;
    public Meter meter = null;
    /**
     * Zero means a non-social login; any other value is treated as social by isSocialLogin.
     */
    public int loginType;
    public boolean agreed;
    public boolean refillNotification;
    public boolean priceAlertNotification;
    /**
     * Not parceled and not in toString, so it exists only in this instance.
     */
    public String password;
    public String fee;
    public String language;
    public String AccountPendingBalance;
    public boolean InitialPayment;
    public String settlementPoint;
    /**
     * Neither parceled nor printed, so it is lost whenever the user crosses a Parcel.
     */
    private String ggStatus;


    public GDUser() {
        address = new GDAddress();
    }

    /**
     * Field initializers run first, so if a read throws, every field not yet read keeps its
     * default (null strings and objects, false flags, loginType 0) and the exception is only
     * logged.
     */
    protected GDUser(Parcel in) {
        try {
            userId = in.readString();
            deviceId = in.readString();
            socialId = in.readString();
            emailAddress = in.readString();
            firstName = in.readString();
            lastName = in.readString();
            rechargeDollars = in.readString();
            memberId = in.readString();
            addressReference = in.readString();
            phoneNumber = in.readString();
            profilePicUrl = in.readString();
            dateOfBirth = in.readString();
            currentBalanceDollars = in.readString();
            estTopOffDate = in.readString();
            topOff = in.readString();
            createdDate = in.readString();
            // The int and the byte flags sit between the sixteenth string and the nested address;
            // moving them on one side only shifts every later read.
            loginType = in.readInt();
            agreed = in.readByte() != 0;
            refillNotification = in.readByte() != 0;
            priceAlertNotification = in.readByte() != 0;
            address = in.readParcelable(GDAddress.class.getClassLoader());
            // Meter is read with its own class loader; a null meter written by writeToParcel reads
            // back null.
            meter = in.readParcelable(Meter.class.getClassLoader());
            fee = in.readString();
            language = in.readString();
            criticalCare = in.readByte() != 0;
            AccountPendingBalance = in.readString();
            InitialPayment = in.readByte() != 0;
            settlementPoint = in.readString();
            // Byte 1 becomes true and 0 false, so this path always sets a non-null Boolean.
            selectedMeterAddressIsInSupportedGeo = in.readByte() != 0;

        } catch (Exception ex) {
            Log.e(TAG, "exception msg: " + ex.getMessage());
        }

    }

    public String getGgStatus() {
        return ggStatus;
    }

    public void setGgStatus(String ggStatus) {
        this.ggStatus = ggStatus;
    }

    /**
     * Returns the boxed value, which is null after setSelectedMeterAddressIsInSupportedGeo(null);
     * unboxing that result throws NullPointerException.
     */
    public Boolean isSelectedMeterAddressIsInSupportedGeo() {
        return selectedMeterAddressIsInSupportedGeo;
    }

    public void setSelectedMeterAddressIsInSupportedGeo(Boolean selectedMeterAddressIsInSupportedGeo) {
        this.selectedMeterAddressIsInSupportedGeo = selectedMeterAddressIsInSupportedGeo;
    }

    public String getTopOff() {
        return topOff;
    }

    public void setTopOff(String topOff) {
        this.topOff = topOff;
    }

    public String getSettlementPoint() {
        return settlementPoint;
    }

    public void setSettlementPoint(String settlementPoint) {
        this.settlementPoint = settlementPoint;
    }

    public String getAccountPendingBalance() {
        return AccountPendingBalance;
    }

    public void setAccountPendingBalance(String accountPendingBalance) {
        AccountPendingBalance = accountPendingBalance;
    }

    /**
     * Autoboxes the primitive field, so the result is never null.
     */
    public Boolean getInitialPayment() {
        return InitialPayment;
    }

    /**
     * Unboxes into the primitive field, so passing null throws NullPointerException.
     */
    public void setInitialPayment(Boolean initialPayment) {
        InitialPayment = initialPayment;
    }

    public boolean isCriticalCare() {
        return criticalCare;
    }

    public void setCriticalCare(boolean criticalCare) {
        this.criticalCare = criticalCare;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isAgreed() {
        return agreed;
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public String getAddressReference() {
        return addressReference;
    }

    public void setAddressReference(String addressReference) {
        this.addressReference = addressReference;
    }

    public Meter getMeter() {
        return meter;
    }

    public void setMeter(Meter meter) {
        this.meter = meter;
    }

    public GDAddress getAddress() {
        return address;
    }

    public void setAddress(GDAddress address) {
        this.address = address;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getRechargeDollars() {
        return rechargeDollars;
    }

    public void setRechargeDollars(String rechargeDollars) {
        this.rechargeDollars = rechargeDollars;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public String getCurrentBalanceDollars() {
        return currentBalanceDollars;
    }

    public void setCurrentBalanceDollars(String currentBalanceDollars) {
        this.currentBalanceDollars = currentBalanceDollars;
    }

    public boolean isRefillNotification() {
        return refillNotification;
    }

    public void setRefillNotification(boolean refillNotification) {
        this.refillNotification = refillNotification;
    }

    public boolean isPriceAlertNotification() {
        return priceAlertNotification;
    }

    public void setPriceAlertNotification(boolean priceAlertNotification) {
        this.priceAlertNotification = priceAlertNotification;
    }

    public String getEstTopOffDate() {
        return estTopOffDate;
    }

    public void setEstTopOffDate(String estTopOffDate) {
        this.estTopOffDate = estTopOffDate;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    /**
     * Only loginType 0 counts as non-social; e.g. loginType 2 returns true.
     */
    public boolean isSocialLogin() {
        return this.loginType != 0;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    /**
     * Hands the raw loginType to GDUtils.getSocialString and returns its result unchanged.
     */
    public String getLoginTypeName() {
        return GDUtils.getSocialString(this.loginType);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the Parcel constructor reads; a new field must go at the same
        // position in both.
        try {
            dest.writeString(userId);
            dest.writeString(deviceId);
            dest.writeString(socialId);
            dest.writeString(emailAddress);
            dest.writeString(firstName);
            dest.writeString(lastName);
            dest.writeString(rechargeDollars);
            dest.writeString(memberId);
            dest.writeString(addressReference);
            dest.writeString(phoneNumber);
            dest.writeString(profilePicUrl);
            dest.writeString(dateOfBirth);
            dest.writeString(currentBalanceDollars);
            dest.writeString(estTopOffDate);
            dest.writeString(topOff);
            dest.writeString(createdDate);
            dest.writeInt(loginType);
            dest.writeByte((byte) (agreed ? 1 : 0));
            dest.writeByte((byte) (refillNotification ? 1 : 0));
            dest.writeByte((byte) (priceAlertNotification ? 1 : 0));
            // Nested objects are written with the same flags; a null address or meter is written
            // as null and reads back null.
            dest.writeParcelable(address, flags);
            dest.writeParcelable(meter, flags);
            dest.writeString(fee);
            dest.writeString(language);
            dest.writeByte((byte) (criticalCare ? 1 : 0));
            dest.writeString(AccountPendingBalance);
            dest.writeByte((byte) (InitialPayment ? 1 : 0));
            dest.writeString(settlementPoint);
            // Boolean.TRUE.equals avoids unboxing, so a null flag is written as 0 rather than
            // throwing.
            dest.writeByte((byte) (Boolean.TRUE.equals(selectedMeterAddressIsInSupportedGeo) ? 1 : 0));

        } catch (Exception ex) {
            Log.e(TAG, "exception msg: " + ex.getMessage());
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Prints identity, contact, notification, balance and date fields plus the nested address
        // and meter; password, fee, language, criticalCare, topOff, settlementPoint, the pending
        // balance, InitialPayment, the geo flag and ggStatus are left out.
        return "GDUser{" +
                "userId='" + userId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", loginType=" + loginType +
                ", socialId='" + socialId + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", agreed=" + agreed +
                ", refillNotification=" + refillNotification +
                ", priceAlertNotification=" + priceAlertNotification +
                ", rechargeDollars='" + rechargeDollars + '\'' +
                ", addressReference='" + addressReference + '\'' +
                ", memberId='" + memberId + '\'' +
                ", profilePicUrl='" + profilePicUrl + '\'' +
                ", dateOfBirth='" + dateOfBirth + '\'' +
                ", currentBalanceDollars='" + currentBalanceDollars + '\'' +
                ", estTopOffDate='" + estTopOffDate + '\'' +
                ", createdDate='" + createdDate + '\'' +
                ", address=" + address +
                ", meter=" + meter +
                '}';
    }

    /**
     * Only null is checked, so any non-null memberId, even an empty one, marks a real member.
     */
    public boolean isGDUserADemoUser() {
        return this.getMemberId() == null;
    }
}
