/*
 * Carries one autocomplete suggestion between activities: its text, place id, reference, and a
 * selection flag the client sets. The parcel round trip writes and reads the fields in the same
 * order. The boolean is packed into a single byte because Parcel is used here with strings and
 * bytes only.
 */
package com.app.griddy.model.pojos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One Google Places autocomplete prediction. It travels between screens as the "Location_obj"
 * extra.
 */
public class PlacesModel implements Parcelable {

    private String description;
    private String placeId;
    private String reference;
    private boolean selected;

    public PlacesModel() {
    }

    protected PlacesModel(Parcel in) {
        description = in.readString();
        placeId = in.readString();
        reference = in.readString();
        // Any non-zero byte reads back as true; writeToParcel only ever writes 1 or 0.
        selected = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name to rebuild the prediction on the receiving screen.
     */
    public static final Creator<PlacesModel> CREATOR = new Creator<PlacesModel>() {
        @Override
        public PlacesModel createFromParcel(Parcel in) {
            return new PlacesModel(in);
        }

        @Override
        public PlacesModel[] newArray(int size) {
            return new PlacesModel[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(placeId);
        dest.writeString(reference);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
