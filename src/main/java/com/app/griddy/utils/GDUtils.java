/*
 * Static helpers that convert date strings between the app's formats and map month names to
 * indexes and back. They also build an export address, check that a user has the fields needed to
 * create a member, and copy an insight meter into a lookup meter. Most date helpers create their
 * own SimpleDateFormat per call, while three shared formats are exposed as static fields. Caught
 * parse failures are printed and turned into an empty string, null or an empty list rather than
 * thrown.
 */
package com.app.griddy.utils;

import android.util.Log;

import com.app.griddy.model.GDAddress;
import com.app.griddy.model.GDUser;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GDUtils {

    /**
     * Shared formats created with the device's default locale and time zone. sdfForPersistence
     * writes year-month-day with zero padding, so month 5 appears as 05.
     */
    public static SimpleDateFormat sdfForDisplayOnly = new SimpleDateFormat("MMMM-dd-yyyy");
    public static SimpleDateFormat sdfForPersistence = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat sdfForDisplayingActivationDate = new SimpleDateFormat("MM/dd/yyyy");

    private static String TAG = GDUtils.class.getSimpleName();

    public static String formateDobToyyyyMMddd(Date date) {
        // Formats in the default time zone, so the day written is the local calendar day of the
        // Date.
        String formatted = sdfForPersistence.format(date);
        int index = formatted.indexOf('T');
        if (index != -1) {
            formatted = formatted.substring(index);

        }
        return formatted;
    }

    public static String formateDobToyyyyMMddd(String date) {
        try {
            // Keeps the part before the first 'T', turning an ISO timestamp into its yyyy-MM-dd
            // part. A string with no 'T' comes back unchanged. A null input throws inside the try
            // and is returned as null.
            int index = date.indexOf('T');
            if (index != -1) {
                date = date.substring(0, index);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getDateFormattedExcludingYear(String dateInXy) {

        String formattedDate = "";
        // Input must be yyyy-MM-dd HH:mm:ss with a space separator; anything else fails to parse
        // and the method returns the empty string. The output drops the year and uses a 12-hour
        // clock.
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat output = new SimpleDateFormat("MMM dd, hh:mm a");

        try {
            Date oneWayTripDate = input.parse(dateInXy);
            formattedDate = output.format(oneWayTripDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;
        //Output: Nov 30, 07:48 AM

    }

    public static String getSampleDate(String dateInXy) {
        Date date;
        String newDateString = "";

        SimpleDateFormat df = new SimpleDateFormat("MMM dd, hh:mm a");
        // Output: MMM dd, hh:mm a
        try {
            // isoToDate returns null for a bad string, and formatting null throws. Both failures
            // therefore end in the catch and yield the empty string.
            date = isoToDate(dateInXy);
            newDateString = df.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newDateString;
    }

    /**
     * Parameter a ISO date string and return java.util.Date
     */
    public static Date isoToDate(String dateString) {
        Date date;
        try {
            // Gson's ISO 8601 parser reads from position 0. A ParseException is printed and null
            // is returned, so callers must handle null.
            date = ISO8601Utils.parse(dateString, new ParsePosition(0));
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getTopOffsDate(String iso8601InputString) {

        // Uses the strict pattern of getFormattedDate, so any other timestamp shape gives null and
        // this method returns the empty string. A valid date becomes the month name plus the
        // unpadded day.
        Date date = getFormattedDate(iso8601InputString);
        if (date == null)
            return "";

        Calendar calendarObject = Calendar.getInstance();
        calendarObject.setTime(date);

        String dateInString = getMonthNameAndDay(calendarObject);
        return dateInString;
    }

    /*
   Convert Iso 8601 formated date to Date object
    */
    public static Date getFormattedDate(String iso8601InputString) {
        if (iso8601InputString == null)
            return null;

        // The Z is quoted, so it is matched as literal text and the time is read in the device's
        // default time zone. Input with fractional seconds or a numeric offset fails to parse and
        // gives null.
        SimpleDateFormat inputSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); // iso 8601 format.

        try {
            Date date = inputSdf.parse(iso8601InputString);
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Date getDateFromString(String strDate) {
        if (strDate == null)
            return null;

        // Parses yyyy-MM-dd in the default time zone; a null input or any parse failure yields
        // null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date newDate = null;
        try {
            newDate = sdf.parse(strDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newDate;
    }

    public static ArrayList<String> getMonthYear(String usageMonth) {
        Log.i(TAG, "getMonthYear(), input selectedDate: " + usageMonth);
        // Month names are parsed in the device locale, so a name parses only if it is spelled in
        // that locale. The list holds the year, then the 1-based month; for example, a March input
        // gives the year and "3". A null, empty or unparsable input gives an empty list.
        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        ArrayList<String> usage = new ArrayList<>();
        try {
            if (Validation.isValid(usageMonth)) {
                Date selectedDate = format.parse(usageMonth);
                Calendar cal = Calendar.getInstance();
                cal.setTime(selectedDate);
                usage.add(String.valueOf(cal.get(Calendar.YEAR)));
                // Calendar.MONTH is 0-based, hence the + 1.
                usage.add(String.valueOf((cal.get(Calendar.MONTH) + 1)));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return usage;

    }

    /**
     * The month name follows the default locale, and the day has no leading zero, so the fifth
     * prints as 5.
     */
    private static String getMonthNameAndDay(Calendar calendarObject) {
        SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMMM");
        String monthName = monthDateFormat.format(calendarObject.getTime());
        String dayName = String.valueOf(calendarObject.get(Calendar.DAY_OF_MONTH));
        String resultDate = monthName + " " + dayName;
        return String.valueOf(resultDate);
    }

    public static String getTimeFromDate(String strDate) {
        Locale locale = Locale.US;
        // Parses with the US locale and a literal Z. The output is a 12-hour time with an AM/PM
        // marker from the default locale, and a parse failure returns the empty string.
        SimpleDateFormat sdfFrom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", locale);
        Date data;
        try {
            data = sdfFrom.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm aa");
        return sdf12.format(data);
    }

    public static String createExportUrlHelper(String userPublicKey,
                                               String memberPublicKey,
                                               String startDate,
                                               String token) {
        // Fills the path with the user key, then the member key and start date joined by a hyphen,
        // and passes the token as a query parameter; all values are inserted as given.
        return String.format("https://app.powerco.example/sup/%s/%s-%s?token=%s",
                userPublicKey,
                memberPublicKey, startDate,
                token);
    }

    public static boolean doesUserHaveRequiredCreateMemberInputs(GDUser gdUser) {
        // Starts true and is cleared by a null user, a null address, or any listed field that is
        // null or empty. Address line two is not checked.
        boolean meetsMinimumConstraints = true;

        if (gdUser == null) {
            meetsMinimumConstraints = false;

        } else {
            GDAddress gdAddress = gdUser.getAddress();
            if (!Validation.isValid(gdUser.getUserId())
                    || !Validation.isValid(gdUser.getFirstName())
                    || !Validation.isValid(gdUser.getLastName())
                    || !Validation.isValid(gdUser.getDateOfBirth())
                    || gdAddress == null
                    || !Validation.isValid(gdAddress.getLineOne())
                    || !Validation.isValid(gdAddress.getCity())
                    || !Validation.isValid(gdAddress.getState())
                    || !Validation.isValid(gdAddress.getCountry())
                    || !Validation.isValid(gdAddress.getPostalCode()))
                meetsMinimumConstraints = false;
        }
        return meetsMinimumConstraints;
    }

    public static int textMonthToNumeric(String textMonauth) {

        int value = 0;

        // Matches English month names in any case and returns Calendar's 0-based index. An unknown
        // name also returns 0, the same as January. A null argument throws NullPointerException at
        // toLowerCase.
        switch (textMonauth.toLowerCase()) {
            case "january":
                value = 0;
                break;
            case "february":
                value = 1;
                break;
            case "march":
                value = 2;
                break;
            case "april":
                value = 3;
                break;
            case "may":
                value = 4;
                break;
            case "june":
                value = 5;
                break;
            case "july":
                value = 6;
                break;
            case "august":
                value = 7;
                break;
            case "september":
                value = 8;
                break;
            case "october":
                value = 9;
                break;
            case "november":
                value = 10;
                break;
            case "december":
                value = 11;
                break;
            default:
                value = 0;
                break;
        }

        return value;


    }

    /**
     * Copies the meter ID into esi and the settlement point into load zone. The service address is
     * copied field by field into a new GDAddress only when present. Status is unwrapped from its
     * nested object only when that object is non-null; otherwise both stay unset.
     */
    public static com.app.griddy.data.GDMeterLookup.Meter getLookupMeterFromMeterApiResponse(com.app.griddy.data.GDInsightItem.Meter meterResponse) {
        com.app.griddy.data.GDMeterLookup.Meter insightMeter = new com.app.griddy.data.GDMeterLookup.Meter();
        insightMeter.setEsi(meterResponse.getMeterID());
        insightMeter.setLoadZone(meterResponse.getSettlementPoint());
        if (meterResponse.getServiceAddress() != null) {
            GDAddress addressInfo = new GDAddress();
            addressInfo.setLineOne(meterResponse.getServiceAddress().getLineOne());
            addressInfo.setLineTwo(meterResponse.getServiceAddress().getLineTwo());
            addressInfo.setCity(meterResponse.getServiceAddress().getCity());
            addressInfo.setState(meterResponse.getServiceAddress().getState());
            addressInfo.setCountry(meterResponse.getServiceAddress().getCountry());
            addressInfo.setPostalCode(meterResponse.getServiceAddress().getPostalCode());
            insightMeter.setAddress(addressInfo);
        }
        if (meterResponse.getStatus() != null)
            insightMeter.setStatus(meterResponse.getStatus().getStatus());
        return insightMeter;
    }

    public static String NumericMonthToText(int month) {
        String monthText = null;

        // Maps indexes 0 to 11 to month names, the reverse of textMonthToNumeric; any other int
        // matches no case and returns null.
        switch (month) {
            case 0:
                monthText = "January";
                break;
            case 1:
                monthText = "february";
                break;
            case 2:
                monthText = "march";
                break;
            case 3:
                monthText = "april";
                break;
            case 4:
                monthText = "may";
                break;
            case 5:
                monthText = "june";
                break;
            case 6:
                monthText = "july";
                break;
            case 7:
                monthText = "august";
                break;
            case 8:
                monthText = "september";
                break;
            case 9:
                monthText = "october";
                break;
            case 10:
                monthText = "november";
                break;
            case 11:
                monthText = "december";
                break;
        }

        return monthText;
    }

    public static String getSocialString(int socialNumber) {
        // 1 and 2 map to the two network names; every other number, including 0, gives the empty
        // string.
        if (socialNumber == 1){
            return "facebook";
        } else if (socialNumber == 2){
            return "twitter";
        }
        return "";
    }
}
