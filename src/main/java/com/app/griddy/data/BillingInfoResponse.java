/*
 * Carries the outcome of a billing-info request: the raw response body, the parsed InsightModel,
 * the HTTP status code and a success flag. A fresh instance reports failure with status 0 until
 * its setters are called. The two-argument constructor fills only the flag and the model.
 */
package com.app.griddy.data;

import com.app.griddy.data.GDInsightItem.InsightModel;

public class BillingInfoResponse {

    private String httpResponseRawData;

    private InsightModel insightModel;

    /**
     * Zero means no status has been recorded yet, since a real HTTP status is never 0.
     */
    private int httpStatusCode = 0;

    private boolean successfulHttpResponse = false;

    public enum BillingInfoResponseStates {

        BILLING_INFO_SUCCESS(200),
        BILLING_INFO_OTHER_ERROR(4);

        private int value;

        private BillingInfoResponseStates(int val) {
            value = val;
        }
    }

    public BillingInfoResponse() {}

    /**
     * Leaves the raw data null and the status code at 0, so callers using this form must not rely
     * on those two fields.
     */
    public BillingInfoResponse(boolean isSuccessful, InsightModel model) {
        this.successfulHttpResponse = isSuccessful;
        this.insightModel = model;
    }

    public String getHttpResponseRawData() {
        return httpResponseRawData;
    }

    public void setHttpResponseRawData(String httpResponseRawData) {
        this.httpResponseRawData = httpResponseRawData;
    }

    public InsightModel getInsightModel() {
        return this.insightModel;
    }

    public void setInsightModel(InsightModel insightModel) {
        this.insightModel = insightModel;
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
}
