/*
 * Holds the outcome of a user-related HTTP call: a success flag, the status code, the raw response
 * body and the parsed GDUser, all mutable through setters.
 */
package com.app.griddy.data;

import com.app.griddy.model.GDUser;

public class GDUserResponse {

    /**
     * Stays false until a constructor or setter marks the call successful.
     */
    private boolean successfulHttpResponse = false;

    private int httpStatusCode = 0;

    private String httpResponseRawData;

    private GDUser gdUser = null;

    /**
     * Each constant stores a code (200 or 4) in a private field that has no accessor.
     */
    public static enum GDUserResponseStates {

        USER_SUCCESS(200), USER_OTHER_ERROR(4);

        private int value = 0;

        GDUserResponseStates(int value) {
            this.value = value;
        }

    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public GDUserResponse() {

    }

    /**
     * Leaves httpStatusCode at 0 and httpResponseRawData null until their setters run.
     */
    public GDUserResponse(boolean successfulHttpResponse, GDUser gdUser) {
        this.successfulHttpResponse = successfulHttpResponse;
        this.gdUser = gdUser;
    }

    public String getHttpResponseRawData() {
        return httpResponseRawData;
    }

    public GDUser getGdUser() {
        return gdUser;
    }

    public void setGdUser(GDUser gdUser) {
        this.gdUser = gdUser;
    }

    public void setHttpResponseRawData(String httpResponseRawData) {
        this.httpResponseRawData = httpResponseRawData;
    }

    public boolean isSuccessfulHttpResponse() {
        return successfulHttpResponse;
    }

    public void setSuccessfulHttpResponse(boolean successfulHttpResponse) {
        this.successfulHttpResponse = successfulHttpResponse;
    }
    /**
     * Prints the raw body text in full alongside the GDUser's own toString.
     */
    @Override
    public String toString() {
        return "GDUserResponse{" +
                "successfulHttpResponse=" + successfulHttpResponse +
                ", httpStatusCode=" + httpStatusCode +
                ", httpResponseRawData='" + httpResponseRawData + '\'' +
                ", gdUser=" + gdUser +
                '}';
    }

}
