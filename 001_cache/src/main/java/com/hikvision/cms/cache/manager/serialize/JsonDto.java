/*
 * Wraps an object as JSON that keeps its runtime class name beside its fastjson text, and rebuilds
 * the object from such text. The public constructor builds the wrapper at once. toJsonDto parses a
 * string back and builds its result only through the private constructor, so json and object are
 * set in both paths. Rebuilding resolves the class name through the ACCEPTED parser config, whose
 * accept list the static block extends before any call can use it.
 */
package com.hikvision.cms.cache.manager.serialize;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;

/**
 * 保留对象类型的json文本：{"className":"...","data":"对象的json"}
 */
public class JsonDto {

    private static final String CLASS_NAME = "className";

    private static final String DATA = "data";

    /** 还原时可用的类：fastjson默认接受的类型与 com.hikvision 包下的类 */
    private static final ParserConfig ACCEPTED = new ParserConfig();

    static {
        ACCEPTED.addAccept("com.hikvision.");
    }

    private Object object;

    private String json;

    /**
     * The object must not be null, since its class name is read. The data entry holds the object's
     * JSON as a nested string rather than an embedded object, so reading it back decodes it twice.
     */
    public JsonDto(Object object) {
        this.object = object;
        JSONObject wrapper = new JSONObject();
        wrapper.put(CLASS_NAME, object.getClass().getName());
        wrapper.put(DATA, JSON.toJSONString(object));
        this.json = wrapper.toJSONString();
    }

    private JsonDto(String json, Object object) {
        this.json = json;
        this.object = object;
    }

    public String getJson() {
        return json;
    }

    public Object getObject() {
        return object;
    }

    /**
     * 由json文本还原；不是JsonDto格式的文本按原字符串保留
     */
    public static JsonDto toJsonDto(String json) {
        Object parsed;
        try {
            parsed = JSON.parse(json);
        } catch (RuntimeException e) {
            // Text that is not JSON comes back as itself in both fields. The same holds for JSON
            // without a className key, so plain strings stored beside wrapped objects still read
            // back.
            return new JsonDto(json, json);
        }
        if (!(parsed instanceof JSONObject) || !((JSONObject) parsed).containsKey(CLASS_NAME)) {
            return new JsonDto(json, json);
        }
        JSONObject wrapper = (JSONObject) parsed;
        Class<?> clazz;
        try {
            // A class refused by the accept list and a name that resolves to null both end as
            // IllegalArgumentException, which gives callers one exception type.
            clazz = ACCEPTED.checkAutoType(wrapper.getString(CLASS_NAME), null, JSON.DEFAULT_PARSER_FEATURE);
        } catch (JSONException e) {
            throw new IllegalArgumentException("class not accepted in json: " + json, e);
        }
        if (clazz == null) {
            throw new IllegalArgumentException("unknown class in json: " + json);
        }
        return new JsonDto(json, JSON.parseObject(wrapper.getString(DATA), clazz));
    }
}
