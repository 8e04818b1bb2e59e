package com.ellaren.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/** The app's Jackson mapper: properties the models do not declare are skipped. */
public class JsonObjectMapper extends ObjectMapper {

    public JsonObjectMapper() {
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
}
