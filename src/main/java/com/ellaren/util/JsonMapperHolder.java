package com.ellaren.util;

/** Holds the single JsonObjectMapper the app shares. */
public enum JsonMapperHolder {
    INSTANCE;

    private final JsonObjectMapper mapper = new JsonObjectMapper();

    public JsonObjectMapper getJsonMapperInstance() {
        return mapper;
    }
}
