package com.hikvision.swdf.core.notify.cleaner;

/**
 * notify data clean interface define
 */
public interface INotifyDataCleaner {

    void clean();


}
