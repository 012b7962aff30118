/*
 * Persists a Game per appId in the same preferences file KeyPrefs uses, under namespaced keys.
 * Both fields are written or removed together and committed at once. The SharedPreferences and
 * editor are static, so all instances share them. getGame never returns null: missing values come
 * back as empty strings, which MainActivity treats as no cache.
 */
package com.renveza.robot;

import android.content.Context;
import android.content.SharedPreferences;

public class GamePrefs {
    public static final String KEY_PREFIX = "com.ntnstudio.tooltx.KEY";
    private static SharedPreferences settings;
    private static SharedPreferences.Editor editor;
    private static final String PREFS_NAME = "com.our.package.UserPrefs";
    private static final String KEY_GAME_LIST = "com.ntnstudio.btx.GAME_LIST";
    private static final String KEY_SYNC_DATE = "com.ntnstudio.btx.SYNC_DATE";

    public GamePrefs(Context context) {
        // The file is opened from the first context passed in. Later instances reuse it but
        // replace the shared editor.
        if (settings == null) {
            settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        editor = settings.edit();
    }

    private String getFieldKey(String appId, String field) {
        // Builds the prefix, the appId, "_" and the field constant, so each appId gets its own
        // pair of keys. A null appId becomes the text "null" through string concatenation.
        return KEY_PREFIX + appId + "_" + field;
    }

    public void setGame(Game game, String appId) {
        if (game == null) {
            return;
        }
        editor.putString(getFieldKey(appId, KEY_GAME_LIST), game.getGameList());
        editor.putString(getFieldKey(appId, KEY_SYNC_DATE), game.getSyncDate());

        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    public Game getGame(String appId) {
        String gameList = settings.getString(getFieldKey(appId, KEY_GAME_LIST), "");
        String syncDate = settings.getString(getFieldKey(appId, KEY_SYNC_DATE), "");
        return new Game(gameList, syncDate);
    }

    public void deleteGame(String appId) {
        if (appId == null) {
            return;
        }
        editor.remove(getFieldKey(appId, KEY_GAME_LIST));
        editor.remove(getFieldKey(appId, KEY_SYNC_DATE));

        editor.commit();
    }
}
