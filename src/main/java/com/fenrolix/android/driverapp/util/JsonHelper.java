package com.fenrolix.android.driverapp.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Turns objects into JSON text with Jackson. Null properties are left out, as in HttpHelper.
 */
public final class JsonHelper {

    private static final ObjectMapper objectMapper =
            new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private JsonHelper() {
    }

    public static String serializeJson(Object object) throws IOException {
        return objectMapper.writeValueAsString(object);
    }
}
