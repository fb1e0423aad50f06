/*
 * Turns JSON payloads from the app's server calls into model objects, in two styles. Instance
 * methods read named fields by hand with Gson's JsonObject accessors and fill GDUser, GDCard,
 * RegisteringUser and billing response objects. Static parse…/parseAndGet… methods hand whole
 * objects or arrays to Gson reflection, using TypeToken for generic lists. Some methods catch
 * every exception and return a partly filled object or null, while others let a missing key reach
 * the caller as an exception. The two billing helpers take a BillingModel already built by
 * parseAndGetBillingModel and split its group items into energy-cost rows and top-off rows.
 */
package com.app.griddy.data;

import android.util.Log;

import com.app.griddy.data.GDBillingItem.BillingModel;
import com.app.griddy.data.GDBillingItem.GDBillingCreateResponse;
import com.app.griddy.data.GDBillingItem.GDBillingItem;
import com.app.griddy.data.GDBillingItem.GDBillingSubItem;
import com.app.griddy.data.GDBillingItem.GDTopOffsItem;
import com.app.griddy.data.GDBillingItem.Group_items;
import com.app.griddy.data.GDBillingItem.Line_items;
import com.app.griddy.data.GDInsightItem.InsightModel;
import com.app.griddy.data.GDInsightItem.MeterModel;
import com.app.griddy.model.GDCard;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.model.Saving;
import com.app.griddy.model.pojos.RegisteringUser;
import com.app.griddy.ui.home.transactions.Transaction;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.GDUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class GDParser {

    /**
     * Tag used by the catch blocks of the sign-up, member and billing-create parsers; the other
     * methods log under the literal "parser".
     */
    static String LOG_TAG = "Parser";
    /**
     * Shared instance read only by the four parseAndGet…Model/Account methods; the other static
     * methods build a fresh Gson on each call. The field is public and not final, so initGson
     * rebuilds it if it has been set to null.
     */
    public static Gson gson = new Gson();

    /**
     * Each method that reads the shared gson calls this first, so the field is non-null when read
     * unless something clears it in between.
     */
    public static void initGson() {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * Gson's get returns null for an absent key, so a response without "userID" throws
     * NullPointerException here instead of returning null.
     */
    public String parseUserID(JsonObject jObject) {
        if (jObject.isJsonNull()) {
            return null;
        }
        Log.d("parser", jObject.toString());
        return jObject.get("userID").getAsString();
    }

    /**
     * Every key read here, including the nested "address" object and its five fields, must be
     * present, because an absent key yields null and the following getAs… call throws. Keys are
     * case-sensitive, so the id must arrive as "CardID".
     */
    public GDCard parseCard(JsonObject jObject) {
        if (jObject.isJsonNull()) {
            return null;
        }
        Log.d("parser", jObject.toString());
        GDCard card = new GDCard();
        card.cardID = jObject.get("CardID").getAsString();
        card.cardType = jObject.get("cardType").getAsString();
        card.lastFour = jObject.get("lastFour").getAsString();
        card.expirationMonth = jObject.get("expirationMonth").getAsString();
        card.expirationYear = jObject.get("expirationYear").getAsString();
        card.isDefault = jObject.get("default").getAsBoolean();
        card.setAccountHoldersName(jObject.get("name").getAsString());
        // The address setters act on whatever card.getAddress() returns, so that call must already
        // hold an address object.
        JsonObject address = jObject.get("address").getAsJsonObject();
        card.getAddress().setLineOne(address.get("lineOne").getAsString());
        card.getAddress().setLineTwo(address.get("lineTwo").getAsString());
        card.getAddress().setCity(address.get("city").getAsString());
        card.getAddress().setState(address.get("state").getAsString());
        card.getAddress().setPostalCode(address.get("postalCode").getAsString());
        return card;
    }

    /**
     * Keeps the array order; parseCard catches nothing, so one malformed card aborts the whole
     * list with an exception.
     */
    public ArrayList<GDCard> parseCardList(JsonArray jArray) {
        ArrayList<GDCard> cards = new ArrayList<>();
        for (JsonElement jsonElement : jArray) {
            cards.add(parseCard(jsonElement.getAsJsonObject()));
        }
        return cards;
    }

    /**
     * All four keys are required; a missing one throws before the user is returned.
     */
    public GDUser parseUser(JsonObject jObject) {
        if (jObject.isJsonNull()) {
            return null;
        }
        Log.d("parser", jObject.toString());
        GDUser gdUser = new GDUser();

        gdUser.userId = jObject.get("userID").getAsString();
        gdUser.phoneNumber = jObject.get("phone").getAsString();
        gdUser.emailAddress = jObject.get("email").getAsString();
        gdUser.setGgStatus(jObject.get("gg_status").getAsString());

        return gdUser;

    }

    /**
     * Callers read the result by position: index 0 is the access token and index 1 the refresh
     * token.
     */
    public String[] parseTokens(JsonObject jObject) {

        if (jObject.isJsonNull()) {
            return null;
        }

        String[] tokens = new String[2];

        tokens[0] = jObject.get("access_token").getAsString();
        tokens[1] = jObject.get("refresh_token").getAsString();
        return tokens;
    }


    /**
     * Updates the caller's object in place and returns the same reference; a null registeringUser
     * is returned unchanged. Each key is optional, and if one holds a non-string value such as an
     * array, getAsString throws, the exception is logged, and the object keeps whatever was set
     * before it.
     */
    public RegisteringUser parseRegisteringUserFromSignUpCall(RegisteringUser registeringUser, JsonObject jsonObject) {
        try {
            if (jsonObject.isJsonNull() || registeringUser == null) return registeringUser;
            if (jsonObject.get("userID") != null)
                registeringUser.setUserId(jsonObject.get("userID").getAsString());
            if (jsonObject.get("gg_status") != null)
                registeringUser.setGgStatus(jsonObject.get("gg_status").getAsString());
        } catch (Exception exp) {
            exp.printStackTrace();
            Log.e(LOG_TAG, "parseUsersFromUserSignUpCall(), exception msg: " + exp.getMessage());
        }
        return registeringUser;
    }

    /**
     * Builds a new GDUser holding only userId and ggStatus; all other fields stay at GDUser's
     * defaults.
     */
    public GDUser parseUsersFromUserSignUpCall(JsonObject jsonObject) {

        GDUser gdUser = null;

        try {
            if (jsonObject.isJsonNull()) return gdUser;
            gdUser = new GDUser();

            if (jsonObject.get("userID") != null)
                gdUser.setUserId(jsonObject.get("userID").getAsString());
            if (jsonObject.get("gg_status") != null)
                gdUser.setGgStatus(jsonObject.get("gg_status").getAsString());


        } catch (Exception exp) {
            exp.printStackTrace();
            Log.e(LOG_TAG, "parseUsersFromUserSignUpCall(), exception msg: " + exp.getMessage());
        }

        return gdUser;

    }



    /**
     * Top-level keys are optional (get(...) != null), but inside "address" the "city" and
     * "postal_code" keys are read without a check.
     */
    public GDUser parseMemberCreateResponse(JsonObject jsonObject) {
        if (jsonObject.isJsonNull()) {
            return null;
        }
        GDUser gdUser = new GDUser();
        try {


            // The address is parsed first, and one try block covers the whole body. A missing city
            // or postal_code therefore throws and skips every top-level field below, returning a
            // GDUser with no name, ids or notification flags. A non-object "address" value makes
            // getAsJsonObject throw ClassCastException, with the same result.
            JsonObject jsonEmailObj = jsonObject.getAsJsonObject("address");
            if (jsonEmailObj != null) {
                gdUser.getAddress().setCity(jsonEmailObj.get("city").getAsString());
                // An empty postal code leaves the address's postal code unset instead of storing
                // "".
                if (!"".equals(jsonEmailObj.get("postal_code").getAsString()))
                    gdUser.getAddress().setPostalCode(jsonEmailObj.get("postal_code").getAsString());
                if (jsonEmailObj.get("state") != null)
                    gdUser.getAddress().setState(jsonEmailObj.get("state").getAsString());
                if (jsonEmailObj.get("street_address") != null)
                    gdUser.getAddress().setLineOne(jsonEmailObj.get("street_address").getAsString());
            }


            if (jsonObject.get("birthday") != null)
                gdUser.setDateOfBirth(jsonObject.get("birthday").getAsString());

            if (jsonObject.get("est_top_off_date") != null)
                gdUser.setEstTopOffDate(jsonObject.get("est_top_off_date").getAsString());

            if (jsonObject.get("first_name") != null)
                gdUser.setFirstName(jsonObject.get("first_name").getAsString());

            if (jsonObject.get("last_name") != null)
                gdUser.setLastName(jsonObject.get("last_name").getAsString());

            if (jsonObject.get("memberID") != null)
                gdUser.setMemberId(jsonObject.get("memberID").getAsString());

            if (jsonObject.get("profile_pic_url") != null)
                gdUser.setProfilePicUrl(AUtils.removeSpaces(jsonObject.get("profile_pic_url").getAsString()));

            if (jsonObject.get("recharge_dollars") != null)
                gdUser.setRechargeDollars(jsonObject.get("recharge_dollars").getAsString());

            if (jsonObject.get("userID") != null)
                gdUser.setUserId(jsonObject.get("userID").getAsString());

            if (jsonObject.get("created_date") != null)
                gdUser.setCreatedDate(jsonObject.get("created_date").getAsString());

            // A key whose value is JSON null returns JsonNull, not Java null, so it passes this
            // check, and getAsBoolean then throws. The exception is caught and the remaining
            // fields are skipped.
            if (jsonObject.get("notify_price_alert") != null)
                gdUser.setPriceAlertNotification(jsonObject.get("notify_price_alert").getAsBoolean());

            if (jsonObject.get("notify_refill") != null)
                gdUser.setRefillNotification(jsonObject.get("notify_refill").getAsBoolean());



            if(jsonObject.get("memberID") != null)
                gdUser.setMemberId(jsonObject.get("memberID").getAsString());

        } catch (Exception exp) {
            Log.d(LOG_TAG, exp.toString());
        }

        return gdUser;
    }

    /**
     * Re-serializes the array and lets Gson rebuild it; the anonymous TypeToken subclass keeps the
     * element type, so the list holds Transaction objects rather than generic maps.
     */
    public static ArrayList<Transaction> parseTransactionsResponse(JsonArray jsonArray) {
        Gson gson = new Gson();
        return gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Transaction>>() {
        }.getType());
    }


    /**
     * Expects the array under "Members", with a capital M; if the key is absent, getAsJsonArray
     * returns null and toString throws.
     */
    public static ArrayList<Member> parseGetAllMembersResponse(JsonObject jsonObject){
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.getAsJsonArray("Members").toString(), new TypeToken<ArrayList<Member>>() {
        }.getType());
    }

    /**
     * Reads the per-month entries from the "monthly" array; parseAndGetSavingsTotal reads the
     * summary from "totals" in the same response.
     */
    public static ArrayList<Saving> parseAndGetSavingsMonthly(JsonObject jsonObject){
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.getAsJsonArray("monthly").toString(), new TypeToken<ArrayList<Saving>>() {
        }.getType());
    }

    public static Saving parseAndGetSavingsTotal(JsonObject jsonObject){
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.getAsJsonObject("totals").toString(), Saving.class);
    }

    /**
     * Maps the entire object, not a nested key, onto Member.
     */
    public static Member parseAndGetGuestMember(JsonObject jsonObject){
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.getAsJsonObject().toString(), Member.class);
    }

    /**
     * Reads one page of deposits; getDepositsHasNext and getDepositsPage read the paging fields of
     * the same response.
     */
    public static ArrayList<Transaction> getDeposits(JsonObject jsonObject){
        return (new Gson()).fromJson(jsonObject.getAsJsonArray("deposits").toString(),
                new TypeToken<ArrayList<Transaction>>(){}.getType());
    }

    /**
     * Any parse failure, such as a field of the wrong JSON type, prints the stack trace and
     * returns null, so callers must check for null before calling getCostOfEnergy or getTopOffs.
     */
    public static BillingModel parseAndGetBillingModel(JsonObject jsonObject){
        try{
            initGson();
            return gson.fromJson(jsonObject.getAsJsonObject().toString(), BillingModel.class);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same null-on-failure contract as parseAndGetBillingModel, applied to BillingAccount.
     */
    public static BillingAccount parseAndGetBillingAccount(JsonObject jsonObject){
        try{
            initGson();
            return gson.fromJson(jsonObject.getAsJsonObject().toString(), BillingAccount.class);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same null-on-failure contract, applied to the meter payload.
     */
    public static MeterModel parseAndGetMeterModel(JsonObject jsonObject){
        try{
            initGson();
            return gson.fromJson(jsonObject.getAsJsonObject().toString(), MeterModel.class);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same null-on-failure contract, applied to the insight payload.
     */
    public static InsightModel parseAndGetInsightModel(JsonObject jsonObject){
        try{
            initGson();
            return gson.fromJson(jsonObject.getAsJsonObject().toString(), InsightModel.class);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Paging flag read alongside getDeposits; a missing "has_next" throws NullPointerException.
     */
    public static boolean getDepositsHasNext(JsonObject jsonObject){
        return jsonObject.get("has_next").getAsBoolean();
    }

    public static int getDepositsPage(JsonObject jsonObject){
        return jsonObject.get("page").getAsInt();
    }

    /**
     * Required key; a missing "hide_savings" throws instead of defaulting to false.
     */
    public static boolean getHideSavingsFlag(JsonObject jsonObject){
        return jsonObject.get("hide_savings").getAsBoolean();
    }

    /**
     * Walks two levels, residential then savings, and returns the value as a string, so a numeric
     * value such as 12.5 comes back as "12.5".
     */
    public static String parseAndGetResTotalSavings(JsonObject jsonObject){
        return jsonObject.getAsJsonObject("residential").get("savings").getAsString();
    }

    /**
     * Uses the same field mapping and failure behaviour as parseMemberCreateResponse: address
     * first, then optional top-level keys, with any exception ending the parse early.
     */
    public GDUser parseMemberUpdateResponse(JsonObject jsonObject) {
        if (jsonObject.isJsonNull()) {
            return null;
        }
        GDUser gdUser = new GDUser();
        try {


            JsonObject jsonEmailObj = jsonObject.getAsJsonObject("address");
            if (jsonEmailObj != null) {
                gdUser.getAddress().setCity(jsonEmailObj.get("city").getAsString());
                if (!"".equals(jsonEmailObj.get("postal_code").getAsString()))
                    gdUser.getAddress().setPostalCode(jsonEmailObj.get("postal_code").getAsString());
                if (jsonEmailObj.get("state") != null)
                    gdUser.getAddress().setState(jsonEmailObj.get("state").getAsString());
                if (jsonEmailObj.get("street_address") != null)
                    gdUser.getAddress().setLineOne(jsonEmailObj.get("street_address").getAsString());
            }


            if (jsonObject.get("birthday") != null)
                gdUser.setDateOfBirth(jsonObject.get("birthday").getAsString());

            if (jsonObject.get("est_top_off_date") != null)
                gdUser.setEstTopOffDate(jsonObject.get("est_top_off_date").getAsString());

            if (jsonObject.get("first_name") != null)
                gdUser.setFirstName(jsonObject.get("first_name").getAsString());

            if (jsonObject.get("last_name") != null)
                gdUser.setLastName(jsonObject.get("last_name").getAsString());

            if (jsonObject.get("memberID") != null)
                gdUser.setMemberId(jsonObject.get("memberID").getAsString());

            if (jsonObject.get("profile_pic_url") != null)
                gdUser.setProfilePicUrl(AUtils.removeSpaces(jsonObject.get("profile_pic_url").getAsString()));

            if (jsonObject.get("recharge_dollars") != null)
                gdUser.setRechargeDollars(jsonObject.get("recharge_dollars").getAsString());

            if (jsonObject.get("userID") != null)
                gdUser.setUserId(jsonObject.get("userID").getAsString());

            if (jsonObject.get("created_date") != null)
                gdUser.setCreatedDate(jsonObject.get("created_date").getAsString());

            if (jsonObject.get("notify_price_alert") != null)
                gdUser.setPriceAlertNotification(jsonObject.get("notify_price_alert").getAsBoolean());

            if (jsonObject.get("notify_refill") != null)
                gdUser.setRefillNotification(jsonObject.get("notify_refill").getAsBoolean());

        } catch (Exception exp) {
            Log.d(LOG_TAG, exp.toString());
        }

        return gdUser;
    }

    /**
     * Guards against Java null rather than JSON null, and requires all four keys; a missing one
     * throws NullPointerException, which is not caught here.
     */
    public GDBillingAddFundResponse parseAddFundResponse(JsonObject jsonObject){
        GDBillingAddFundResponse addFundsResponse = null;
        if (jsonObject != null) {
            addFundsResponse = new GDBillingAddFundResponse();
            addFundsResponse.setMemberID(jsonObject.get("memberID").getAsString());
            addFundsResponse.setAccountBalance(jsonObject.get("account_balance").getAsString());
            addFundsResponse.setInitialPayment(jsonObject.get("initial_payment").getAsBoolean());
            addFundsResponse.setAccountPendingBalance(jsonObject.get("account_pending_balance").getAsString());
        }
        return addFundsResponse;
    }

    /**
     * The input is logged before the null check; String.valueOf turns a null argument into "null".
     * Returns "" when there is no input, no postal-code component, or no components to scan.
     */
    public String parseZipCode(JsonObject jObject) {
        Log.d("parser", String.valueOf(jObject));
        if (null == jObject || jObject.isJsonNull()) {
            return "";
        }
        JsonArray address_components = jObject.getAsJsonArray("address_components");
        if (address_components.isJsonNull())
            return "";
        // Scans components in order and returns the long_name of the first one whose "types" array
        // lists "postal_code".
        for (int j = 0; j < address_components.size(); j++) {
            JsonObject component = address_components.get(j).getAsJsonObject();
            JsonArray type = component.getAsJsonArray("types");
            // JsonArray.contains compares by JSON equality, so only an exact "postal_code" string
            // entry matches.
            if (type.contains(new JsonPrimitive("postal_code"))) {
                return component.get("long_name").getAsString();
            }
        }
        return "";

    }

    /**
     * Each non-adjustment group becomes one GDBillingItem carrying its parsed total. A group is
     * added only if it has at least one line item, and after filtering its sub-item list can still
     * be empty.
     */
    public ArrayList<GDBillingItem> getCostOfEnergy(BillingModel billingModel) {
        ArrayList<GDBillingItem> list = new ArrayList<>();
        if (billingModel.getGroup_items() == null || billingModel.getGroup_items().isEmpty()) {
            return list;
        }
        for (Group_items group_items : billingModel.getGroup_items()) {
            // The group amount is parsed before the adjustments check, so a non-numeric
            // amount_dollars throws NumberFormatException for any group, adjustments included.
            GDBillingItem billingItem = new GDBillingItem(
                    group_items.getName(),
                    group_items.getType(),
                    group_items.getDescription(),
                    Float.parseFloat(group_items.getAmount_dollars()));
            ArrayList<GDBillingSubItem> subItems = new ArrayList<>();
            // Adjustments are shown as top-offs, not as energy cost
            if (group_items.getName().toLowerCase().equals("adjustments")) {
                continue;
            }
            if (null != group_items.getLine_items() && !group_items.getLine_items().isEmpty()) {
                for (Line_items item : group_items.getLine_items()) {
                    // A line item is kept only when it has an item type and a non-zero amount: it
                    // is dropped if AUtils formats it as "0.00" or if its string is exactly
                    // "-0.00". For example, "12.50" becomes a sub-item of 12.5, and "-0.00" is
                    // dropped by the second test.
                    if (item.getItem_type() != null && !AUtils.formatToTwoDecimalPoint(Float.valueOf(item.getAmount_dollars())).equals("0.00") && !item.getAmount_dollars().equals("-0.00"))
                        subItems.add(new GDBillingSubItem(item.getName(), Float.parseFloat(item.getAmount_dollars()), true));

                }
                billingItem.setSubItems(subItems);
                list.add(billingItem);
            }
        }
        return list;
    }

   /**
    * Matches the group name exactly and case-sensitively, while getCostOfEnergy lower-cases it
    * before comparing. Each line item with a non-null type becomes a GDTopOffsItem whose amount
    * stays the original string and whose date and time are both derived from the line item's date
    * through GDUtils.
    */
   public ArrayList<GDTopOffsItem> getTopOffs(BillingModel billingModel){
        ArrayList<GDTopOffsItem> gdTopOffsItem = new ArrayList<>();
       if (billingModel.getGroup_items() == null || billingModel.getGroup_items().isEmpty()){
           return gdTopOffsItem;
       }
       // Only the first "adjustments" group is read
       for(Group_items group_items : billingModel.getGroup_items()){
           if(!group_items.getName().equals("adjustments")){
           continue;
           }
           if(null != group_items.getLine_items() && !group_items.getLine_items().isEmpty()){
               for(Line_items line_items : group_items.getLine_items()){
                   if(line_items.getItem_type() != null){
                       GDTopOffsItem gdTopOffsItemTemp = new GDTopOffsItem();
                       gdTopOffsItemTemp.setAmountDollers(line_items.getAmount_dollars());
                       gdTopOffsItemTemp.setDate(GDUtils.getTopOffsDate(line_items.getDate()));
                       gdTopOffsItemTemp.setDescription(line_items.getSub_discription());
                       gdTopOffsItemTemp.setName(line_items.getName());
                       gdTopOffsItemTemp.setTime(GDUtils.getTimeFromDate(line_items.getDate()));
                       gdTopOffsItem.add(gdTopOffsItemTemp);
                   }
               }
           }
           break;

       }
       return gdTopOffsItem;
   }
    /**
     * Requires a "success" key; its absence throws rather than returning false.
     */
    public boolean parselogOut(JsonObject jObject){
        return jObject.get("success").getAsBoolean();
    }

    /**
     * Returns false when "result" is absent; when it is present, "result" must contain
     * "isSuccess", or the call throws.
     */
    public boolean parseEnrollment(JsonObject jObject) {
        if (jObject.isJsonNull()) {
            return false;
        }
        Log.d("parser", jObject.toString());
        if (jObject.has("result")) {
            return jObject.getAsJsonObject("result").get("isSuccess").getAsBoolean();
        } else {
            return false;
        }
    }
    /**
     * Uses has() for each key. A key present with a JSON null value passes has(), but
     * getAsJsonPrimitive then throws ClassCastException, which is caught, and the object is
     * returned with only the fields set before it. A null jObject throws inside the try, which is
     * caught, so null is returned.
     */
    public GDBillingCreateResponse parseBillingCreateResponse(JsonObject jObject){
        GDBillingCreateResponse billingCreateResponse = null;

        try{
            if (!jObject.isJsonNull()) {
                Log.d("parser", jObject.toString());
                billingCreateResponse = new GDBillingCreateResponse();
                if (jObject.has("memberID")) {
                    billingCreateResponse.setMemberID(jObject.getAsJsonPrimitive("memberID").getAsString());
                }
                if (jObject.has("account_balance")) {
                    billingCreateResponse.setAccount_balance(jObject.getAsJsonPrimitive("account_balance").getAsString());
                }
                if (jObject.has("account_pending_balance")) {
                    billingCreateResponse.setAccount_pending_balance(jObject.getAsJsonPrimitive("account_pending_balance").getAsString());
                }
                if (jObject.has("est_top_off_date")) {
                    billingCreateResponse.setEst_top_off_date(jObject.getAsJsonPrimitive("est_top_off_date").getAsString());
                }
            }

        }
        catch (Exception exp){
            exp.printStackTrace();
            Log.e(LOG_TAG, "parseBillingCreateResponse()");
        }
        return billingCreateResponse;
    }
}
