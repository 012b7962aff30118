/*
 * A started service that floats a draggable, non-focusable panel over other apps. onCreate reads
 * the stored key for the configured gameId, inflates the panel, loads the logo from
 * Common.imageUrl on a worker thread and hands the bitmap to the main thread, then adds the panel
 * through WindowManager. The play button stops both flash animations and, when the stored key has
 * a phone and is not expired, flashes one of two image views chosen by Common.getRs(). The
 * maximize button removes the panel, stops the service and opens MainActivity, which is why
 * onDestroy checks that the view is still attached.
 */
package com.renveza.robot;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FloatingWindowGFG extends Service {

    // declaring required variables
    private ViewGroup floatView;
    private ImageView iVLogo;
    private TextView tvMessage;
    private ImageView ivRs1;
    private ImageView ivRs2;
    private ImageView maximizeBtn;
    private ImageView iwPlay;
    /**
     * Window type chosen by API level in onCreate.
     */
    private int layoutType;
    /**
     * The same object is aliased by the touch listener, so drag updates change this instance in
     * place.
     */
    private WindowManager.LayoutParams floatWindowLayoutParam;
    private WindowManager windowManager;
    private KeyPrefs prefs;
    /**
     * Read once in onCreate, so a later login or expiry change is not seen until the service is
     * created again.
     */
    Key key;
    LayoutInflater inflater;
    Context context;

    /**
     * Only shows a toast naming the new orientation. The panel's size, which was computed in
     * onCreate, is not recalculated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        String gameId = getString(R.string.gameId);
        prefs = new KeyPrefs(context);
        key = prefs.getKey(gameId);

        // The panel size is derived from the screen size at creation. A 1080x2400 screen gives a
        // 594x1392 panel.
        DisplayMetrics displayMetrics = this.getApplicationContext().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        floatView = (ViewGroup) inflater.inflate(R.layout.floating_layout, null);
        maximizeBtn
                = floatView.findViewById(R.id.buttonMaximize);
        iVLogo = floatView.findViewById(R.id.iVLogo);
        iwPlay = floatView.findViewById(R.id.iwPlay);
        tvMessage = floatView.findViewById(R.id.tvMessage);
        ivRs1 = floatView.findViewById(R.id.ivRs1);
        ivRs2 = floatView.findViewById(R.id.ivRs2);

        // Load the logo in the background and show it on the main thread
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        // The network read runs off the main thread, where Android rejects network access. If it
        // fails, bitmap stays null and the posted setImageBitmap(null) leaves the logo empty.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String url = Common.imageUrl;
                try {
                    try (InputStream stream = new URL(url).openStream()) {
                        bitmap = BitmapFactory.decodeStream(stream);
                    }
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }

                final Bitmap logoBitmap = bitmap;
                // Views may only be changed on the thread that created them, so the result is
                // posted to the main looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        iVLogo.setImageBitmap(logoBitmap);
                    }
                });
            }
        });
        // the worker thread ends once the logo is loaded
        executorService.shutdown();
        // Add floatView on the top of the window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 overlay windows must use TYPE_APPLICATION_OVERLAY. Older versions fall
            // back to TYPE_TOAST.
            layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutType = WindowManager.LayoutParams.TYPE_TOAST;
        }
        // FLAG_NOT_FOCUSABLE keeps key input going to the app underneath. TRANSLUCENT allows the
        // layout's transparent areas to show through.
        floatWindowLayoutParam
                = new WindowManager
                .LayoutParams(
                (int)(width * 0.55f),
                (int)(height * 0.58f),
                layoutType,
                WindowManager.LayoutParams
                        .FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        floatWindowLayoutParam.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        // Place the window in the center of the screen
        floatWindowLayoutParam.gravity = Gravity.CENTER;
        // With CENTER gravity, x and y are offsets from the screen center, so 0,0 centers the
        // panel and the drag code moves it relative to that point.
        floatWindowLayoutParam.x = 0;
        floatWindowLayoutParam.y = 0;

        // Set the windowManager to add the view
        windowManager.addView(floatView, floatWindowLayoutParam);

        // Make onClicklistner for maximize
        // button. This closes the floater and
        // opens the app.
        maximizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopSelf only schedules onDestroy. Because the view is removed here first,
                // onDestroy will find it detached and skip a second removal.
                stopSelf();
                windowManager.removeView(floatView);

                // A Service context has no task of its own, so NEW_TASK is required. CLEAR_TASK
                // drops any existing activities in that task so MainActivity starts fresh.
                Intent intent = new Intent(FloatingWindowGFG.this, MainActivity.class);
                // flags are set
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Configure on-touch listener for
        // floatView to allow user to move
        // the floater view by dragging it
        floatView.setOnTouchListener(new View.OnTouchListener() {
            final WindowManager.LayoutParams floatWindowLayoutUpdateParam = floatWindowLayoutParam;
            double x;
            double y;
            double px;
            double py;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On touch-down, records the panel's position and the finger's screen
                        // position. Each move is then measured against this starting pair.
                        x = floatWindowLayoutUpdateParam.x;
                        y = floatWindowLayoutUpdateParam.y;
                        px = event.getRawX();
                        py = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // New position = start position + finger movement. For example, with a
                        // start x of 0 and a press at rawX 500, moving to 620 sets x to 120.
                        floatWindowLayoutUpdateParam.x
                                = (int) ((x + event.getRawX()) - px);
                        floatWindowLayoutUpdateParam.y
                                = (int) ((y + event.getRawY()) - py);

                        // Update the layout with new X and Y constraint
                        windowManager.updateViewLayout(floatView,
                                floatWindowLayoutUpdateParam);
                        break;
                }
                // Returns false so the touch is not consumed by this listener.
                return false;
            }
        });

        // Both animators are created once and reused on every play click.
        ObjectAnimator oaRs1 = flashButton(ivRs1);
        ObjectAnimator oaRs2 = flashButton(ivRs2);

       iwPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops any flash still running from a previous click, so only the newly chosen
                // view flashes.
                oaRs1.cancel();
                oaRs2.cancel();
                ivRs1.clearAnimation();
                ivRs2.clearAnimation();

                oaRs1.removeAllListeners();
                oaRs2.removeAllListeners();

                // An empty phone is what KeyPrefs returns when no login is stored. isExpired
                // defaults to true there, so a missing login never reaches the flash branch.
                if(key.getPhone().equals("")){
                    tvMessage.setText("Hãy đăng nhập để sử dụng");
                } else if(key.isExpired()){
                    tvMessage.setText("Hết hạn. Vui lòng gian hạn sử dụng");
                } else {
                    tvMessage.setText("");

                    // A result of 0 flashes ivRs1 and 1 flashes ivRs2.
                    if(Common.getRs()==0){
                        oaRs1.start();
                    } else {
                        oaRs2.start();
                    }
                }

            }
        });
    }

    private ObjectAnimator flashButton(ImageView img){
        // Animates the view's alpha property from fully transparent to fully opaque.
        ObjectAnimator oa = ObjectAnimator.ofFloat(img, "alpha", 0f, 1f);

        // animation will go from fade in to fade out
        oa.setRepeatMode(ValueAnimator.REVERSE);

        // with 500 ms duration this will make the ImageView fade in and out
        oa.setDuration(500);

        // Ten repeats give 11 runs of 500 ms with REVERSE, 5.5 s in all. The odd count ends on a
        // forward run at alpha 1.
        oa.setRepeatCount(10);

        return oa;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
        // the maximize button may already have removed the view
        if (floatView.getParent() != null) {
            windowManager.removeView(floatView);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }
}
