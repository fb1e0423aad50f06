/*
 * Static helpers for the app's screens. They turn price, dollar, phone and count strings into
 * display text, convert date strings between server and display patterns, and read Retrofit error
 * bodies and JSON error messages. They also wrap small platform tasks such as keyboard control,
 * progress dialogs, pixel conversion and asset loading. Many helpers catch their own exceptions
 * and return an empty string, the input, zero or null instead of throwing. Some build on each
 * other: the signed dollar formatter feeds two-decimal text into the comma formatter, and the tier
 * name passes through the word capitalizer.
 */
package com.app.griddy.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.app.griddy.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Helper class
 *
 */

public class AUtils {
    /**
     * Matches server timestamps with a literal Z suffix. No time zone is set on this shared
     * instance, so it uses the device default, unlike the local formatters below that set UTC.
     */
    public static final SimpleDateFormat utcIsoFormatterNotIncludingMillisecs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");



    /**
     * Reads the whole error body as text using the platform default charset. An OkHttp
     * ResponseBody can be consumed only once, so later reads of the same error body will not see
     * the content. An IOException yields a fixed message instead of an empty string.
     */
    public static String getErrorResponseBody(Response<JsonObject> response) {
        String errorResponse = "";
        ResponseBody errorBody = response.errorBody();
        try {
            errorResponse = new String(errorBody.bytes());
        } catch (IOException e) {
            e.printStackTrace();
            errorResponse = "Problem with parsing error";
        }
        return errorResponse;
    }

    /**
     * Input is in cents. Values at or beyond one dollar either way are shown in dollars and
     * smaller ones in cents: "250" gives "$2.50", "-150" gives "-$1.50", and "45.67" gives
     * "45.7¢". Non-numeric text throws NumberFormatException.
     */
    public static String formatEnergyPrice(String price) {
        Float priceInCents = Float.valueOf(price);
        Float priceInDollars = Float.valueOf(priceInCents / 100);
        if(priceInCents >= 100){
            String text = "$" + AUtils.formatToTwoDecimalPoint(priceInDollars);
            return text;
        } else if (priceInCents <= -100){
            // The sign is moved in front of the dollar sign, so the amount is negated before
            // formatting.
            String text = "-$" + AUtils.formatToTwoDecimalPoint(priceInDollars * -1);
            return text;
        } else {
            String text = AUtils.formatToOneDecimalPoint(priceInCents) + "¢";
            return text;
        }
    }

    public static String formatToOneDecimalPoint(float num) {
        // Math.round returns a long, and dividing by 10.0 makes it a double again: 45.67 becomes
        // 457, then 45.7, and 5 prints as "5.0".
        return Math.round(num * 10.0) / 10.0 + "";
    }

    public static String formatToWholeNumber(Double num) {
        // Math.round rounds halves upward, so 2.5 gives "3" and -2.5 gives "-2". A null argument
        // fails when it is unboxed.
        return String.format("%.0f", (double) Math.round(num));
    }

    public static String formatToTwoDecimalPoint(float num) {
        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        return String.format("%.02f", num);
    }

    public static String formatToTwoDecimalPoint(double num) {
        return String.format("%.02f", num);
    }

    public static String phoneNumberNormal(String text) {
        // Strips the usual phone punctuation, so "(555) 123-4567" becomes "5551234567". Other
        // characters, such as a plus sign, are kept.
        return text.replace("(", "").replace(")", "").replace(" ", "").replace("-", "");
    }

    /**
     * Lowercases the whole text and then capitalizes every word, not just the first. Each kept
     * word is followed by a space, so "hELLO world" returns "Hello World " with a trailing space.
     * Any exception, or text that Validation.isValid rejects, gives "".
     */
    public static String capitalizeFirstWord(String text) {
        try {
            if (Validation.isValid(text)) {
                String[] strings = text.toLowerCase().split(" "); // split by space
                StringBuilder sb = new StringBuilder();
                for (String s : strings) {
                    // Tokens that Validation.isValid rejects are dropped along with their space.
                    if (Validation.isValid(s)) {
                        String uccase = s.substring(0, 1).toUpperCase() + s.substring(1);
                        sb.append(uccase + " ");
                    }
                }
                return sb.toString();
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Always shows two decimals, with the sign moved in front: "-3.5" gives "-$3.50". Unparseable
     * input gives "N/A".
     */
    public static String formatDollarAmount(String number){
        try {
            Double dollarAmount = Double.valueOf(number);
            if (dollarAmount < 0){
                return "-$" + String.format("%.2f", dollarAmount * -1);
            } else {
                return "$" + String.format("%.2f", dollarAmount);
            }
        } catch (Exception e){
            e.printStackTrace();
            return "N/A";
        }
    }

    /**
     * Returns null when the context is null, so callers must check before showing the dialog. The
     * dialog uses the app theme and no title bar.
     */
    public static Dialog getProgressDialog(final Context context, boolean canceld) {
        Dialog dialog = null;
        if (context != null) {
            dialog = new Dialog(context, context.getApplicationInfo().theme);
            dialog.setCanceledOnTouchOutside(canceld);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.progress_dialog);
            // Alpha 150 of 255 gives a semi-transparent black backdrop behind the progress layout.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.argb(150, 0, 0, 0)));
        }
        return dialog;
    }

    /**
     * This will hide the keyboard
     *
     * @param v
     */
    public static void hideSoftKeyboard(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The application window token lets this work from any view in the window, not only the
        // one holding focus.
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }

    /**
     * This will show the keyboard
     *
     * @param v
     */
    public static void showSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard rather than setting it, so calling this while the keyboard is
        // already shown may hide it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Prints the Log
     */
    public static void log(String msg) {
        Log.d("logs", msg);
    }

    /**
     * Keeps only digits and dots, then groups by length. For example, "+1 (555) 123-4567" strips
     * to 11 digits; the last ten are recursed on, giving "(555) 123-4567". Lengths 4 to 7 give
     * "abc-d…", lengths 1 to 3 are returned unchanged, and an empty result stays "".
     */
    public static String formatNumber(String number) {
        String workingCopy = number.replaceAll("[^\\d.]", "");
        String result = workingCopy;
        // Keeping the last ten characters drops leading country digits, and the recursive call
        // then always takes the ten-character branch.
        if (workingCopy.length() > 10) {
            result = formatNumber(workingCopy.substring(workingCopy.length() - 10));
        } else {
            switch (workingCopy.length()) {
                case 8:
                case 9:
                case 10:
                    result = "(" + workingCopy.substring(0, 3) + ") "
                            + workingCopy.substring(3, 6) + "-"
                            + workingCopy.substring(6, workingCopy.length());
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    result = workingCopy.substring(0, 3) + "-"
                            + workingCopy.substring(3, workingCopy.length());
                    break;
                case 0:
                    result = "";
                    break;
            }
        }
        return result;
    }

    /**
     * Inserts commas only for lengths 4 to 7, so "1234567" becomes "1,234,567". Eight or more
     * characters, or three or fewer, come back stripped but ungrouped. Dots count toward the
     * length, so callers should pass the whole-number part only.
     */
    public static String formatNumberWithCommas(String number) {
        String workingCopy = number.replaceAll("[^\\d.]", "");
        switch (workingCopy.length()) {
            case 4:
                workingCopy = workingCopy.substring(0, 1) + "," + workingCopy.substring(1, 4);
                break;
            case 5:
                workingCopy = workingCopy.substring(0, 2) + "," + workingCopy.substring(2, 5);
                break;
            case 6:
                workingCopy = workingCopy.substring(0, 3) + "," + workingCopy.substring(3, 6);
                break;
            case 7:
                workingCopy = workingCopy.substring(0, 1) + "," + workingCopy.substring(1, 4) +
                        "," + workingCopy.substring(4, 7);
                break;
        }
        return workingCopy;
    }

    /**
     * Expects a dot and groups only the part before it: "1234.50" gives "1,234.50". Without a dot,
     * reading cents[1] throws, the exception is caught, and the input is returned unchanged.
     */
    public static String formatFloatingPointNumberWithCommas(String number) {
        try {
            String[] cents = number.split("\\.");
            number = formatNumberWithCommas(cents[0]) + "." + cents[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * Negatives are made positive before formatting, so the sign leads the dollar sign: "-1234.5"
     * becomes 1234.5, then "1234.50", then "1,234.50", and finally "-$1,234.50". Unparseable input
     * is returned as it was given.
     */
    public static String formatFloatingPointNumbersWithCommasAndDollarSign(String number) {
        try {
            Double amount = Double.valueOf(number);
            if (amount < 0) {
                amount = amount * -1;
                return "-$" + formatFloatingPointNumberWithCommas(formatToTwoDecimalPoint(amount));
            } else {
                return "$" + formatFloatingPointNumberWithCommas(formatToTwoDecimalPoint(amount));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return number;
        }
    }

    /**
     * Converts a full month name and year into "yyyy-MM". Month names are parsed in the default
     * locale. On failure the input is returned unchanged.
     */
    public static String formatDateForDropDownAnalytics(String date) {
        try {
            SimpleDateFormat tempFormat = new SimpleDateFormat("MMMM yyyy");
            Date tempDate = tempFormat.parse(date);

            SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy-MM");
            String dateConverted = simpleformat.format(tempDate);
            return dateConverted;
        } catch (Exception e) {
            e.printStackTrace();
            return date;
        }
    }

    public static String formatToNumbersOnly(String str) {
        return str.replaceAll("[^\\d.]", "");
    }

    public static String removeSpaces(String str) {
        return str.replaceAll(" ", "");
    }

    /**
     * Truncates to midnight in the device's default time zone. The input Date is not changed,
     * because a new one is returned.
     */
    public static Date getZeroTimeDate(Date date) {
        Date res = date;
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        res = calendar.getTime();

        return res;
    }

    /**
     * Shifts the instant by Chicago's UTC offset at that moment. The offset is negative, so -5 h
     * moves it five hours earlier. The returned calendar uses UTC, so its fields read as Chicago
     * wall time.
     */
    public static Calendar convertTimeToCentralTime(Calendar calendar) {
        TimeZone gmtTZ = TimeZone.getTimeZone("America/Chicago");
        int offset = gmtTZ.getOffset(calendar.getTimeInMillis());
        // The returned instant is shifted, so it should only be read through its fields and not
        // passed on as a real point in time.
        GregorianCalendar now = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        now.setTimeInMillis(calendar.getTimeInMillis());
        now.add(Calendar.MILLISECOND, offset);
        return now;
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. A card counts as valid through its whole expiry
     * month and expires only once the current month is later. The year is compared as a full
     * number, so a two-digit year always counts as expired. Non-numeric or rejected input returns
     * false.
     */
    public static boolean isCardExpiredHelper(String expYear, String expMonth) {
        boolean isExpired = false;
        try {
            if (Validation.isValid(expMonth) && Validation.isValid(expYear)) {
                int cardYear = Integer.parseInt(expYear);
                int cardMonth = Integer.parseInt(expMonth);
                Calendar now = Calendar.getInstance();
                int currentYear = now.get(Calendar.YEAR);
                int currentMonth = now.get(Calendar.MONTH) + 1;
                if (cardYear < currentYear || (cardYear == currentYear && cardMonth < currentMonth)) {
                    isExpired = true;
                }
            }
        } catch (NumberFormatException exc) {
            exc.printStackTrace();
        }
        return isExpired;
    }

    /**
     * Returns the hash wrapped in double braces, or null if SHA-256 is unavailable. The current
     * millisecond time is included, so two calls give different results.
     */
    public static String hashdIdHelperForBillingAddFunds(String memberId) {
        String template = "{{MEMBER_ID}}{{TIMESTAMP}}";
        String s3 = null;
        try {
            // Only the words are replaced, not the braces, so the hashed text has the form
            // "{{id}}{{millis}}". memberId is used as a regex replacement, so any $ or backslash
            // in it is read specially.
            template = template.replaceFirst("MEMBER_ID", memberId);
            template = template.replaceFirst("TIMESTAMP", String.valueOf(System.currentTimeMillis()));
            String str = "{{hash}}";
            try {
                byte[] bytes = MessageDigest.getInstance("SHA-256").digest(template.getBytes());
              /* concatenates the decimal values of the digest bytes */
                StringBuilder s = new StringBuilder();
                // Bytes are signed in Java, so each one is appended as a decimal from -128 to 127,
                // minus signs included. The output length therefore varies.
                for (byte b : bytes) {
                    s.append(b);
                }
                if (str != null) {
                    s3 = str.replaceFirst("hash", s.toString());
                }
            } catch (NoSuchAlgorithmException exc) {
                exc.printStackTrace();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return s3;
    }

    /**
     * Parses a UTC timestamp with a literal Z and returns whole days elapsed until now. A parse
     * failure returns 0.
     */
    public static final long getDaysFromStartDate(String startDate) {
        //create df object
        final SimpleDateFormat input = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'");
        input.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date startDateFinal = null;
        //try to convert user input details to the format
        try {
            startDateFinal = input.parse(startDate);
        } catch (ParseException e) {
            //indicates problem with parsing
            e.printStackTrace();
            return 0;
        }
        Calendar startTime = Calendar.getInstance();
        //set the user input date
        startTime.setTime(startDateFinal);
        //calendar by default is set to current date
        Calendar now = Calendar.getInstance();
        long currentTimeInMilis = now.getTimeInMillis();
        long startTimeInMilis = startTime.getTimeInMillis();
        long timeInMilis = (currentTimeInMilis - startTimeInMilis);
        // toDays truncates: 36 hours gives 1. A future start gives zero or a negative number.
        long days = TimeUnit.MILLISECONDS.toDays(timeInMilis);
        return days;
    }

    /**
     * Names "tier 6" through "tier 40", in any case, collapse to "tier 5". Every name then goes
     * through capitalizeFirstWord, so "TIER 7" returns "Tier 5 " with its trailing space. A null
     * name throws before the loop can finish.
     */
    public static final String getFormattedTierName(String display_name) {
        for (int i = 6; i <= 40; i++) {
            if (display_name.equalsIgnoreCase("tier " + i)) {
                display_name = "tier 5";
                break;
            }
        }
        display_name = capitalizeFirstWord(display_name);
        return display_name;
    }

    /**
     * Pads single-digit months: "3" gives "03". Input that is already padded gains another zero,
     * so "03" gives "003". Non-numeric text throws NumberFormatException.
     */
    public static String getMonthInMMFormat(String month) {
        int monthInNumber = Integer.valueOf(month);
        if (monthInNumber < 10) return "0" + month;
        else return month;
    }

    public static float dpToPixels(int dp, Context context) {
        // Keeps the fraction, while convertDip2Pixels truncates to int: at density 1.5, 3 dp is
        // 4.5 here but 4 there.
        return (float) (dp * context.getResources().getDisplayMetrics().density);
    }

    //Return converted into Pixels
    public static int convertDip2Pixels(Context context, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Converts "yyyy-MM-dd" to "MM/dd/yy". On failure it returns "", unlike
     * formatDateForDropDownAnalytics, which returns the input.
     */
    public static String getFormattedDate(String date) {
        try {
            SimpleDateFormat tempFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date tempDate = tempFormat.parse(date);

            SimpleDateFormat simpleformat = new SimpleDateFormat("MM/dd/yy");
            String dateConverted = simpleformat.format(tempDate);
            return dateConverted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }



    public static String getFormattedRechargeDate(String date) {
        if (Validation.isValid(date)) {
            try {
                SimpleDateFormat tempFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date tempDate = tempFormat.parse(date);

                // Full weekday and month names, in the default locale. The day has no leading
                // zero.
                SimpleDateFormat simpleformat = new SimpleDateFormat("EEEE, MMMM d");
                String dateConverted = simpleformat.format(tempDate);
                return dateConverted;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String getFormattedMonthYear(String date) {
        try {
            SimpleDateFormat tempFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date tempDate = tempFormat.parse(date);

            SimpleDateFormat simpleformat = new SimpleDateFormat("MMMM yyyy");
            String dateConverted = simpleformat.format(tempDate);
            return dateConverted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getFormattedTodaysDate() {
        try {
            Date date = new Date();
            // Uses the same pattern as the parsers above with UTC set, so the output can be read
            // back by getDateFromString.
            SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            simpleformat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateConverted = simpleformat.format(date);
            return dateConverted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getFormattedDateYYYMMDD(String date) {
        try {
            SimpleDateFormat tempFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date tempDate = tempFormat.parse(date);

            // Parsing and reformatting the same pattern normalises the input: the default lenient
            // parser rolls out-of-range days into the next month, and text after the date is
            // ignored.
            SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy-MM-dd");
            String dateConverted = simpleformat.format(tempDate);
            return dateConverted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getFormattedMYYYY(String date) {
        try {
            SimpleDateFormat tempFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date tempDate = tempFormat.parse(date);

            // The month has no leading zero.
            SimpleDateFormat simpleformat = new SimpleDateFormat("M/yyyy");
            String dateConverted = simpleformat.format(tempDate);
            return dateConverted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getFormattedtime(Date date) {
        try {
            // Twelve-hour clock with an AM/PM marker, in the device's default time zone.
            SimpleDateFormat simpleformat = new SimpleDateFormat("h:mm a");
            String dateConverted = simpleformat.format(date);
            return dateConverted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getFormattedMonth(String date) {
        try {
            SimpleDateFormat tempFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date tempDate = tempFormat.parse(date);

            SimpleDateFormat simpleformat = new SimpleDateFormat("MMMM");
            String dateConverted = simpleformat.format(tempDate);
            return dateConverted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Starts at the current year: with n = 3 it returns this year and the next two. n = 0 gives an
     * empty array, and a negative n throws.
     */
    public static String[] getNextNYears(int n) {
        Calendar cal = Calendar.getInstance();
        int calendarYear = cal.get(Calendar.YEAR);
        String s[] = new String[n];
        int count = 0;
        while (count < n) {
            s[count] = String.valueOf(calendarYear);
            calendarYear += 1;
            count += 1;
        }
        return s;
    }

    public static boolean isTablet(Context context) {
        // True for the large and extra-large screen-size buckets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String encodeURL(String toEncode) {
        String encodeDone = "";
        try {
            // Form encoding, so spaces become "+". Any failure returns "".
            encodeDone = URLEncoder.encode(toEncode, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodeDone;
    }

    /**
     * Gets the error message.
     *
     * @param errData the err data
     * @return the error message
     */
    public static String getErrorMessage(String errData) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject o = parser.parse(errData).getAsJsonObject();
            // Expects a JSON object with a string "message" field. A missing field, other JSON, or
            // unparseable text all end in the catch block and return "".
            return o.get("message").getAsString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getFormattedDeviceInformation() {
        String deviceInfo = "----------Device Information----------" + "\nModel: "
                + Build.MODEL + "\nManufacture: " + Build.MANUFACTURER
                + "\nBrand: " + Build.BRAND;

        return deviceInfo;
    }

    public static int getAppVersionCode(Context context) {
        int verCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // Stays 0 if the package cannot be found.
            verCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return verCode;
    }

    /**
     * Contruct a string from JSON File.
     */
    public static String loadJSONFromAsset(Context context, String jsonFileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(jsonFileName);
            // The buffer is sized from available(), and the content is decoded as UTF-8. Any
            // IOException returns null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public static String replaceHyphenByUnderscore(String string) {
        // Input that Validation.isValid rejects, including null, is returned unchanged.
        if (Validation.isValid(string))
            string = string.replace("-", "_");
        return string;
    }
    /**
     * Parses the same UTC Z-suffixed pattern as getDaysFromStartDate, but returns null on failure,
     * so callers must check the result.
     */
    public static final Date getDateFromString(String orderDate) {
        //create df object
        final SimpleDateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date orderDateFinal = null;
        //try to convert user input details to the format
        try {
            orderDateFinal = df.parse(orderDate);
        } catch (ParseException e) {
            //indicates problem with parsing
            e.printStackTrace();
        }
        return orderDateFinal;
    }

}
