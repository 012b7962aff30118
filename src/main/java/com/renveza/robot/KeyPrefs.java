/*
 * Persists a login Key per appId as seven values under namespaced keys in the preferences file
 * GamePrefs also uses. setUser writes all of them, deleteUser removes all of them, and getKey
 * rebuilds a Key with defaults for anything missing. Those defaults are empty strings and
 * isExpired true, so a user who never logged in or was deleted reads as an empty phone and
 * expired. MainActivity calls deleteUser to drop a login from an earlier day, and
 * FloatingWindowGFG reads getKey once when it starts. The settings and editor are static and
 * shared by every instance.
 */
package com.renveza.robot;

import android.content.Context;
import android.content.SharedPreferences;

public class KeyPrefs {
    public static final String KEY_PREFIX = "com.ntnstudio.tooltx.KEY";
    private static SharedPreferences settings;
    private static SharedPreferences.Editor editor;
    private static final String PREFS_NAME = "com.our.package.UserPrefs";
    private static final String KEY_ID = "com.ntnstudio.tooltx.ID";
    private static final String KEY_PHONE = "com.ntnstudio.tooltx.PHONE";
    private static final String KEY_CODE = "com.ntnstudio.tooltx.CODE";
    private static final String KEY_DEVICE = "com.ntnstudio.tooltx.DEVICE";
    private static final String KEY_APP = "com.ntnstudio.tooltx.APP";
    private static final String KEY_ISEXPIRED = "com.ntnstudio.tooltx.ISEXPIRED";
    private static final String KEY_LOGINDATE = "com.ntnstudio.tooltx.LOGINDATE";

    /**
     * The preferences file is bound to the first context given. Each new instance replaces the
     * shared static editor.
     */
    public KeyPrefs(Context context){
        if(settings == null){
            settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        editor = settings.edit();
    }

    /**
     * Combines the prefix, the appId, "_" and the field constant, so logins for different appIds
     * never collide. A null appId turns into the text "null" in the key.
     */
    private String getFieldKey(String appId, String field){
        return KEY_PREFIX + appId + "_" + field;
    }

    public void setUser(Key key, String appId){
        // A null key writes nothing.
        if(key == null){return;}
        editor.putString(getFieldKey(appId, KEY_ID), key.getId());
        editor.putString(getFieldKey(appId, KEY_PHONE), key.getPhone());
        editor.putString(getFieldKey(appId, KEY_CODE), key.getCode());
        editor.putString(getFieldKey(appId, KEY_DEVICE), key.getDevice());
        editor.putString(getFieldKey(appId, KEY_APP), key.getApp());
        // Stored as a boolean, so getKey has to read it back with getBoolean.
        editor.putBoolean(getFieldKey(appId, KEY_ISEXPIRED), key.isExpired());
        editor.putString(getFieldKey(appId, KEY_LOGINDATE), key.getLoginDate());

        editor.commit();
    }

    public Key getKey(String appId){
        String id = settings.getString(getFieldKey(appId, KEY_ID), "");
        String phone = settings.getString(getFieldKey(appId, KEY_PHONE), "");
        String code = settings.getString(getFieldKey(appId, KEY_CODE), "");
        String device = settings.getString(getFieldKey(appId, KEY_DEVICE), "");
        String app = settings.getString(getFieldKey(appId, KEY_APP), "");
        // Defaults to true, so a missing record counts as expired rather than valid.
        boolean isExpired = settings.getBoolean(getFieldKey(appId, KEY_ISEXPIRED), true);
        String loginDate = settings.getString(getFieldKey(appId, KEY_LOGINDATE), "");
        return new Key(id, phone, code, device, app, isExpired, loginDate);
    }

    public void deleteUser(String appId){
        // Unlike setUser and getKey, a null appId is ignored here instead of becoming "null" in
        // the key.
        if(appId == null){return;}
        editor.remove(getFieldKey(appId, KEY_ID));
        editor.remove(getFieldKey(appId, KEY_PHONE));
        editor.remove(getFieldKey(appId, KEY_CODE));
        editor.remove(getFieldKey(appId, KEY_DEVICE));
        editor.remove(getFieldKey(appId, KEY_APP));
        editor.remove(getFieldKey(appId, KEY_ISEXPIRED));
        editor.remove(getFieldKey(appId, KEY_LOGINDATE));

        // All seven removals are committed together, so a later getKey sees only defaults.
        editor.commit();
    }
}
