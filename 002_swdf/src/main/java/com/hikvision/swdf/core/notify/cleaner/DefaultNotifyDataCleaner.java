/*
 * Deletes stored notify data older than an expiry taken from the "clean.expire" key of the
 * "notify-config" section, falling back to 7 when that value fails the numeric check or the lookup
 * throws. The persistence service comes from the setter or, failing that, from a ServiceLocator
 * lookup on first use.
 */
package com.hikvision.swdf.core.notify.cleaner;

import com.hikvision.swdf.core.ServiceLocator;
import com.hikvision.swdf.core.notify.INotifyPersistence;
import com.ivms6.core.util.StringUtils;
import com.ivms6.core.util.cm.ConfigManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultNotifyDataCleaner implements INotifyDataCleaner {

    private static Logger log = LoggerFactory.getLogger(DefaultNotifyDataCleaner.class);

    private INotifyPersistence notifyPersistence;

    private int default_expire = 7;

    @Override
    public void clean() {
        int expire = default_expire;
        try {
            //get clean expire defined in config manager
            String expireStr = ConfigManager.getConfiguration("notify-config", "clean.expire");
            if (StringUtils.isNumeric(expireStr)){
                // If parseInt throws, for example on a digit string too long for an int, the catch
                // runs before expire is assigned, so it stays at 7.
                expire = Integer.parseInt(expireStr);
            }
        }catch (Exception e){
            log.error("get clean expire error,use default 7",e);
        }
        log.info("clean expire notify data,the expire is {}",expire);
        getNotifyPersistence().cleanExpireNotifyData(expire);
    }

    public INotifyPersistence getNotifyPersistence() {
        // The lookup runs only while the field is null, so an instance passed to the setter is
        // never replaced.
        if (notifyPersistence == null){
            notifyPersistence = (INotifyPersistence) ServiceLocator.findService("notifyPersistence");
        }
        return notifyPersistence;
    }

    public void setNotifyPersistence(INotifyPersistence notifyPersistence) {
        this.notifyPersistence = notifyPersistence;
    }
}
