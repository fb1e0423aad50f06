/*
 * Callback through which a data load hands back its result as a DataUpdate.
 */
package com.app.griddy.data;

public interface DataCallBack {
    void update(DataUpdate dataUpdate);
}
