/*
 * Wraps one HTTP response as a success flag, the status code, the raw response text and a parsed
 * MeterModel. Callers build it with either constructor and fill the rest through setters. Nothing
 * here checks that the flag agrees with the status code.
 */
package com.app.griddy.data.GDBillingItem;

import com.app.griddy.data.GDInsightItem.MeterModel;

public class GdMeterResponse {

    /**
     * Until a setter runs, the response reads as unsuccessful with status 0. The two-argument
     * constructor also leaves httpStatusCode at 0 and httpResponseRawData at null.
     */
    private boolean successfulHttpResponse = false;
    private int httpStatusCode = 0;
    private String httpResponseRawData;
    private MeterModel meterModel;

    public GdMeterResponse() {
    }

    public GdMeterResponse(boolean successfulHttpResponse, MeterModel meterModel) {
        this.successfulHttpResponse = successfulHttpResponse;
        this.meterModel = meterModel;
    }

    public MeterModel getMeterModel() {
        return meterModel;
    }

    public void setMeterModel(MeterModel meterModel) {
        this.meterModel = meterModel;
    }

    public String getHttpResponseRawData() {
        return httpResponseRawData;
    }

    public void setHttpResponseRawData(String httpResponseRawData) {
        this.httpResponseRawData = httpResponseRawData;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public boolean isSuccessfulHttpResponse() {
        return successfulHttpResponse;
    }

    public void setSuccessfulHttpResponse(boolean successfulHttpResponse) {
        this.successfulHttpResponse = successfulHttpResponse;
    }

    @Override
    public String toString() {
        // Prints the raw response text in full and relies on MeterModel's own toString; a null raw
        // text or model prints as "null".
        return "GdMeterResponse{" +
                "successfulHttpResponse=" + successfulHttpResponse +
                ", httpStatusCode=" + httpStatusCode +
                ", httpResponseRawData='" + httpResponseRawData + '\'' +
                ", meterModel=" + meterModel +
                '}';
    }

    public enum GdMeterResponseStates {
        GET_METER_SUCCESS(200),
        GET_METER_OTHER_ERROR(4);

        private int value;
        GdMeterResponseStates(int value) {
            this.value = value;
        }
    }
}
