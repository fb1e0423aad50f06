/*
 * Result object passed to DataCallBack.update: an outcome code, a message and a payload of any
 * type. The constructors optionally add metadata or mark the payload as served from cache with the
 * date of that cache. Only code, message and data are final; the other fields stay public and
 * mutable.
 */
package com.app.griddy.data;

import java.util.Date;

public class DataUpdate {


    /**
     * Values for code: 0 success, then data, server and network errors.
     */
    public static final int OK = 0;
    public static final int ERROR_DATA = 1;
    public static final int ERROR_SERVER = 2;
    public static final int ERROR_NETWORK = 3;
    public final int code;
    public final String message;
    public final Object data;

    /**
     * False unless the cache constructor is used; lastCacheDate is then null.
     */
    public boolean fromCache = false;
    public Date lastCacheDate ;

    /**
     * Null unless the four-argument constructor supplies it.
     */
    public Object metaData;


    public DataUpdate(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public DataUpdate(int code, String message, Object data, Object meta) {
        this(code, message, data);
        this.metaData = meta;
    }

    public DataUpdate(int code, String message, Object data, boolean fromCache, Date lastCacheDate) {
        this(code, message, data);

        this.fromCache = fromCache;
        this.lastCacheDate = lastCacheDate;
    }
}
