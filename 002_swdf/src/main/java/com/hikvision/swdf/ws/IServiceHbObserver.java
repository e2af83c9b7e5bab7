/*
 * Callback contract whose implementers receive an index string and return a boolean.
 */
package com.hikvision.swdf.ws;

public interface IServiceHbObserver {
    public boolean serviceHbNotify(String xindex);
}
