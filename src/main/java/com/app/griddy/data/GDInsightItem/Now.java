/*
 * Holds one price entry with the same price keys as Forecast but without its display fields,
 * filled by Gson through the key in each @SerializedName. Every field is a String, so a missing
 * key leaves null and any numeric or date parsing falls to the caller. The accessors only get and
 * set fields.
 */
package com.app.griddy.data.GDInsightItem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Now  {

    /**
     * Named localTZDate but bound to "date_local_tz", the same key Forecast stores in
     * date_local_tz; the field can be renamed safely, but the annotation string must stay.
     */
    @SerializedName("date_local_tz")
    @Expose
    private String localTZDate;

    public String getLocalTZDate() {
        return localTZDate;
    }

    public void setLocalTZDate(String localTZDate) {
        this.localTZDate = localTZDate;
    }

    /**
     * Gson binds by field and annotation, not by declaration order, so fields declared between the
     * methods are parsed like the rest.
     */
    @SerializedName("hour_num")
    @Expose
    private String hourNum;


    public String getHourNum() {
        return hourNum;
    }

    public void setHourNum(String hourNum) {
        this.hourNum = hourNum;
    }



    /**
     * "date" and "date_local_tz" are read as two independent strings; nothing here derives one
     * from the other or checks that they agree.
     */
    @SerializedName("date")
    @Expose
    private String date;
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
    /**
     * Kept as text, so compare scores only after parsing: as strings, "10" sorts before "9".
     */
    @SerializedName("value_score")
    @Expose
    private String valueScore;
    @SerializedName("diff_mean_ckwh")
    @Expose
    private String diffMeanCkwh;
    @SerializedName("high_ckwh")
    @Expose
    private String highCkwh;
    @SerializedName("low_ckwh")
    @Expose
    private String lowCkwh;
    /**
     * Stored with high_ckwh and low_ckwh exactly as received; nothing ties them to price_ckwh or
     * checks that low is at most high.
     */
    @SerializedName("std_dev_ckwh")
    @Expose
    private String stdDevCkwh;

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
