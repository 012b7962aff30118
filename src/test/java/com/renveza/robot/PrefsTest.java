/*
 * Tests the key store, which keeps one login per app name. Reading an app with nothing saved still
 * gives a Key rather than null, with empty phone, code and login date, and it counts as expired. A
 * login saved under gameId is unseen under "other", reads back unexpired, and deleteUser returns
 * it to the empty, expired state.
 */
package com.renveza.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PrefsTest extends AppTest {
    @Test
    public void aMissingLoginReadsAsEmptyAndExpiredAndOneAppsLoginStaysApart() {
        Key none = keyPrefs.getKey(gameId);
        assertEquals("", none.getPhone());
        assertEquals("", none.getCode());
        assertEquals("", none.getLoginDate());
        assertTrue(none.isExpired());

        keyPrefs.setUser(new Key("7", "0900000007", "KH7", "dev", gameId, false, today()), gameId);
        assertEquals("", keyPrefs.getKey("other").getPhone());
        Key stored = keyPrefs.getKey(gameId);
        assertEquals("KH7", stored.getCode());
        assertFalse(stored.isExpired());

        keyPrefs.deleteUser(gameId);
        assertTrue(keyPrefs.getKey(gameId).isExpired());
        assertEquals("", keyPrefs.getKey(gameId).getPhone());
    }
}
