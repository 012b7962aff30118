/*
 * Tests PaymentActivity under Robolectric, building it with setup() so its whole start-up runs.
 * With a login saved for gameId, its WebView must load the payment page with phone, code, device
 * and app as query parameters, plus ms and sign. Without a login, it must launch ProfileActivity
 * instead.
 */
package com.renveza.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PaymentActivityTest extends AppTest {
    @Test
    public void withALoginLoadsThePaymentPageSignedOverWhatItSends() {
        keyPrefs.setUser(new Key("3", "+84900000003", "KH3", "dev3", gameId, true, today()), gameId);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        String url = shadowOf((WebView) payment.findViewById(R.id.wvPayment)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://payment.example/cong-thanh-toan?phone="));

        Uri uri = Uri.parse(url);
        assertEquals("+84900000003", uri.getQueryParameter("phone"));
        assertEquals("KH3", uri.getQueryParameter("code"));
        assertEquals("dev3", uri.getQueryParameter("device"));
        assertEquals(gameId, uri.getQueryParameter("app"));
        // The expected sign is the SHA-256 of phone, code, device and app joined with no
        // separator, then ms as read back from the URL, so the test never needs to know ms in
        // advance.
        assertEquals(Common.sha256("+84900000003KH3dev3" + gameId + uri.getQueryParameter("ms")), uri.getQueryParameter("sign"));
    }

    @Test
    public void withoutALoginOpensTheProfile() {
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        assertEquals(ProfileActivity.class.getName(), startedActivity(payment));
    }
}
