/*
 * Opens a payment page in a WebView for the key stored under this app's game id. The page URL
 * carries the stored phone, code, device and app values, a millisecond timestamp, and a SHA-256
 * signature over them. If no phone is stored, the profile screen opens instead. Menu creation and
 * item handling go through the shared menu resource and Common.processMenu.
 */
package com.renveza.robot;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PaymentActivity extends AppCompatActivity {

    Context context;
    WebView wvPayment;

    // preferences
    private KeyPrefs prefs;
    private Key key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        context = getApplicationContext();
        wvPayment = findViewById(R.id.wvPayment);

        // get game id
        String id = getString(R.string.gameId);

        // get values from preferences
        prefs = new KeyPrefs(this.context);
        // The code below calls getPhone on this result, so getKey must return a key object even
        // when nothing has been saved.
        key = prefs.getKey(id);

        if(!key.getPhone().equals("")) {
            List<String> params = new ArrayList<String>();

            // The same timestamp feeds both the signature and the ms parameter, so each page load
            // gets a new signature.
            long ms = new Date().getTime();
            // The five values are joined with no separator, so phone "12" and code "3ab" hash the
            // same as "123" and "ab".
            String sign = Common.sha256(key.getPhone() + key.getCode() + key.getDevice() + key.getApp() + ms);

            // Only the first parameter carries "?", so joining with "&" gives a query such as
            // "?phone=...&code=...&sign=...". The values are URL-encoded, so a "+" or "&" in them
            // reaches the server as sent.
            params.add("?phone=" + Uri.encode(key.getPhone()));
            params.add("code=" + Uri.encode(key.getCode()));
            params.add("device=" + Uri.encode(key.getDevice()));
            params.add("app=" + Uri.encode(key.getApp()));
            params.add("ms=" + ms);
            params.add("sign=" + sign);

            Log.i("ms", ms+"");

            // The page needs JavaScript and DOM storage. The wide viewport with overview mode fits
            // the page to the screen width.
            wvPayment.getSettings().setJavaScriptEnabled(true);
            wvPayment.getSettings().setLoadWithOverviewMode(true);
            wvPayment.getSettings().setUseWideViewPort(true);
            wvPayment.getSettings().setDomStorageEnabled(true);
            wvPayment.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Setting a client keeps link navigation inside this WebView instead of handing it to
            // another app.
            wvPayment.setWebViewClient(new WebViewClient(){
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Calling super keeps the default handling, which cancels the load.
                    super.onReceivedSslError(view, handler, error);
                }
            });

            // The first parameter already starts with "?", so the joined string appends directly
            // to the path.
            wvPayment.loadUrl("https://payment.example/cong-thanh-toan" + String.join("&", params));
        } else {
            // no phone stored: open the profile screen
            Intent intent = new Intent(context, ProfileActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Common.processMenu decides whether the item was handled.
        return Common.processMenu(item,this);
    }
}
