/*
 * Callback for a click on a view inside an item, with that item's model.
 */
package com.app.griddy.ui.shared;

import android.view.View;

public interface OnItemViewClickListener<T>{

    void onItemViewClick(View view, T model);
}
