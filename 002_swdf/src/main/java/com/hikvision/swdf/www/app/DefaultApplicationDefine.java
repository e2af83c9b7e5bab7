/*
 * Loads application settings from node-config.xml on the classpath into a flat attribute map and
 * answers lookups from it. Each getter calls init first, which uses double-checked locking on a
 * volatile flag so the file is parsed once, until reload clears the map and the flag and the next
 * getter call parses it again. Attributes of the service and cms elements are stored under
 * "service." and "cms." prefixed keys, and each netzone element becomes a map in a list under
 * "services.netzone".
 */
package com.hikvision.swdf.www.app;

import com.ivms6.core.util.CollectionUtils;
import com.ivms6.core.util.XMLUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

public class DefaultApplicationDefine implements IApplicationDefine {
    private static Logger log = Logger.getLogger(DefaultApplicationDefine.class);
    /**
     * Keys are attribute names prefixed by their element, e.g. index_code on /config/service
     * becomes "service.index_code"; values are Strings except the netzone list.
     */
    private Map<String, Object> attributes = new HashMap<String, Object>();
    /**
     * Volatile so the unlocked first check in init sees the flag written inside the lock.
     */
    private volatile boolean init = false;
    private Object syncObj = new Object();

    private void init() {
        if (this.init == true) {
            return;
        }
        synchronized (syncObj) {
            // Second check: another thread may have finished loading while this one waited for the
            // lock.
            if (this.init == true) {
                return;
            }

            if (log.isDebugEnabled()) {
                log.debug("try to open node-config.xml");
            }

            File file = null;
            try {
                // The resource URL path is percent-encoded, so a space in the path would appear as
                // %20; decoding it gives a usable file path.
                file = new File(URLDecoder.decode(DefaultApplicationDefine.class.getClassLoader().getResource("node-config.xml").getPath(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                log.error("can not open node-config.xml", e);
            }

            if (file == null) {
                log.error("open file node-config.xml failed");
                // init stays false here, so the next getter call tries to load again.
                return;
            }

            Document doc = XMLUtils.getXmlDocment(file);
            if (log.isDebugEnabled()) {
                log.debug("open node-config.xml success");
            }

            Element e = (Element) doc.selectSingleNode("/config/service");
            if (e != null) {
                for (Object a : e.attributes()) {
                    Attribute attr = (Attribute) a;
                    this.attributes.put("service." + attr.getName(), attr.getValue());
                }
            }

            e = (Element) doc.selectSingleNode("/config/cms");
            if (e != null) {
                for (Object a : e.attributes()) {
                    Attribute attr = (Attribute) a;
                    this.attributes.put("cms." + attr.getName(), attr.getValue());
                }
            }

            List<Element> netZoneNodes = doc.selectNodes("/config/netzones/netzone");

            // With no netzone elements, "services.netzone" is left absent rather than mapped to an
            // empty list.
            if (!CollectionUtils.isEmpty(netZoneNodes)) {
                List<Map<String, String>> netZoneList = new ArrayList<Map<String, String>>();
                for (Element netZoneNode : netZoneNodes) {
                    Map<String, String> tmap = new HashMap<String, String>();
                    for (Object a : netZoneNode.attributes()) {
                        Attribute attr = (Attribute) a;
                        tmap.put(attr.getName(), attr.getValue());
                    }
                    netZoneList.add(tmap);
                }
                this.attributes.put("services.netzone", netZoneList);
            }

            // Set last, so a reader only skips the lock once the map is filled.
            this.init = true;
        }

    }

    @Override
    public Object getAppAttr(String attrName) {
        this.init();
        return attributes.get(attrName);
    }

    @Override
    public Map<String, Object> getAppAttrs() {
        this.init();
        return attributes;
    }

    @Override
    public String getIndexCode() {
        this.init();
        return (String) attributes.get("service.index_code");
    }

    @Override
    public Object getMBean() {
        this.init();
        return null;
    }

    @Override
    public void reload() {
        synchronized (syncObj) {
            // Done under the same lock as loading, so a reload cannot interleave with a load in
            // progress.
            this.init = false;
            this.attributes.clear();
        }
    }
}
