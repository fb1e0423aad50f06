/*
 * Callback interface whose one method receives a clicked item's int position.
 */
package com.app.griddy.utils;

public interface OnItemClickListener {
    void onItemClick(int pos);
}
