/*
 * Caches a registered flag and per-dictionary int arrays from the start preferences, writing each
 * change straight back with commit. Records are stored as comma-joined strings under
 * "registration_" plus the dict id, and reload parses each such key back. getInstance shares one
 * handler per application context, while copyOf builds a separate one from what is stored at that
 * moment, so changes made through one reach the other only after reload.
 */
package com.evrivo.german_russian.deluxe;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the registered flag and the engine's registration records (one per dictionary id),
 * stored in the start preferences.
 */
public class RegistrationHandler {

    private static final String KEY_REGISTERED = "registered";
    private static final String KEY_ENTRY = "registration_";

    private static RegistrationHandler instance;

    private final Context context;
    private final SharedPreferences settings;
    private final Map<Integer, int[]> entries = new HashMap<Integer, int[]>();
    private boolean registered;

    private RegistrationHandler(Context context) {
        this.context = context;
        this.settings = Start.getStartPreferences(context);
        reload();
    }

    public static synchronized RegistrationHandler getInstance(Context context) {
        // A handler made for a different application context replaces the shared one.
        if (instance == null || (context != null && instance.context != context.getApplicationContext())) {
            instance = new RegistrationHandler(context.getApplicationContext());
        }
        return instance;
    }

    /** A handler of its own for another engine, holding the records stored now. */
    public static RegistrationHandler copyOf(Context context) {
        return new RegistrationHandler(context.getApplicationContext());
    }

    public synchronized boolean isRegistered() {
        return registered;
    }

    public synchronized void setRegistered(boolean registered) {
        this.registered = registered;
        settings.edit().putBoolean(KEY_REGISTERED, registered).commit();
    }

    public synchronized boolean getEntry(int dictId, int[] data) {
        int[] entry = entries.get(dictId);
        if (entry == null) {
            return false;
        }
        // Copies at most data.length values, so a shorter caller array gets a prefix and a longer
        // one keeps its tail; without a record data stays untouched and false is returned.
        System.arraycopy(entry, 0, data, 0, Math.min(entry.length, data.length));
        return true;
    }

    public synchronized void setEntry(int dictId, int[] data) {
        // The array is cloned so later changes by the caller do not alter the cache; e.g. {3,0,7}
        // is stored as "3,0,7".
        entries.put(dictId, data.clone());
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                value.append(',');
            }
            value.append(data[i]);
        }
        settings.edit().putString(KEY_ENTRY + dictId, value.toString()).commit();
    }

    /** Starts the dictionary's entry afresh: nothing stored, so the engine sees it unregistered. */
    public synchronized void addEntry(int dictId) {
        entries.remove(dictId);
        settings.edit().remove(KEY_ENTRY + dictId).commit();
    }

    /** Reads the flag and the records from the store again. */
    public synchronized void reload() {
        registered = settings.getBoolean(KEY_REGISTERED, false);
        entries.clear();
        for (Map.Entry<String, ?> e : settings.getAll().entrySet()) {
            // Only string values under the prefix are records; the boolean flag is skipped.
            if (e.getKey().startsWith(KEY_ENTRY) && e.getValue() instanceof String) {
                String value = (String) e.getValue();
                // An empty string stands for an empty array, since split would give one empty part
                // that parseInt rejects.
                String[] parts = value.length() == 0 ? new String[0] : value.split(",");
                int[] data = new int[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    data[i] = Integer.parseInt(parts[i]);
                }
                // The dict id is the key text after the prefix, e.g. "registration_12" gives 12.
                entries.put(Integer.parseInt(e.getKey().substring(KEY_ENTRY.length())), data);
            }
        }
    }
}
