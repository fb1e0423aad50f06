package com.app.griddy.data;

import com.google.gson.JsonObject;

/**
 * What ApiManager hands to its callbacks: the success flag, the status code (0 ok, 1 HTTP error,
 * 2 other failure, 3 offline), a message and the JSON body, which may be null.
 */
public class GDBaseResponse {

    private boolean success;
    private int statusCode;
    private String message;
    private JsonObject data;

    public GDBaseResponse(boolean success, int statusCode, String message, JsonObject data) {
        this.success = success;
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public boolean getSuccess() {
        return success;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public JsonObject getData() {
        return data;
    }
}
