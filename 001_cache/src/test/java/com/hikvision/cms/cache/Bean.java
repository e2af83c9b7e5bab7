/*
 * A test DTO that the cache tests save and read back through the memcached, Redis and XML paths.
 * Its id is returned as the key. Equality and hashing both go through toString, which joins the
 * four fields with slashes, for example "1/10/100/true". Two beans are therefore equal exactly
 * when every field prints the same, and a null field prints as "null".
 */
package com.hikvision.cms.cache;

import com.hikvision.cms.cache.core.dto.CacheBaseDto;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * a bean as callers keep it: a DTO with String, Integer, Long and Boolean fields
 */
@XmlRootElement
public class Bean extends CacheBaseDto {

    private static final long serialVersionUID = 1L;

    private String id;

    private Integer age;

    private Long score;

    private Boolean active;

    public Bean() {
    }

    public Bean(String id, Integer age, Long score, Boolean active) {
        this.id = id;
        this.age = age;
        this.score = score;
        this.active = active;
    }

    /**
     * The tests look beans up by this id string, as in cache.get("1").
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

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Long getScore() {
        return score;
    }

    public void setScore(Long score) {
        this.score = score;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Bean && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return id + "/" + age + "/" + score + "/" + active;
    }
}
