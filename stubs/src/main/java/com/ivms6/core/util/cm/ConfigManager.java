package com.ivms6.core.util.cm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the iVMS-6 core library's ConfigManager (not served by any registry).
 * Reads the classpath file system.properties, where a line "[name]" opens section "name"
 * and the "key=value" lines below it belong to that section.
 */
public class ConfigManager {

    private static final String CONFIG_FILE = "system.properties";

    /**
     * @return the section's entries; an empty map where there is no file or no such section
     */
    public static Map<String, String> getSection(String section) {
        Map<String, String> map = load().get(section);
        return map == null ? new HashMap<String, String>() : map;
    }

    /**
     * @return the value of key in section, null where absent
     */
    public static String getConfiguration(String section, String key) {
        return getSection(section).get(key);
    }

    private static Map<String, Map<String, String>> load() {
        Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();
        InputStream in = ConfigManager.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
        if (in == null) {
            return sections;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            Map<String, String> current = null;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                if (line.startsWith("[") && line.endsWith("]")) {
                    current = new LinkedHashMap<String, String>();
                    sections.put(line.substring(1, line.length() - 1).trim(), current);
                } else if (current != null && line.indexOf('=') > 0 && !line.startsWith("#")) {
                    int i = line.indexOf('=');
                    current.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("can not read " + CONFIG_FILE, e);
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(in);
        }
        return sections;
    }
}
