/*
 * Subclasses get a context, the gameId and a KeyPrefs, together with helpers that drive the real
 * screens. login types a phone and waits for the success text; openProfile waits for the balance
 * and the packages; buy picks a package and confirms; paidLogin chains these. Each wait polls by
 * running the main looper in 10 ms steps while real worker threads progress.
 */
package com.renveza.robot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renveza.robot.standin.StandInApi;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * What the app's tests share: the stand-in API, started once for the run since GameAPIClient reads
 * its address once; no stored login or game list at the start of each test; and waiting for the
 * API's answers, which Retrofit posts to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static and created only while null, so later tests reuse the same server and base URL.
     */
    static StandInApi api;
    Context context;
    String gameId;
    KeyPrefs keyPrefs;

    @Before
    public void startApiAndClearPrefs() throws Exception {
        if (api == null) {
            // On a device Retrofit calls back on the main thread: it takes the platform from the
            // VM's name when its Platform class loads, so it is loaded under Android's name.
            String vm = System.getProperty("java.vm.name");
            // Class.forName with initialize true runs Platform's static setup now, while the name
            // reads Dalvik; finally restores the real name even if loading fails.
            System.setProperty("java.vm.name", "Dalvik");
            try {
                Class.forName("retrofit2.Platform", true, AppTest.class.getClassLoader());
            } finally {
                System.setProperty("java.vm.name", vm);
            }
            api = StandInApi.start();
            // Must be set before GameAPIClient is first used, since it reads the address only
            // once.
            System.setProperty("gameapi.baseUrl", api.baseUrl());
        }
        context = RuntimeEnvironment.getApplication();
        gameId = context.getString(R.string.gameId);
        keyPrefs = new KeyPrefs(context);
        // Both the login and the cached game list are removed, so each test starts logged out and
        // fetches the list.
        keyPrefs.deleteUser(gameId);
        new GamePrefs(context).deleteGame(gameId);
    }

    static void waitFor(BooleanSupplier condition) {
        // A 10-second deadline.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // idleFor advances the Robolectric main clock and runs what is due, while the sleep
            // lets the HTTP and executor threads run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitForText(TextView view, String text) {
        try {
            waitFor(() -> text.equals(view.getText().toString()));
        } catch (AssertionError e) {
            // Replaces the bare timeout with the text actually shown.
            throw new AssertionError("expected \"" + text + "\" but saw \"" + view.getText() + "\"");
        }
    }

    /** The yyyy-MM-dd date this many days from now, as the app writes its dates. */
    static String day(int fromToday) {
        // 86400000 ms is one day; the long literal avoids int overflow, since 30 days is
        // 2,592,000,000, above Integer.MAX_VALUE.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    static String today() {
        return day(0);
    }

    /** The class of the activity that this one started last. */
    static String startedActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The bitmap an image view shows, or null. */
    static Bitmap bitmap(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Any other drawable, or none, gives null.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    static ProfileActivity openProfileScreen() {
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted, such as the dialog's callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in with this phone on the profile screen and waits for the history to load. */
    ProfileActivity login(String phone) {
        ProfileActivity profile = openProfileScreen();
        ((TextView) profile.findViewById(R.id.txtSoDienThoai)).setText(phone);
        profile.findViewById(R.id.btnLog).performClick();
        waitForText(profile.findViewById(R.id.lblMessage), "Đăng nhập thành công");
        // The expiry label fills once the history has loaded.
        waitFor(() -> !((TextView) profile.findViewById(R.id.lblExpireDate)).getText().toString().isEmpty());
        return profile;
    }

    /** A profile screen open on the stored login, with its balance and packages loaded. */
    ProfileActivity openProfile(int balance) {
        ProfileActivity profile = openProfileScreen();
        waitForText(profile.findViewById(R.id.lblSoduValue), Common.formatNumThousand(balance));
        // Waits until the package spinner holds more than one item.
        waitFor(() -> ((Spinner) profile.findViewById(R.id.spGoi)).getCount() > 1);
        return profile;
    }

    /** Buys the package at this spinner position, confirming the dialog, and waits for the answer. */
    static void buy(ProfileActivity profile, int position) {
        Spinner spGoi = profile.findViewById(R.id.spGoi);
        spGoi.setSelection(position);
        // Lets the selection settle before the pay button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.btnThanhToan).performClick();
        clickPositive();
        TextView message = profile.findViewById(R.id.lblMessageThanhToan);
        waitFor(() -> !message.getText().toString().isEmpty());
    }

    /**
     * A login made paid by the test's own top-up and a purchase of the package at this position:
     * the profile screen stores it as not expired.
     */
    ProfileActivity paidLogin(String phone, int topUp, int position) {
        login(phone);
        // Credits the account code of the login just stored.
        api.topUp(keyPrefs.getKey(gameId).getCode(), topUp);
        ProfileActivity profile = openProfile(topUp);
        buy(profile, position);
        // Waits until the stored Key is rewritten as paid.
        waitFor(() -> !keyPrefs.getKey(gameId).isExpired());
        return profile;
    }
}
