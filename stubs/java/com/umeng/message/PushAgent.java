// Stand-in for the Umeng push SDK's com.umeng.message.PushAgent: no push service is reached; the
// registration id and the aliases are kept in the app's own preferences.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Push agent of this install. Its state lives in the app's preferences, so every instance sees
 * the same registration id and aliases, also after a restart.
 */
public class PushAgent {

    private static final String PREFERENCES_NAME = "push_agent";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_ALIAS_PREFIX = "alias_";

    private final SharedPreferences preferences;

    private PushAgent(Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    /**
     * Nothing to switch on: no push message ever arrives here.
     */
    public void enable() {
    }

    /**
     * Nothing to count: no start statistics are sent here.
     */
    public void onAppStart() {
    }

    /**
     * The id of this install, made the first time it is asked for and kept from then on.
     */
    public String getRegistrationId() {
        synchronized (PushAgent.class) {
            String registrationId = preferences.getString(KEY_REGISTRATION_ID, null);
            if (registrationId == null) {
                registrationId = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
            }
            return registrationId;
        }
    }

    /**
     * Keeps alias as this install's alias of the given type, replacing an earlier one.
     */
    public void addAlias(String alias, String type) throws Exception {
        preferences.edit().putString(KEY_ALIAS_PREFIX + type, alias).commit();
    }

    /**
     * The alias kept for type, or null if none was added.
     */
    public String getAlias(String type) {
        return preferences.getString(KEY_ALIAS_PREFIX + type, null);
    }
}
