/*
 * Shows a user's coin balance, package expiry and transaction history, lets them log in by phone
 * number or log out, and lets them buy a subscription package with coins. onCreate binds the views
 * and reads the saved Key for this game id. It then starts loadGoiCuoc and getTransactions, which
 * fill the package spinner and the balance, expiry and history views from asynchronous Retrofit
 * calls. The fields key, goiCuocs and totalAmount are shared between those callbacks and the click
 * listeners: a purchase needs a logged-in key, a loaded package list and a balance to compare
 * against. Every login, logout or purchase ends by calling getTransactions again, so the shown
 * balance and expiry follow the latest server answer.
 */
package com.renveza.robot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {
    Context context;
    EditText txtSoDienThoai;
    Button btnLog, btnLogout, btnThanhToan, btnNapXu;
    TextView lblSoDuValue, lblMessage;
    ListView lvLichSuGiaoDich;
    Spinner spGoi;
    /**
     * Packages as the server returned them, in spinner order but shifted by one: spinner entry 0
     * is the prompt, so entry n maps to goiCuocs.get(n - 1). Null until loadGoiCuoc receives a
     * data array.
     */
    ArrayList<GoiCuoc> goiCuocs;
    private TextView lblMessageThanhToan, lblPrice, lblDays, lblGift,
            lblTotalDays, lblHanSuDungValue, lblExpireDate, lblUserMuaHang;
    /**
     * Package picked in the current purchase flow; the confirm dialog's callback reads it later,
     * so it must be set before that dialog is shown.
     */
    GoiCuoc goiCuocThanhToan;
    /**
     * Coin balance from the latest getTransactions response, or 0 when that field is absent. The
     * purchase button compares package prices against it, and before the first response it holds
     * the int default 0.
     */
    int totalAmount;
    String gameId;
    /**
     * User for gameId; an empty phone is treated everywhere as logged out. It is replaced on
     * logout and changed in place on login and after each transaction fetch.
     */
    private Key key;
    private KeyPrefs prefs;
    /**
     * Started in hoatDongGanDay and cancelled in onDestroy.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        context = getApplicationContext();
        btnLog = findViewById(R.id.btnLog);
        btnLogout = findViewById(R.id.btnLogout);
        btnThanhToan = findViewById(R.id.btnThanhToan);
        btnNapXu = findViewById(R.id.btnNapXu);
        txtSoDienThoai = findViewById(R.id.txtSoDienThoai);
        lblMessage = findViewById(R.id.lblMessage);
        lblSoDuValue = findViewById(R.id.lblSoduValue);
        lvLichSuGiaoDich = findViewById(R.id.lvLichSuGiaoDich);
        spGoi = findViewById(R.id.spGoi);
        lblPrice = findViewById(R.id.lblPrice);
        lblDays = findViewById(R.id.lblDays);
        lblGift = findViewById(R.id.lblGift);
        lblTotalDays = findViewById(R.id.lblTotalDays);
        lblMessageThanhToan = findViewById(R.id.lblMessageThanhToan);
        lblHanSuDungValue = findViewById(R.id.lblHanSuDungValue);
        lblExpireDate = findViewById(R.id.lblExpireDate);
        lblUserMuaHang = findViewById(R.id.lblUserMuaHang);

        // Column header row for the history list. It is added before any adapter is set, which
        // older ListView versions require, and it takes list position 0.
        final View header = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.head_item_transaction, null, false);
        lvLichSuGiaoDich.addHeaderView(header);
        gameId = getString(R.string.gameId);

        prefs = new KeyPrefs(context);
        // Restores the saved user, so the screen opens logged in when a login was stored for this
        // game id.
        key = prefs.getKey(gameId);
        // Screen state follows the saved key. An empty phone shows the login button and an
        // editable field; otherwise the logout button shows and the field is locked with the
        // phone.
        if(key.getPhone().equals("")) {
            btnLogout.setVisibility(View.INVISIBLE);
            btnLog.setVisibility(View.VISIBLE);
            txtSoDienThoai.setText("");
            txtSoDienThoai.setEnabled(true);

            // An empty code makes getTransactions reset the balance, history and expiry views
            // without a network call.
            getTransactions("");
        } else {
            btnLogout.setVisibility(View.VISIBLE);
            btnLog.setVisibility(View.INVISIBLE);
            txtSoDienThoai.setText(key.getPhone());
            txtSoDienThoai.setEnabled(false);

            getTransactions(key.getCode());
        }

        // Runs alongside the transaction fetch; neither call waits for the other.
        loadGoiCuoc();

        // Purchase flow needs a logged-in key and a chosen package. It then either offers the
        // top-up screen when the balance is too low, or asks for confirmation before posting the
        // transaction.
        btnThanhToan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(key.getPhone().equals("")) {
                    lblMessageThanhToan.setText("Vui lòng đăng nhập");
                    txtSoDienThoai.requestFocus();
                    return;
                }

                // -1 while the spinner has no package list, e.g. when loading it failed
                if(spGoi.getSelectedItemPosition() <= 0) {
                    lblMessageThanhToan.setText("Vui lòng chọn gói cước");
                    spGoi.requestFocusFromTouch();
                } else {
                    // Skips the prompt entry: selecting spinner position 3 buys goiCuocs.get(2).
                    int vt = spGoi.getSelectedItemPosition() - 1;
                    goiCuocThanhToan = goiCuocs.get(vt);
                    // Display text of the selected row, used only in the dialog messages.
                    String tenGoi=((TextView) spGoi.getSelectedView()).getText().toString();

                    // Compares against the balance from the last transaction fetch. With a price
                    // of 50000 and a balance of 30000, the user is offered the coin top-up screen
                    // instead of the purchase.
                    if(goiCuocThanhToan.getPrice() > totalAmount) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                        builder.setMessage("Không đủ xu để thanh toán mua gói cước ["+tenGoi+"]. Bạn có mua nạp thêm xu không?")
                                .setTitle("Xác nhận thanh toán")
                                .setPositiveButton("Có", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(context, PaymentActivity.class);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        builder.show();
                        return;
                    } else {
                        lblMessageThanhToan.setText("");
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                    builder.setMessage("Bạn có chắc chắn muốn mua gói cước ["+tenGoi+"] không?")
                            .setTitle("Xác nhận thanh toán")
                            .setPositiveButton("Có", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Disabled until the request finishes, so a second tap cannot
                                    // post a second transaction while the first is in flight; both
                                    // callbacks enable it again.
                                    btnThanhToan.setEnabled(false);
                                    Date d=new Date();

                                    // Request body holds the package id, the user's code as note,
                                    // the key's app as source, and the current time in epoch
                                    // milliseconds.
                                    final HashMap<String, Object> map = new HashMap<>();
                                    map.put("goiCuocId", goiCuocThanhToan.getId());
                                    map.put("note", key.getCode());
                                    map.put("from", key.getApp());
                                    map.put("ms", d.getTime());

                                    Call<JsonObject> call = GameAPIClient.getClient().create(GameAPI.class).addTransactionFromApp(map);
                                    call.enqueue(new Callback<JsonObject>() {
                                        @Override
                                        public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                                            // Retrofit delivers these callbacks on the main thread
                                            // on Android, so the views are updated directly. A
                                            // body that is absent or not a JSON object shows an
                                            // error message instead.
                                            if (response.body() != null && !response.body().isJsonNull() && response.body().isJsonObject()) {
                                                JsonObject rs = response.body().getAsJsonObject();
                                                int status = -1;
                                                String message= "";

                                                if(rs.has("status"))
                                                    status = rs.get("status").getAsInt();
                                                if(rs.has("message"))
                                                    message = rs.get("message").getAsString();

                                                if (status == 1) {
                                                    lblMessageThanhToan.setText(message);
                                                } else {
                                                    lblMessageThanhToan.setText(message);
                                                }

                                                // Refreshes balance, expiry and history whatever the
                                                // status. It then moves the spinner back to the
                                                // prompt, which clears the detail labels through the
                                                // item listener.
                                                getTransactions(key.getCode());
                                                spGoi.setSelection(0);
                                            } else {
                                                lblMessageThanhToan.setText("Lỗi body null");
                                            }
                                            btnThanhToan.setEnabled(true);
                                        }

                                        @Override
                                        public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                                            lblMessageThanhToan.setText(t.getMessage());
                                            btnThanhToan.setEnabled(true);
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    builder.show();
                }
            }
        });

        // Checks the phone number and registers it together with this device's id and the game id.
        // On success it stores the returned user and switches the screen to the logged-in state.
        btnLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(txtSoDienThoai.getText().toString().equals("")) {
                    lblMessage.setText("Nhập số điện thoại");
                    txtSoDienThoai.requestFocus();
                    return;
                } else if(txtSoDienThoai.getText().toString().length()<10) {
                    lblMessage.setText("Số điện thoại không hợp lệ");
                    txtSoDienThoai.requestFocus();
                    return;
                } else {
                    lblMessage.setText("");
                }

                // Blocks repeat taps until the call returns; both callbacks enable it again.
                btnLog.setEnabled(false);

                String deviceId = getDeviceId(context);
                HashMap<String, String> map = new HashMap<>();
                map.put("phone", txtSoDienThoai.getText().toString());
                map.put("device", deviceId);
                map.put("app", gameId);

                Call<JsonObject> call = GameAPIClient.getClient().create(GameAPI.class).addUser(map);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {

                        // Fields are read only when present: a missing status stays -1, so a body
                        // without a status counts as a failure and shows its message, if any.
                        if (response.body() != null && !response.body().isJsonNull() && response.body().isJsonObject()) {
                            JsonObject rs = response.body().getAsJsonObject();
                            int status = -1;
                            String message= "";

                            if(rs.has("status"))
                                status = rs.get("status").getAsInt();
                            if(rs.has("message"))
                                message = rs.get("message").getAsString();

                            if (status == 1) {
                                // Login state changes only when status is 1 and a user object is
                                // present. Missing user fields become empty strings, so a user
                                // without a phone still counts as logged out at the next check.
                                if(rs.has("user") && rs.get("user").isJsonObject()) {
                                    JsonObject user = rs.get("user").getAsJsonObject();
                                    String id = "";
                                    String phone = "";
                                    String code = "";
                                    String device = "";
                                    String app = "";

                                    if(user.has("id"))
                                        id = user.get("id").getAsString();
                                    if(user.has("phone"))
                                        phone = user.get("phone").getAsString();
                                    if(user.has("code"))
                                        code = user.get("code").getAsString();
                                    if(user.has("device"))
                                        device = user.get("device").getAsString();
                                    if(user.has("app"))
                                        app = user.get("app").getAsString();

                                    key.setId(id);
                                    key.setPhone(phone);
                                    key.setCode(code);
                                    key.setDevice(device);
                                    key.setApp(app);
                                    Date now = new Date();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    // Login day is stored as yyyy-MM-dd in the device's default
                                    // time zone.
                                    key.setLoginDate(sdf.format(now));

                                    // Persists the updated key under gameId, so the next onCreate
                                    // starts logged in.
                                    prefs.setUser(key, gameId);

                                    btnLogout.setVisibility(View.VISIBLE);
                                    btnLog.setVisibility(View.INVISIBLE);
                                    txtSoDienThoai.setText(phone);
                                    txtSoDienThoai.setEnabled(false);
                                    getTransactions(key.getCode());
                                }
                                // Shown for status 1 even when no user object came back and
                                // nothing was stored.
                                lblMessage.setText("Đăng nhập thành công");
                            } else
                                lblMessage.setText(message);
                        }
                        // Enabled again on every response, including one with a null body, which
                        // leaves the message label unchanged.
                        btnLog.setEnabled(true);
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                        btnLog.setEnabled(true);
                        lblMessage.setText(t.getMessage());
                    }
                });
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the stored user is deleted, key is reloaded from prefs rather than cleared
                // in place. Later checks therefore read whatever the prefs return for an absent
                // user.
                prefs.deleteUser(gameId);
                key = prefs.getKey(gameId);
                btnLogout.setVisibility(View.INVISIBLE);
                btnLog.setVisibility(View.VISIBLE);
                txtSoDienThoai.setText("");
                txtSoDienThoai.setEnabled(true);
                // Clears the balance, expiry and history views locally.
                getTransactions("");
            }
        });

        btnNapXu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Top-up needs a logged-in user; this error goes to the login message label, not
                // the payment one.
                if(key.getPhone().equals("")) {
                    lblMessage.setText("Vui lòng đăng nhập");
                    txtSoDienThoai.requestFocus();
                    return;
                }

                lblMessage.setText("");
                Intent intent = new Intent(context, PaymentActivity.class);
                startActivity(intent);
            }
        });

        spGoi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt entry and zeroes the detail labels; other positions
                // index goiCuocs one lower. The listener also fires for the first selection after
                // an adapter is set.
                if(position==0) {
                    lblPrice.setText("0");
                    lblDays.setText("0");
                    lblGift.setText("0");
                    lblTotalDays.setText("0");
                } else {
                    GoiCuoc goiCuoc = goiCuocs.get(position - 1);
                    lblPrice.setText(goiCuoc.getPriceStr());
                    lblDays.setText(goiCuoc.getDaysStr());
                    lblGift.setText(goiCuoc.getGiftStr());
                    lblTotalDays.setText(goiCuoc.getTotalDaysStr());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        hoatDongGanDay();
    }

    /**
     * Every 15 seconds for one hour, about 240 times, it shows a line built from a random
     * two-digit number and the price of one of the first packages, then runs R.anim.move on it.
     * The text comes from random numbers, not from server data. Nothing shows until loadGoiCuoc
     * has filled goiCuocs, and because onFinish does nothing, the line stops changing after the
     * hour.
     */
    private void hoatDongGanDay() {
        timer = new CountDownTimer(DateUtils.HOUR_IN_MILLIS, 15000) {
            public void onTick(long millisUntilFinished) {
                int userId = Common.randInt(0, 99);
                int goiCuocRandom = Common.randInt(0, 2);
                String sId=""+userId;

                // Pads to two digits: 7 becomes "07", and 42 stays "42".
                if(sId.length() == 1) sId = "0"+userId;

                if(goiCuocs != null && !goiCuocs.isEmpty()) {
                    // one of the first three packages, or of fewer when fewer are listed
                    goiCuocRandom = Math.min(goiCuocRandom, goiCuocs.size() - 1);
                    // Uses the raw number from getPrice, not the formatted price string shown in
                    // the spinner.
                    String hoatDongGanDay="********"+sId+" vừa thanh toán "+goiCuocs.get(goiCuocRandom).getPrice()+"đ";
                    lblUserMuaHang.setText(hoatDongGanDay);
                    Log.i("User mua hang", hoatDongGanDay);

                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.move);
                    lblUserMuaHang.startAnimation(animation);
                }

            }
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Builds the spinner list: the prompt at index 0, then one line per package as arrow, price,
     * dash and name, with a gift suffix only when gift is above 0. The adapter is set only when
     * the response has a data field. If the call fails or data is missing, the spinner stays empty
     * and its selected position is -1, which the purchase check rejects.
     */
    private void loadGoiCuoc() {
        ArrayList<String> sList = new ArrayList<>();
        sList.add("Chọn gói cước");
        Call<JsonObject> call = GameAPIClient.getClient().create(GameAPI.class).getGoiGiaHan();

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.body() != null && !response.body().isJsonNull() && response.body().isJsonObject()) {
                    JsonObject rs = response.body().getAsJsonObject();
                    int status = -1;
                    String message="";

                    if(rs.has("status"))
                        status = rs.get("status").getAsInt();
                    if(rs.has("message"))
                        message = rs.get("message").getAsString();

                    // When data exists but is not an array, the spinner still gets an adapter
                    // holding only the prompt.
                    if(rs.has("data")) {
                        if(rs.get("data").isJsonArray()) {
                            JsonArray data = rs.get("data").getAsJsonArray();
                            Gson gson = new Gson();
                            Type goiCuocListType = new TypeToken<ArrayList<GoiCuoc>>(){}.getType();

                            // Gson maps each array element to a GoiCuoc by field name. It replaces
                            // goiCuocs, so spinner entry n lines up with element n - 1.
                            goiCuocs = gson.fromJson(data, goiCuocListType);

                            for(int i=0; i<goiCuocs.size(); i++) {
                                GoiCuoc goiCuoc  = goiCuocs.get(i);
                                String price = goiCuoc.getPriceStr();
                                String name = goiCuoc.getName();
                                String str = " ➢ " + price + " - " + name;

                                if(goiCuoc.getGift() > 0)
                                    str += " (Tặng thêm " + goiCuoc.getGift() + " ngày)";

                                sList.add(str);
                            }
                        }

                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context,R.layout.spinner_item, sList);
                        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                        spGoi.setAdapter(spinnerAdapter);
                    }

                    Log.i("code", ""+ status);
                    Log.i("msg", ""+ message);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                Log.i("msg", ""+ t.getMessage());
            }
        });
    }

    /**
     * Loads balance, expiry and history for a user code, or with an empty code resets those views
     * to the logged-out state at once. From a response it sets totalAmount, updates the expired
     * flag on key and saves the key, then replaces the history adapter.
     */
    private void getTransactions(String code) {
        if(!code.equals("")) {
            Call<JsonObject> call = GameAPIClient.getClient().create(GameAPI.class).getTransactions(code);

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    if (response.body() != null && !response.body().isJsonNull() && response.body().isJsonObject()) {
                        JsonObject rs = response.body().getAsJsonObject();
                        int status = -1;
                        String message = "";
                        long expireDate = 0;

                        if(rs.has("status"))
                            status = rs.get("status").getAsInt();
                        if(rs.has("message"))
                            message = rs.get("message").getAsString();
                        if(rs.has("totalAmount"))
                            totalAmount = rs.get("totalAmount").getAsInt();
                        else
                            totalAmount = 0;

                        lblSoDuValue.setText(Common.formatNumThousand(totalAmount));

                        // A JSON null expiry is skipped and leaves 0, which takes the
                        // not-subscribed branch below.
                        if(rs.has("expireDate") && !rs.get("expireDate").isJsonNull())
                            expireDate = rs.get("expireDate").getAsLong();

                        // expireDate is compared as epoch milliseconds against the device clock.
                        if(expireDate > 0) {
                            // lay ngay hien tai
                            Date now = new Date();
                            long timeNow = now.getTime();
                            if(expireDate < timeNow) {
                                lblHanSuDungValue.setText("0 ngày");
                                lblExpireDate.setText("Hết hạn. Vui lòng gia hạn để tiếp tục sử dụng");
                                key.setExpired(true);
                            } else {
                                // With 2.5 days left, s / DAY_IN_MILLIS truncates to 2 and the
                                // label reads 3 ngày; with ten minutes left it reads 1 ngày.
                                long s = expireDate - timeNow;
                                // days left, counting the day under way
                                int hd = (int) (s / DateUtils.DAY_IN_MILLIS) + 1;

                                lblHanSuDungValue.setText(hd+" ngày");
                                // Expiry day is shown as yyyy-MM-dd in the device's default time
                                // zone.
                                Date d = new Date(expireDate);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                lblExpireDate.setText("Đến hết ngày: "+sdf.format(d));
                                key.setExpired(false);
                            }
                            // Saves the new expired flag with the stored user, so it persists
                            // beyond this screen.
                            prefs.setUser(key,gameId);
                        } else {
                            lblHanSuDungValue.setText("0 ngày");
                            lblExpireDate.setText("Vui lòng Chọn gói cước > thanh toán để sử dụng phần mềm.");
                            key.setExpired(true);
                            prefs.setUser(key,gameId);
                        }

                        // History replaces the adapter only when data is an array; otherwise the
                        // previous list stays on screen.
                        if(rs.has("data") && rs.get("data").isJsonArray()) {
                            JsonArray data = rs.get("data").getAsJsonArray();
                            Gson gson = new Gson();
                            Type transactionListType = new TypeToken<ArrayList<Transaction>>(){}.getType();

                            ArrayList<Transaction> lichSuGiaoDich = gson.fromJson(data, transactionListType);

                            TransactionAdapter adapter = new TransactionAdapter(context,lichSuGiaoDich);
                            lvLichSuGiaoDich.setAdapter(adapter);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    Log.i("msg", ""+ t.getMessage());
                }
            });

        } else {
            lblSoDuValue.setText("0");
            TransactionAdapter adapter = new TransactionAdapter(context,new ArrayList<Transaction>());
            lvLichSuGiaoDich.setAdapter(adapter);
            lblExpireDate.setText("");
            lblHanSuDungValue.setText("0 ngày");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks, so they no longer update this activity's views after it is destroyed.
        // onCreate always starts the timer, so it is set by this point.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu handling is shared through Common.processMenu, and its result is returned as the
        // handled flag.
        return Common.processMenu(item,this);
    }

    /**
     * Returns ANDROID_ID on API 23 and above. Below that it prefers TelephonyManager's device id
     * and falls back to ANDROID_ID when that is null. The login request sends the result as its
     * device field.
     */
    public static String getDeviceId(Context context) {
        String deviceId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            deviceId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        else{
            final TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephony.getDeviceId() != null){
                deviceId = mTelephony.getDeviceId();
            }
            else{
                deviceId = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }
        return deviceId;
    }
}
