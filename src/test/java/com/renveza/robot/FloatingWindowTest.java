/*
 * Creates FloatingWindowGFG as a service and inspects the views it adds to Robolectric's window
 * manager. startOverlay must run first in each test, because it sets service, which overlays
 * needs. The tests cover logo loading, dragging, the play result for no login, an unpaid login and
 * a paid login, closing to the game list, and the toasts on rotation.
 */
package com.renveza.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Collectors;

public class FloatingWindowTest extends AppTest {
    private FloatingWindowGFG service;

    private ViewGroup startOverlay() {
        // The static URL is set before the service is created, because the test then waits for
        // this logo in the overlay.
        Common.imageUrl = api.baseUrl() + "/logo/game2.png";
        service = Robolectric.buildService(FloatingWindowGFG.class).create().get();
        List<View> overlays = overlays();
        assertEquals(1, overlays.size());
        return (ViewGroup) overlays.get(0);
    }

    /** The windows over other apps. */
    private List<View> overlays() {
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // Only overlay windows count; other window types the service adds are ignored.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().stream()
                .filter(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type
                        == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                .collect(Collectors.toList());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static String play(ViewGroup overlay) {
        overlay.findViewById(R.id.iwPlay).performClick();
        return ((TextView) overlay.findViewById(R.id.tvMessage)).getText().toString();
    }

    @Test
    public void showsTheGameLogoOverOtherAppsAndMovesWhenDragged() {
        ViewGroup overlay = startOverlay();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();

        ImageView logo = overlay.findViewById(R.id.iVLogo);
        waitFor(() -> bitmap(logo) != null);
        // The width confirms a decoded bitmap from the API rather than an empty view.
        assertEquals(32, bitmap(logo).getWidth());

        touch(overlay, MotionEvent.ACTION_DOWN, 500, 500);
        touch(overlay, MotionEvent.ACTION_MOVE, 560, 470);
        // The test expects the window to have moved by the drag's delta: 560 - 500 = 60 across and
        // 470 - 500 = -30 up.
        assertEquals(60, params.x);
        assertEquals(-30, params.y);
    }

    @Test
    public void playAsksForALoginWithoutOne() {
        assertEquals("Hãy đăng nhập để sử dụng", play(startOverlay()));
    }

    @Test
    public void playAsksToRenewAnUnpaidLogin() {
        // A login without a purchase is stored as expired.
        login("0900000101");
        assertEquals("Hết hạn. Vui lòng gian hạn sử dụng", play(startOverlay()));
    }

    @Test
    public void playFlashesOneResultForAPaidLogin() {
        // A 50000 top-up and a purchase of the package at spinner position 1.
        paidLogin("0900000102", 50000, 1);
        ViewGroup overlay = startOverlay();
        assertEquals("", play(overlay));
        // the flash starts from alpha 0 on the image that getRs picked; the other stays shown
        float rs1 = overlay.findViewById(R.id.ivRs1).getAlpha();
        float rs2 = overlay.findViewById(R.id.ivRs2).getAlpha();
        // XOR: exactly one of the two images is at alpha 0.
        assertTrue(rs1 == 0f ^ rs2 == 0f);
    }

    @Test
    public void maximizeClosesTheOverlayAndOpensTheGameList() {
        ViewGroup overlay = startOverlay();
        overlay.findViewById(R.id.buttonMaximize).performClick();

        // The service stops itself and removes its overlay.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(overlays().isEmpty());
        Intent next = shadowOf(service).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flag is needed because the activity is started from a service context.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void turningTheScreenShowsAToast() {
        startOverlay();
        Configuration config = new Configuration(service.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        service.onConfigurationChanged(config);
        assertEquals("landscape", ShadowToast.getTextOfLatestToast());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        service.onConfigurationChanged(config);
        assertEquals("portrait", ShadowToast.getTextOfLatestToast());
        // Both rotations showed a toast.
        assertFalse(ShadowToast.shownToastCount() < 2);
    }
}
