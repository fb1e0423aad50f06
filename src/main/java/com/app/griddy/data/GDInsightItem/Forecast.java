/*
 * Holds one entry of a price insight response as Gson fills it. Each field is bound to a JSON key
 * by @SerializedName, so a field can be renamed freely, but the annotation string must match the
 * payload. Every value, including prices, hour number and scores, is kept as a String. Parsing
 * into numbers or dates is left to whoever reads it, and a key missing from the payload leaves its
 * field null. The getters and setters only read and write the fields, with no checks or
 * conversion.
 */
package com.app.griddy.data.GDInsightItem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Forecast {
    @SerializedName("date")
    @Expose
    private String date;
    /**
     * mean_price_ckwh, price_ckwh and diff_mean_ckwh arrive as three separate values, and nothing
     * in this class computes the difference from the other two, so they disagree whenever the
     * payload does.
     */
    @SerializedName("mean_price_ckwh")
    @Expose
    private String meanPriceCkwh;
    @SerializedName("settlement_point")
    @Expose
    private String settlementPoint;
    @SerializedName("price_ckwh")
    @Expose
    private String priceCkwh;
    @SerializedName("price_type")
    @Expose
    private String priceType;
    @SerializedName("value_score")
    @Expose
    private String valueScore;
    /**
     * Hour kept as text, so a caller doing arithmetic must parse it, and Integer.parseInt throws
     * on the null left here when "hour_num" is absent.
     */
    @SerializedName("hour_num")
    @Expose
    private String hourNum;
    /**
     * Unlike most fields here, the Java name keeps the JSON key's underscores, so its accessors
     * are getDate_local_tz and setDate_local_tz rather than camel case.
     */
    @SerializedName("date_local_tz")
    @Expose
    private String date_local_tz;
    @SerializedName("diff_mean_ckwh")
    @Expose
    private String diffMeanCkwh;
    @SerializedName("price_displaying")
    @Expose
    private String price_displaying;
    /**
     * The JSON key is "price_displaying_sign", while the field and its accessors use the shorter
     * price_display_sign, so searching the code for the key's name will not find these accessors.
     */
    @SerializedName("price_displaying_sign")
    @Expose
    private String price_display_sign;
    /**
     * High, low and standard deviation are stored exactly as received, with no check that low is
     * at most high or that price_ckwh falls between them.
     */
    @SerializedName("high_ckwh")
    @Expose
    private String highCkwh;
    @SerializedName("low_ckwh")
    @Expose
    private String lowCkwh;
    @SerializedName("std_dev_ckwh")
    @Expose
    private String stdDevCkwh;

    public String getPrice_displaying() {
        return price_displaying;
    }

    public void setPrice_displaying(String price_displaying) {
        this.price_displaying = price_displaying;
    }

    public String getPrice_display_sign() {
        return price_display_sign;
    }

    public void setPrice_display_sign(String price_display_sign) {
        this.price_display_sign = price_display_sign;
    }

    public String getDate_local_tz() {
        return date_local_tz;
    }

    public void setDate_local_tz(String date_local_tz) {
        this.date_local_tz = date_local_tz;
    }

    public String getHourNum() {
        return hourNum;
    }

    public void setHourNum(String hourNum) {
        this.hourNum = hourNum;
    }

    /**
     *
     * @return
     * The date
     */
    public String getDate() {
        return date;
    }

    /**
     *
     * @param date
     * The date
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     *
     * @return
     * The settlementPoint
     */
    public String getSettlementPoint() {
        return settlementPoint;
    }

    /**
     *
     * @param settlementPoint
     * The settlement_point
     */
    public void setSettlementPoint(String settlementPoint) {
        this.settlementPoint = settlementPoint;
    }

    /**
     *
     * @return
     * The priceType
     */
    public String getPriceType() {
        return priceType;
    }

    /**
     *
     * @param priceType
     * The price_type
     */
    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    /**
     *
     * @return
     * The priceCkwh
     */
    public String getPriceCkwh() {
        return priceCkwh;
    }

    /**
     *
     * @param priceCkwh
     * The price_ckwh
     */
    public void setPriceCkwh(String priceCkwh) {
        this.priceCkwh = priceCkwh;
    }

    /**
     *
     * @return
     * The valueScore
     */
    public String getValueScore() {
        return valueScore;
    }

    /**
     *
     * @param valueScore
     * The value_score
     */
    public void setValueScore(String valueScore) {
        this.valueScore = valueScore;
    }

    /**
     *
     * @return
     * The meanPriceCkwh
     */
    public String getMeanPriceCkwh() {
        return meanPriceCkwh;
    }

    /**
     *
     * @param meanPriceCkwh
     * The mean_price_ckwh
     */
    public void setMeanPriceCkwh(String meanPriceCkwh) {
        this.meanPriceCkwh = meanPriceCkwh;
    }

    /**
     *
     * @return
     * The diffMeanCkwh
     */
    public String getDiffMeanCkwh() {
        return diffMeanCkwh;
    }

    /**
     *
     * @param diffMeanCkwh
     * The diff_mean_ckwh
     */
    public void setDiffMeanCkwh(String diffMeanCkwh) {
        this.diffMeanCkwh = diffMeanCkwh;
    }

    /**
     *
     * @return
     * The highCkwh
     */
    public String getHighCkwh() {
        return highCkwh;
    }

    /**
     *
     * @param highCkwh
     * The high_ckwh
     */
    public void setHighCkwh(String highCkwh) {
        this.highCkwh = highCkwh;
    }

    /**
     *
     * @return
     * The lowCkwh
     */
    public String getLowCkwh() {
        return lowCkwh;
    }

    /**
     *
     * @param lowCkwh
     * The low_ckwh
     */
    public void setLowCkwh(String lowCkwh) {
        this.lowCkwh = lowCkwh;
    }

    /**
     *
     * @return
     * The stdDevCkwh
     */
    public String getStdDevCkwh() {
        return stdDevCkwh;
    }

    /**
     *
     * @param stdDevCkwh
     * The std_dev_ckwh
     */
    public void setStdDevCkwh(String stdDevCkwh) {
        this.stdDevCkwh = stdDevCkwh;
    }

}
