package com.alvobex.player;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Opens TUTK sessions ahead of time for the cameras a list shows, so the player of one of them
 * finds its camera already reachable.
 */
public class PlayerManager {

    /**
     * Viewer account of the cameras a list pre-connects.
     */
    private static final String DEFAULT_ACCOUNT = "admin";

    private final Set<String> prepared = new HashSet<>();
    private final Map<String, TutkConnection> connections = new HashMap<>();

    /**
     * Marks a camera for pre-connection; with initialize the TUTK SDK is initialised first.
     */
    public void prepare(String name, boolean initialize) {
        if (initialize) {
            TutkConnection.initialize();
        }
        prepared.add(name);
    }

    /**
     * Opens the session of a prepared camera once; later calls for it do nothing.
     */
    public void connect(String title, String name, String serial, String password) {
        if (!prepared.contains(name) || connections.containsKey(name)) {
            return;
        }
        TutkConnection connection = new TutkConnection(title, serial, DEFAULT_ACCOUNT, password, null);
        if (connection.connect(serial)) {
            connections.put(name, connection);
        }
    }
}
