/*
 * Holds the outcome of a push registration HTTP call: a success flag, the status code and the raw
 * response body, each filled in through its setter by the caller. Until set, the flag is false,
 * the code is 0 and the body is null.
 */
package com.app.griddy.data.GDMeterLookup;

public class GDPushRegisterationResponse {
    private boolean successfulHttpResponse = false;
    private int httpStatusCode = 0;
    private String httpResponseRawData;

    public GDPushRegisterationResponse() {
    }

    /**
     * Sets only the success flag; the status code stays 0 and the raw data stays null until their
     * setters run.
     */
    public GDPushRegisterationResponse(boolean successfulHttpResponse) {
        this.successfulHttpResponse = successfulHttpResponse;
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

    public enum GDPushRegisterationResponseStates {
        PUSH_REGISTERATION_SUCCESS(200),
        PUSH_REGISTERATION_OTHER_ERROR(4);
        private int value;

        GDPushRegisterationResponseStates(int value) {
            this.value = value;
        }
    }

    @Override
    public String toString() {
        // The raw data is wrapped in quotes, so an unset body prints as 'null'.
        return "GDPushRegisterationResponse{" +
                "successfulHttpResponse=" + successfulHttpResponse +
                ", httpStatusCode=" + httpStatusCode +
                ", httpResponseRawData='" + httpResponseRawData + '\'' +
                '}';
    }
}
