/*
 * Callback contract whose implementers receive a timestamp string and return a boolean.
 */
package com.hikvision.swdf.ws;

public interface ITimingObserver {
    public boolean timingNotify(String timestamp);
}
