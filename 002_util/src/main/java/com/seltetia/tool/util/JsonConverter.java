/*
 * Spring bean that converts between objects and JSON text using the injected Jackson ObjectMapper.
 * Each Jackson failure is rethrown through CommonUtil.createException with a short message.
 */
package com.seltetia.tool.util;

import static com.seltetia.tool.util.CommonUtil.createException;
import static com.seltetia.tool.util.CommonUtil.isEmpty;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JsonConverter {

    @Autowired
    private ObjectMapper _objectMapper;

    public String convertToJson(Object object) {
        try {
            return _objectMapper.writeValueAsString(object);
        } catch (final JsonProcessingException e) {
            throw createException(e, "Build JSON String of Element");
        }
    }

    public <T> T convertToObject(String value, Class<T> clazz) {
        try {
            return _objectMapper.readValue(value, clazz);
        } catch (final IOException e) {
            throw createException(e, "Read Element out of JSON String");
        }
    }

    /**
     * Returns defaultValue when CommonUtil.isEmpty holds for value, so an empty string yields the
     * default instead of a parse error. Any other text still throws if it cannot be parsed.
     */
    public <T> T convertToObject(String value, Class<T> clazz, T defaultValue) {
        T result;
        if (isEmpty(value)) {
            result = defaultValue;
        }
        else {
            result = convertToObject(value, clazz);
        }
        return result;
    }

    /**
     * The raw TypeReference lets the caller name a generic target type, e.g. new
     * TypeReference<List<String>>(){}. The cast to T is unchecked, so a mismatched T fails only
     * where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T convertToGenericObject(String value, TypeReference typeReference) {
        try {
            return (T) _objectMapper.readValue(value, typeReference);
        } catch (final IOException e) {
            throw createException(e, "Read generic Element out of JSON String");
        }
    }
}
