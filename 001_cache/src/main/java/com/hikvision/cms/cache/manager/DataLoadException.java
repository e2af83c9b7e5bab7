/*
 * Checked exception that the store interfaces and the manager's cache operations declare, with
 * constructors taking a message, a cause, both or neither.
 */
package com.hikvision.cms.cache.manager;

public class DataLoadException extends Exception {

    private static final long serialVersionUID = 7606191958807771992L;

    public DataLoadException() {

    }

    public DataLoadException(Throwable e) {
        super(e);
    }

    public DataLoadException(String msg) {
        super(msg);
    }

    public DataLoadException(String msg, Throwable e) {
        super(msg,e);
    }
}
