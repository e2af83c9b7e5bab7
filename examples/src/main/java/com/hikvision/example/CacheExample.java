/*
 * Demonstrates the cache library. It builds connections from a classpath properties file and
 * writes and reads a string and a list under each of two deploy names. It then saves and reads a
 * typed DTO through a cache class.
 */
package com.hikvision.example;

import com.hikvision.cms.cache.core.CacheConnect;
import com.hikvision.cms.cache.core.IHikCache;
import com.hikvision.cms.cache.core.common.CacheConstants;
import com.hikvision.cms.cache.core.dto.CacheBaseDto;
import com.hikvision.cms.cache.core.impl.CacheBaseImpl;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The cache library in use: memcached and Redis deploys from cache-connect.properties.
 */
public class CacheExample {

    /**
     * XmlRootElement, together with the public no-argument constructor below, lets JAXB turn User
     * into XML and back.
     */
    @XmlRootElement
    public static class User extends CacheBaseDto {
        private static final long serialVersionUID = 1L;
        private String id;
        private String name;

        public User() {
        }

        /**
         * Package-private convenience constructor used only by main; JAXB relies on the
         * no-argument one.
         */
        User(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Returns id, the same value that is later passed to users.get.
         */
        @Override
        public Object getKey() {
            return id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * The type arguments name the DTO and its key type.
     * GenericsUtils.getSuperClassGenricType(UserCache.class) would return User.class. getDataType
     * selects DB for this cache.
     */
    public static class UserCache extends CacheBaseImpl<User, String> {
        @Override
        public CacheConstants.DATA_TYPE getDataType() {
            return CacheConstants.DATA_TYPE.DB;
        }
    }

    public static void main(String[] args) throws Exception {
        CacheConnect connect = CacheConnect.Builder.build("classpath:cache-connect.properties");
        // Runs the same calls against each deploy name, looked up from the loaded configuration.
        for (String deploy : new String[] {"default", "redis"}) {
            IHikCache cache = connect.getCacheClient(deploy);
            cache.set("greeting", "hello from " + deploy);
            // Two adds under one key, read back together by getList.
            cache.addToList("colours", "red");
            cache.addToList("colours", "blue");
            System.out.println(deploy + ": " + cache.get("greeting") + ", list " + Arrays.toString(cache.getList("colours")));
        }
        // Uses no connection object from main; the cache class is created with new and used
        // directly.
        UserCache users = new UserCache();
        users.save(new User("u1", "Alice"));
        System.out.println("DTO u1: " + users.get("u1").getName());
        // Exits explicitly, ending the JVM even if client threads are still running.
        System.exit(0);
    }
}
