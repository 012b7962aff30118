/*
 * Main screen: shows a grid of games and launches the floating panel for the one tapped. onCreate
 * first drops a stored login whose date is not today. It then fills the grid from the cached JSON
 * list if that was synced today, and otherwise from the API, which refreshes the cache on success.
 * It also stops a running panel service. Tapping an item stores its image URL in Common.imageUrl.
 * With overlay permission it then starts FloatingWindowGFG from a short background thread and
 * finishes; without it, the user is asked to open the overlay settings.
 */
package com.renveza.robot;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renveza.robot.api.GameAPI;
import com.renveza.robot.api.GameAPIClient;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    GridView gvGame;
    Context context;
    private AlertDialog dialog;

    private KeyPrefs prefs;
    private Key key;

    private GamePrefs gamePrefs;
    private Game game;

    private String gameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = getApplicationContext();

        gvGame = findViewById(R.id.gvGame);

        Date date = new Date();
        // With the yyyy-MM-dd pattern, two formatted strings are equal exactly when they fall on
        // the same local calendar day, so plain string equality works as a same-day check.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // the login only holds for the day it was made
        gameId = getString(R.string.gameId);
        prefs = new KeyPrefs(context);
        key = prefs.getKey(gameId);
        // Drops the login only when one exists, its date is stored and that date differs from
        // today. A login with an empty date is kept.
        if(!key.getPhone().equals("") && !key.getLoginDate().equals("") && !key.getLoginDate().equals(sdf.format(date))){
            prefs.deleteUser(gameId);
        }

        // the cached game list is refreshed once a day
        gamePrefs = new GamePrefs(context);
        game = gamePrefs.getGame(gameId);
        // Fetches when either cached field is empty. When the sync date is stale, the cache is
        // deleted first so that a failed request still leaves no stale list for the next start.
        // The in-memory game object is reused and filled by the API callback.
        if(game.getGameList().equals("") || game.getSyncDate().equals("")){
            bindGVFromApi();
        }else {
            if(!game.getSyncDate().equals(sdf.format(date))){
                gamePrefs.deleteGame(gameId);
                bindGVFromApi();
            }else {
                bindGVFromLocal();
            }
        }

        // Matches on the service's class name, so any running instance of the panel is stopped
        // while this screen is open.
        if(isMyServiceRunning()){
            stopService(new Intent(MainActivity.this, FloatingWindowGFG.class));
        }

        gvGame.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textUrl = view.findViewById(R.id.tvImageUrl);
                // The URL comes from the tapped item's tvImageUrl view. It must be set before the
                // service starts, because the service reads it in onCreate.
                Common.imageUrl = (String) textUrl.getText();

                if(checkOverlayDisplayPermission()){
                    ProgressHelper.showDialog(MainActivity.this, "Vui lòng chờ vài giây!");
                    final Handler handle = new Handler(Looper.myLooper()) {
                        @Override
                        public void handleMessage(Message msg){
                            super.handleMessage(msg);
                        }
                    };
                    // After a 50 ms pause the worker dismisses the progress dialog, starts the
                    // panel service and finishes this activity, leaving the panel as the only
                    // visible part of the app. Any exception is only printed.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(50);
                                handle.sendMessage(handle.obtainMessage());
                                ProgressHelper.dismissDialog();
                                startService(new Intent(MainActivity.this.context, FloatingWindowGFG.class));
                                finish();
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    requestOverlayDisplayPermission();
                }

            }
        });
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (FloatingWindowGFG.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void requestOverlayDisplayPermission() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Cần cấp quyền hiển thị nội dung trên ứng dụng khác");
        builder.setMessage("Bật 'Xuất hiện trên cùng' từ Cài đặt.");
        builder.setPositiveButton("Mở Cài đặt", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the overlay-permission settings page for this package. Nothing here
                // handles the return, so the permission is checked again on the next tap.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, RESULT_OK);

            }
        });

        dialog = builder.create();
        dialog.show();
    }

    private boolean checkOverlayDisplayPermission(){
        // Below API 23 (M) the permission is granted at install, so canDrawOverlays is not called.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu handling is shared with other screens through Common.processMenu.
        return Common.processMenu(item, this);
    }

    private void bindGVFromApi(){
        GameAPI gameApi = GameAPIClient.getClient().create(GameAPI.class);
        Call<JsonObject> gamesCall = gameApi.getGames();
        gamesCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Only a non-null JSON object body is processed. Anything else leaves the grid
                // empty.
                if(response.body()!=null && !response.body().isJsonNull() && response.body().isJsonObject()){
                    JsonObject body = response.body().getAsJsonObject();
                    int status = -1;
                    if(body.has("status")){
                        status = body.get("status").getAsInt();
                    }
                    String message = "";
                    if(body.has("message")){
                        message = body.get("message").getAsString();
                    }
                    JsonArray arr = null;
                    if(body.has("data")){
                        // The grid and cache are updated only when "data" is a JSON array. The
                        // status and message values do not change that.
                        if(body.get("data").isJsonArray()){
                            arr = body.get("data").getAsJsonArray();
                            Type listGameType = new TypeToken<ArrayList<GameModel>>() { }.getType();
                            ArrayList<GameModel> listGame = new Gson().fromJson(arr, listGameType);
                            GameGVAdapter gvAdapter = new
                                    GameGVAdapter(context, listGame);
                            gvGame.setAdapter(gvAdapter);

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = new Date();

                            // Stores the raw array text so bindGVFromLocal can parse it with the
                            // same TypeToken. Stamping today's date makes later starts on the same
                            // day use the cache.
                            game.setGameList(arr.toString());
                            game.setSyncDate(sdf.format(date));
                            gamePrefs.setGame(game, gameId);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Failure is only logged. The grid stays empty and the cache is unchanged, so the
                // next start tries the API again.
                Log.i("msg", ""+t.getMessage());
            }
        });
    }
    /**
     * Only called when both cached fields are set and the sync date is today, so the stored text
     * is the array saved by bindGVFromApi.
     */
    private void bindGVFromLocal(){
        Type listGameType = new TypeToken<ArrayList<GameModel>>() { }.getType();
        ArrayList<GameModel> listGame = new Gson().fromJson(game.getGameList(), listGameType);
        GameGVAdapter gvAdapter = new
                GameGVAdapter(context, listGame);
        gvGame.setAdapter(gvAdapter);
    }
}
