/*
 * Carries a supported-geography flag together with a list of meters, and lets both cross Android
 * component boundaries as a Parcel. writeToParcel and the Parcel constructor must keep the same
 * order: one byte for the flag, then the typed meter list, which is rebuilt through Meter.CREATOR.
 */
package com.app.griddy.data.GDMeterLookup;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GeographySupported implements Parcelable {

    private boolean geographySupported;
    private List<Meter> meters = new ArrayList<>();

    public GeographySupported() {
    }

    public GeographySupported(Parcel in) {
        this.geographySupported = in.readByte() != 0;
        // readTypedList fills the list made by the field initializer, so that list must already
        // exist when this line runs.
        in.readTypedList(this.meters, Meter.CREATOR);
    }

    public static final Creator<GeographySupported> CREATOR = new Creator<GeographySupported>() {
        @Override
        public GeographySupported createFromParcel(Parcel in) {
            return new GeographySupported(in);
        }

        @Override
        public GeographySupported[] newArray(int size) {
            return new GeographySupported[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (geographySupported ? 1 : 0));
        dest.writeTypedList(meters);
    }

    public boolean isGeographySupported() {
        return geographySupported;
    }

    public void setGeographySupported(boolean geographySupported) {
        this.geographySupported = geographySupported;
    }

    public List<Meter> getMeters() {
        return meters;
    }

    public void setMeters(List<Meter> meters) {
        this.meters = meters;
    }
}
