/*
 * Runs MainActivity from the launcher intent against the API. The tests check the grid and its
 * daily cache in GamePrefs, the clearing of logins from an earlier day, the overlay permission
 * flow, and menu navigation across MainActivity, ProfileActivity and PaymentActivity. Each test
 * begins with no stored login or list, because of AppTest's setup.
 */
package com.renveza.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;


public class MainActivityTest extends AppTest {
    private MainActivity start() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Confirms that the manifest's launcher entry is MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static GridView grid(MainActivity activity) {
        return activity.findViewById(R.id.gvGame);
    }

    private static void waitForGames(MainActivity activity, int count) {
        // The adapter stays null until a list has been bound.
        waitFor(() -> grid(activity).getAdapter() != null && grid(activity).getAdapter().getCount() == count);
    }

    private static Bitmap logo(View item) {
        return bitmap(item.findViewById(R.id.iVImageUrl));
    }

    @Test
    public void startsFromTheLauncherWithTheGridAndItsMenuOpensTheProfile() {
        MainActivity activity = start();
        assertTrue(grid(activity).isShown());

        shadowOf(activity).clickMenuItem(R.id.profile);
        assertEquals(ProfileActivity.class.getName(), startedActivity(activity));
    }

    @Test
    public void showsTheGamesFromTheApiWithTheirLogosAndCachesThemForToday() {
        MainActivity activity = start();
        waitForGames(activity, 3);

        // With a null convertView, each getView inflates a fresh item; the later polls rebind
        // until the adapter's map holds the downloaded bitmap.
        View item = grid(activity).getAdapter().getView(1, null, grid(activity));
        TextView url = item.findViewById(R.id.tvImageUrl);
        assertEquals(api.baseUrl() + "/logo/game2.png", url.getText().toString());
        waitFor(() -> logo(grid(activity).getAdapter().getView(1, null, grid(activity))) != null);
        assertEquals(32, logo(grid(activity).getAdapter().getView(1, null, grid(activity))).getWidth());

        // The sync date becomes today once the fetched list is stored, as JSON text containing
        // game3's path.
        waitFor(() -> today().equals(new GamePrefs(context).getGame(gameId).getSyncDate()));
        Game cached = new GamePrefs(context).getGame(gameId);
        assertTrue(cached.getGameList().contains("/logo/game3.png"));
    }

    @Test
    public void showsTodaysCachedListAndFetchesOneFromAnotherDay() {
        // one game where the API has three
        String cachedUrl = api.baseUrl() + "/logo/game3.png";
        // JSON in the shape Gson reads into GameModel.
        String cached = "[{\"imageUrl\":\"" + cachedUrl + "\"}]";
        GamePrefs gamePrefs = new GamePrefs(context);
        gamePrefs.setGame(new Game(cached, today()), gameId);
        MainActivity sameDay = start();
        // bound at once, from the cache
        assertEquals(1, grid(sameDay).getAdapter().getCount());
        // Runs pending work before the item is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cachedUrl, ((GameModel) grid(sameDay).getAdapter().getItem(0)).getImageUrl());

        // A cache dated yesterday is replaced by the API's three games.
        gamePrefs.setGame(new Game(cached, day(-1)), gameId);
        MainActivity nextDay = start();
        waitForGames(nextDay, 3);
        waitFor(() -> today().equals(gamePrefs.getGame(gameId).getSyncDate()));
    }

    @Test
    public void clearsOnlyALoginFromAnotherDay() {
        keyPrefs.setUser(new Key("1", "0900000001", "KH1", "d", gameId, false, day(-1)), gameId);
        start();
        // The key comes back with an empty phone, not as null, once cleared.
        assertEquals("", keyPrefs.getKey(gameId).getPhone());

        keyPrefs.setUser(new Key("1", "0900000001", "KH1", "d", gameId, false, today()), gameId);
        start();
        assertEquals("0900000001", keyPrefs.getKey(gameId).getPhone());

        keyPrefs.setUser(new Key("1", "0900000001", "KH1", "d", gameId, false, ""), gameId);
        // An empty login date does not count as another day.
        start();
        assertEquals("0900000001", keyPrefs.getKey(gameId).getPhone());
    }

    private void tapFirstGame(MainActivity activity) {
        waitForGames(activity, 3);
        View item = grid(activity).getAdapter().getView(0, null, grid(activity));
        // The tap copies the item's URL into Common.imageUrl.
        grid(activity).performItemClick(item, 0, 0);
        assertEquals(api.baseUrl() + "/logo/game1.png", Common.imageUrl);
    }

    @Test
    public void aTapWithoutTheOverlayPermissionAsksForIt() {
        // Without the permission, a dialog offers to open the settings.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = start();
        tapFirstGame(activity);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Mở Cài đặt", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        clickPositive();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings screen is opened for this app's package.
        assertEquals(Uri.parse("package:" + context.getPackageName()), settings.getData());

        // API 23 asks for the permission too
        dialog.dismiss();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to M (23) to cover that branch, and finally restores it because the
        // static field outlives this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            tapFirstGame(activity);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aTapWithThePermissionStartsTheOverlayAndFinishes() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = start();
        tapFirstGame(activity);

        // With the permission, an AppCompat dialog is shown and the activity then finishes after
        // starting the overlay service.
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        waitFor(activity::isFinishing);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(FloatingWindowGFG.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void theMenuOpensHomeAndProfileFromEveryScreen() {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.home);
        // Home on the home screen starts nothing and does not finish it.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        ProfileActivity profile = openProfileScreen();
        shadowOf(profile).clickMenuItem(R.id.profile);
        // Profile on the profile screen starts nothing.
        assertNull(shadowOf(profile).getNextStartedActivity());
        shadowOf(profile).clickMenuItem(R.id.home);
        assertEquals(MainActivity.class.getName(), startedActivity(profile));
        assertTrue(profile.isFinishing());

        keyPrefs.setUser(new Key("1", "0900000001", "KH1", "d", gameId, false, today()), gameId);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        shadowOf(payment).clickMenuItem(R.id.profile);
        assertEquals(ProfileActivity.class.getName(), startedActivity(payment));
        assertTrue(payment.isFinishing());
        // A new PaymentActivity is built because the first one is finishing.
        payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        shadowOf(payment).clickMenuItem(R.id.home);
        assertEquals(MainActivity.class.getName(), startedActivity(payment));
    }
}
