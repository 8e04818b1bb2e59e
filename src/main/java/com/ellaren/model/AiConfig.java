package com.ellaren.model;

import java.io.Serializable;

/**
 * AI analysis set up on a camera: its type (e.g. "PLATE", "OBJECT_DETECTION") and the value the
 * analysis watches for.
 */
public class AiConfig implements Serializable {

    private String type = "";
    private String value = "";

    public AiConfig() {
    }

    public AiConfig(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
