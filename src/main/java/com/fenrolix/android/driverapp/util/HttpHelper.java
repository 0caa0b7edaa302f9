package com.fenrolix.android.driverapp.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class HttpHelper {

    private static final String LOG_TAG = "HttpHelper";

    private static final ObjectMapper objectMapper =
            new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);

    /**
     * Jackson flattens the object into a map, and NON_NULL drops null properties. A collection
     * value becomes repeated pairs, e.g. ids=[1,2] gives "ids=1&ids=2", while an empty collection
     * adds nothing. Each value is appended in its toString() form, URL-encoded as UTF-8.
     */
    public static <T> byte[] convertObjectToPostData(T object) throws UnsupportedEncodingException {
        Map<String, Object> paramMap = objectMapper.convertValue(object, Map.class);
        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, Object>> entrySet = paramMap.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            String name = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Collection<?>) {
                Collection<?> valueCollection = (Collection<?>) value;
                for (Object valueItem : valueCollection) {
                    appendHttpParam(sb, name, valueItem);
                }
            } else {
                appendHttpParam(sb, name, value);
            }
        }

        return sb.toString().getBytes();
    }

    private static StringBuilder appendHttpParam(StringBuilder sb, String paramName, Object paramValue) throws UnsupportedEncodingException {
        // '&' goes only between pairs, so the result never starts with one.
        if (sb.length() != 0) {
            sb.append("&");
        }

        sb.append(paramName);
        sb.append("=");
        sb.append(URLEncoder.encode(String.valueOf(paramValue), "UTF-8"));

        return sb;
    }
}
