/*
 * Stand-in for Firebase Remote Config, which no registry here serves and whose servers can't be
 * reached. It has only the members that the library calls. fetch() reads a JSON object of
 * key -> string value from the URL that the system property "remoteconfig.url" names (a file: URL,
 * or an http URL on this machine); activateFetched() makes those values the active ones.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private Map<String, String> fetched = null;

    private Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the values now and returns a completed task: successful, or failed with the reason.
     */
    public Task<Void> fetch() {
        // Every call reads the URL again, unlike the Firebase SDK, where fetches within the
        // minimum fetch interval are answered from its cache.
        try {
            final String url = System.getProperty("remoteconfig.url");
            if (url == null) {
                throw new IllegalStateException("remoteconfig.url is not set");
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = new URL(url).openStream()) {
                final byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            final JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            final Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                values.put(key, json.getString(key));
            }
            synchronized (this) {
                fetched = values;
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        final String value = active.get(key);
        return value == null ? "" : value;
    }
}
