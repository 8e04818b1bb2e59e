package com.ellaren.api;

import com.ellaren.core.view.Utils;
import com.ellaren.model.User2;
import com.ellaren.util.JsonMapperHolder;
import com.ellaren.util.SentryLogger;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Reads the user of a session or signup reply. The reply is the user object itself, or holds it
 * under "user".
 */
public class UserParser {

    /**
     * The email given at login or signup replaces the one in the reply. Returns null when the reply
     * holds no user object or cannot be read.
     */
    public static User2 parseUser(JsonNode json, String email) {
        if (json == null) {
            return null;
        }
        try {
            JsonNode node = json.has("user") ? json.get("user") : json;
            if (!node.isObject()) {
                return null;
            }
            User2 user = JsonMapperHolder.INSTANCE.getJsonMapperInstance().treeToValue(node, User2.class);
            if (user != null && !Utils.validateStringEmpty(email)) {
                user.setEmail(email);
            }
            return user;
        } catch (Exception e) {
            SentryLogger.logError(e);
            return null;
        }
    }
}
