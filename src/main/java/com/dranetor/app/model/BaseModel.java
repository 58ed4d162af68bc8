/*
 * Gives every server model an integer id, a created_at string and JSON conversion through
 * fastjson. Both configs are static and built once, so all subclasses share one serializer and one
 * parser, both set up for field access.
 */
package com.dranetor.app.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.io.Serializable;

/**
 * 模型基类: id, created_at, 以及 JSON 转换。
 * fastjson 按字段读写(与 Gson 相同的键: 字段名即服务器的 JSON 键)。
 */
public class BaseModel implements Serializable {
    private static final SerializeConfig SERIALIZE_CONFIG = new SerializeConfig(true);
    private static final ParserConfig PARSER_CONFIG = new ParserConfig(true);

    private int id;
    private String created_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String toJSONString() {
        return JSON.toJSONString(this, SERIALIZE_CONFIG);
    }

    /**
     * Returns null for a null or empty string without calling the parser. Subclasses such as
     * Event, Post, Question and User wrap this in their own static parse methods, passing their
     * class.
     */
    protected static <T> T parse(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        return JSON.parseObject(json, clazz, PARSER_CONFIG);
    }
}
