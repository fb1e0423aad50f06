/*
 * Holds the details gathered while a user signs up (name, contact data, password, agreement flag,
 * a meter and an address) in one shared instance. getInstance creates that instance on its first
 * call and returns the same one afterwards, while setRegisteredUser can swap it out or clear it so
 * the next getInstance starts fresh. The class is also Parcelable: writeToParcel and the Parcel
 * constructor must write and read fields in the same order, and CREATOR is how Android rebuilds an
 * instance from a Parcel.
 */
package com.app.griddy.model.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.griddy.data.GDMeterLookup.Meter;
import com.app.griddy.model.GDAddress;

public class RegisteringUser implements Parcelable
{
    /**
     * Shared instance behind getInstance; null until the first getInstance call, and null again
     * after setRegisteredUser(null).
     */
    private static RegisteringUser registeredUser;

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel; each one
     * built here is a new object, not the shared instance.
     */
    public static final Creator<RegisteringUser> CREATOR = new Creator<RegisteringUser>()
    {
        @Override
        public RegisteringUser createFromParcel(Parcel source)
        {
            return new RegisteringUser(source);
        }

        @Override
        public RegisteringUser[] newArray(int size)
        {
            return new RegisteringUser[size];
        }
    };

    private boolean agreed;
    private String firstName;
    private String lastName;
    private String email;
    private String birthday;
    private String password;
    private String phone;
    private String ggStatus;

    private String userId;
    private Meter meter;
    private GDAddress gdAddress;

    /**
     * New sign-ups start with agreed set to true and with an empty meter and address already in
     * place, so getMeter and getGdAddress return objects until a setter replaces them; every
     * string field starts null.
     */
    private RegisteringUser()
    {
        this.agreed = true;
        this.meter = new Meter();
        this.gdAddress = new GDAddress();
    }

    /**
     * Synchronized so that two threads calling at once cannot each create a separate instance.
     */
    public static synchronized RegisteringUser getInstance()
    {
        if (registeredUser == null)
        {
            registeredUser = new RegisteringUser();
        }
        return registeredUser;
    }

    /**
     * Throws on every call, so the shared instance cannot be copied through clone.
     */
    @Override
    protected RegisteringUser clone() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("cloning of singleton is not supported");
    }

    /**
     * Reads in exactly the order writeToParcel writes: the agreed byte, then the seven strings
     * with userId before ggStatus, then meter and address. A change to one order must be matched
     * in the other, or values land in the wrong fields.
     */
    public RegisteringUser(Parcel parcel)
    {
        agreed = parcel.readByte() != 0;
        firstName = parcel.readString();
        lastName = parcel.readString();
        email = parcel.readString();
        birthday = parcel.readString();
        password = parcel.readString();
        phone = parcel.readString();
        userId = parcel.readString();
        ggStatus = parcel.readString();
        meter = parcel.readParcelable(Meter.class.getClassLoader());
        gdAddress = parcel.readParcelable(GDAddress.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The boolean goes out as one byte, 1 for true and 0 for false, and the Parcel constructor
        // treats any nonzero byte as true.
        dest.writeByte((byte) (agreed ? 1 : 0));
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(birthday);
        dest.writeString(password);
        dest.writeString(phone);
        dest.writeString(userId);
        dest.writeString(ggStatus);
        dest.writeParcelable(meter, flags);
        dest.writeParcelable(gdAddress, flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public GDAddress getGdAddress()
    {
        return gdAddress;
    }

    public void setGdAddress(GDAddress address)
    {
        this.gdAddress = address;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public Meter getMeter()
    {
        return meter;
    }

    public void setMeter(Meter meter)
    {
        this.meter = meter;
    }

    /**
     * Unlike getInstance, returns the current shared instance without creating one, so the result
     * may be null.
     */
    public static RegisteringUser getRegisteredUser()
    {
        return registeredUser;
    }

    public static void setRegisteredUser(RegisteringUser registeredUser)
    {
        RegisteringUser.registeredUser = registeredUser;
    }

    public boolean isAgreed()
    {
        return agreed;
    }

    public void setAgreed(boolean agreed)
    {
        this.agreed = agreed;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getBirthday()
    {
        return birthday;
    }

    public void setBirthday(String birthday)
    {
        this.birthday = birthday;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getGgStatus()
    {
        return ggStatus;
    }

    public void setGgStatus(String ggStatus)
    {
        this.ggStatus = ggStatus;
    }

    @Override
    public String toString()
    {
        // ggStatus and gdAddress do not appear in this text.
        return "RegisteringUser{" +
                "agreed=" + agreed +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", birthday='" + birthday + '\'' +
                ", password='" + password + '\'' +
                ", phone='" + phone + '\'' +
                ", userId='" + userId + '\'' +
                ", meter=" + meter +
                '}';
    }
}
