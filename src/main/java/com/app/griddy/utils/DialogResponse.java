/*
 * Callback interface with one method that receives a String on selection.
 */
package com.app.griddy.utils;

public interface DialogResponse {
    void onSelection(String text);
}
