/*
 * Drives ProfileActivity under Robolectric through login and phone checks, logout, balance and
 * expiry display, the transaction history, the package spinner, buying, topping up and the
 * recent-purchase banner. Each test sets up its state with helpers from AppTest (login, paidLogin,
 * openProfile, openProfileScreen) and the api and keyPrefs objects. It then reads results from
 * views by id, from keyPrefs, or from the activity Robolectric records as started. Results that
 * arrive later are awaited with waitFor and waitForText, or by idling the main looper, so the
 * assertions only see a screen that has been updated.
 */
package com.renveza.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ProfileActivityTest extends AppTest {
    /**
     * Reads a TextView's current text as a String; every message and figure on the screen is
     * compared through this.
     */
    private static String shown(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /**
     * The history ListView has header or footer views, so its adapter is wrapped in a
     * HeaderViewListAdapter; unwrapping it gives a count and rows that hold only the transactions.
     */
    private static ListAdapter history(ProfileActivity profile) {
        return ((HeaderViewListAdapter) ((ListView) profile.findViewById(R.id.lvLichSuGiaoDich)).getAdapter()).getWrappedAdapter();
    }

    /**
     * Checks one history row's amount and description, and which drawable resource its status icon
     * was created from, using Robolectric's record of the resource id rather than comparing
     * images.
     */
    private static void assertRow(View row, String amount, String text, int icon) {
        assertEquals(amount, ((TextView) row.findViewById(R.id.tvAmout)).getText().toString());
        assertEquals(text, ((TextView) row.findViewById(R.id.tvGiaoDich)).getText().toString());
        ImageView status = row.findViewById(R.id.imStatus);
        assertEquals(icon, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loginChecksThePhoneThenRegistersLocksItAndLoadsTheHistory() {
        ProfileActivity profile = openProfileScreen();
        profile.findViewById(R.id.btnLog).performClick();
        assertEquals("Nhập số điện thoại", shown(profile, R.id.lblMessage));
        ((TextView) profile.findViewById(R.id.txtSoDienThoai)).setText("090123456");
        // A nine-digit number is rejected, while the ten-digit number used by login() below is
        // accepted.
        profile.findViewById(R.id.btnLog).performClick();
        assertEquals("Số điện thoại không hợp lệ", shown(profile, R.id.lblMessage));

        profile = login("0901234567");
        Key key = keyPrefs.getKey(gameId);
        assertEquals("0901234567", key.getPhone());
        assertFalse(key.getCode().isEmpty());
        assertEquals(gameId, key.getApp());
        assertEquals(today(), key.getLoginDate());
        // Once logged in, the phone field is locked and Logout takes the place of Login, which is
        // made INVISIBLE rather than GONE.
        assertFalse(profile.findViewById(R.id.txtSoDienThoai).isEnabled());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnLogout).getVisibility());
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.btnLog).getVisibility());
        // unpaid: no balance and no days, the pay-to-use text, and the login stored as expired
        assertEquals("0", shown(profile, R.id.lblSoduValue));
        assertEquals("0 ngày", shown(profile, R.id.lblHanSuDungValue));
        assertEquals("Vui lòng Chọn gói cước > thanh toán để sử dụng phần mềm.", shown(profile, R.id.lblExpireDate));
        assertTrue(key.isExpired());
    }

    @Test
    public void logoutForgetsTheLoginAndEmptiesTheHistory() {
        login("0901234568");
        api.topUp(keyPrefs.getKey(gameId).getCode(), 30000);
        ProfileActivity profile = openProfile(30000);
        assertEquals(1, history(profile).getCount());

        profile.findViewById(R.id.btnLogout).performClick();
        assertEquals("", keyPrefs.getKey(gameId).getPhone());
        TextView phone = profile.findViewById(R.id.txtSoDienThoai);
        assertTrue(phone.isEnabled());
        assertEquals("", phone.getText().toString());
        assertEquals(0, history(profile).getCount());
        assertEquals("0", shown(profile, R.id.lblSoduValue));
        // Buy is tried after logout to show that the screen no longer treats the earlier login as
        // current.
        profile.findViewById(R.id.btnThanhToan).performClick();
        assertEquals("Vui lòng đăng nhập", shown(profile, R.id.lblMessageThanhToan));
    }

    @Test
    public void balanceDaysLeftExpiryAndHistoryFollowTheApi() {
        paidLogin("0901234569", 100000, 2);
        // openProfile gets the balance left: 100000 topped up minus 50000 for the monthly package,
        // which is item 2 in the spinner.
        ProfileActivity profile = openProfile(50000);
        // The monthly package gives 30 days plus its 3 gift days, so 33 days counted from today,
        // and the expiry label shows that end date.
        String until = day(33);
        assertEquals("33 ngày", shown(profile, R.id.lblHanSuDungValue));
        assertEquals("Đến hết ngày: " + until, shown(profile, R.id.lblExpireDate));

        ListAdapter history = history(profile);
        // Rows come newest first, so the purchase is at index 0 and the top-up at index 1.
        assertEquals(2, history.getCount());
        View purchase = history.getView(0, null, null);
        // Transaction ids are read back from the adapter because the test does not fix them; a
        // purchase row shows a minus sign, its end date and the package name, and a top-up row
        // shows a plus sign.
        assertRow(purchase, "-" + Common.formatNumThousand(50000),
                "Mua: " + ((Transaction) history.getItem(0)).getTransactionId()
                        + " - Đến ngày: " + until + " -  (Gói tháng - Thành công)", R.drawable.sucess);
        assertRow(history.getView(1, null, null), "+" + Common.formatNumThousand(100000),
                "Nạp: " + ((Transaction) history.getItem(1)).getTransactionId() + " (Nạp xu - Thành công)", R.drawable.sucess);

        api.expire(keyPrefs.getKey(gameId).getCode());
        profile = openProfile(50000);
        // After api.expire, the reopened screen must reload the account and mark the stored login
        // expired, which happens later, hence the waitFor.
        waitFor(() -> keyPrefs.getKey(gameId).isExpired());
        assertEquals("0 ngày", shown(profile, R.id.lblHanSuDungValue));
        assertEquals("Hết hạn. Vui lòng gia hạn để tiếp tục sử dụng", shown(profile, R.id.lblExpireDate));
    }

    @Test
    public void eachRowTellsItsSignAndStatus() {
        // These rows are built straight from JSON, with no activity or API. Amount 0 prints as +0
        // and reads as a top-up, while a negative amount reads as a purchase. Status 6 gives the
        // sent text and icon, and status 3 gives the failed ones.
        List<Transaction> rows = new Gson().fromJson("[{id:'1',transactionId:'GD1',amount:0,msg:'Nạp xu',status:6},"
                + "{id:'2',transactionId:'GD2',amount:-20000,expireDate:'2027-01-01',msg:'Gói tuần',status:3}]",
                new TypeToken<ArrayList<Transaction>>() { }.getType());
        TransactionAdapter adapter = new TransactionAdapter(context, rows);
        assertRow(adapter.getView(0, null, null), "+0", "Nạp: GD1 (Nạp xu - Đã gửi)", R.drawable.send);
        assertRow(adapter.getView(1, null, null), "-" + Common.formatNumThousand(20000),
                "Mua: GD2 - Đến ngày: 2027-01-01 -  (Gói tuần - Thất bại)", R.drawable.fail);
        // tvID shows the row's id field, not its transactionId.
        assertEquals("2", ((TextView) adapter.getView(1, null, null).findViewById(R.id.tvID)).getText().toString());
    }

    @Test
    public void packagesFillTheSpinnerAndTheChosenOneShowsItsFigures() {
        ProfileActivity profile = openProfileScreen();
        Spinner spGoi = profile.findViewById(R.id.spGoi);
        // The spinner fills later; its 4 items are the prompt at position 0 and three packages.
        waitFor(() -> spGoi.getCount() == 4);
        assertEquals("Chọn gói cước", spGoi.getItemAtPosition(0));
        assertEquals(" ➢ " + Common.formatNumThousand(20000) + "đ - Gói tuần", spGoi.getItemAtPosition(1));
        assertEquals(" ➢ " + Common.formatNumThousand(50000) + "đ - Gói tháng (Tặng thêm 3 ngày)", spGoi.getItemAtPosition(2));

        // Selection is delivered through the main looper, so the looper is idled before the labels
        // are read. Item 3 costs 120000 for 90 days plus 10 gift days, 100 in total.
        spGoi.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Common.formatNumThousand(120000) + "đ", shown(profile, R.id.lblPrice));
        assertEquals("90 ngày", shown(profile, R.id.lblDays));
        assertEquals("10 ngày", shown(profile, R.id.lblGift));
        assertEquals("100 ngày", shown(profile, R.id.lblTotalDays));
        spGoi.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Going back to the prompt entry resets the price label to 0.
        assertEquals("0", shown(profile, R.id.lblPrice));
    }

    @Test
    public void buyingNeedsALoginAPackageAndEnoughBalanceElseOffersATopUp() {
        ProfileActivity profile = openProfileScreen();
        profile.findViewById(R.id.btnThanhToan).performClick();
        assertEquals("Vui lòng đăng nhập", shown(profile, R.id.lblMessageThanhToan));

        login("0901234570");
        // With the package request failing, this screen opens with no packages, so Buy asks for a
        // package. The screen opened next has packages but still has the prompt selected, which
        // gives the same message.
        api.fail("/game/getGoiGiaHan");
        profile = openProfileScreen();
        profile.findViewById(R.id.btnThanhToan).performClick();
        assertEquals("Vui lòng chọn gói cước", shown(profile, R.id.lblMessageThanhToan));
        profile = openProfile(0);
        profile.findViewById(R.id.btnThanhToan).performClick();
        assertEquals("Vui lòng chọn gói cước", shown(profile, R.id.lblMessageThanhToan));

        ((Spinner) profile.findViewById(R.id.spGoi)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.btnThanhToan).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Không đủ xu"));
        clickPositive();
        assertEquals(PaymentActivity.class.getName(), startedActivity(profile));
    }

    @Test
    public void aCoveredPurchaseIsConfirmedPaidAndTheHistoryReloaded() {
        login("0901234571");
        api.topUp(keyPrefs.getKey(gameId).getCode(), 60000);
        ProfileActivity profile = openProfile(60000);
        buy(profile, 1);
        assertEquals("Mua gói cước thành công", shown(profile, R.id.lblMessageThanhToan));
        // Buying the 20000 weekly package from 60000 leaves 40000. The balance label only changes
        // after the reload, so it is awaited rather than read at once.
        waitForText(profile.findViewById(R.id.lblSoduValue), Common.formatNumThousand(40000));
        assertEquals(2, history(profile).getCount());
        // After a successful purchase the spinner returns to the prompt entry.
        assertEquals(0, ((Spinner) profile.findViewById(R.id.spGoi)).getSelectedItemPosition());
        assertFalse(keyPrefs.getKey(gameId).isExpired());
    }

    @Test
    public void topUpNeedsALoginThenOpensThePaymentPage() {
        ProfileActivity profile = openProfileScreen();
        profile.findViewById(R.id.btnNapXu).performClick();
        assertEquals("Vui lòng đăng nhập", shown(profile, R.id.lblMessage));
        // No started activity shows the refusal came before any intent was sent.
        assertNull(shadowOf(profile).getNextStartedActivity());

        profile = login("0901234572");
        profile.findViewById(R.id.btnNapXu).performClick();
        assertEquals(PaymentActivity.class.getName(), startedActivity(profile));
    }

    @Test
    public void recentActivityShowsAPurchaseEveryFifteenSeconds() {
        ProfileActivity profile = openProfileScreen();
        // The banner picks from the loaded packages, so the test first waits for all three to
        // reach the spinner.
        waitFor(() -> ((Spinner) profile.findViewById(R.id.spGoi)).getCount() == 4);
        TextView recent = profile.findViewById(R.id.lblUserMuaHang);
        // Polls in 100 ms steps for at most 150 steps, 15 simulated seconds, until the first
        // message appears.
        for (int step = 0; step < 150 && recent.getText().length() == 0; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The message is eight asterisks and two digits, then one of the three package prices in
        // plain digits, not thousand-formatted; the text is also animated.
        assertTrue(recent.getText().toString(), recent.getText().toString().matches("\\*{8}\\d{2} vừa thanh toán (20000|50000|120000)đ"));
        assertFalse(shadowOf(recent).getAnimations().isEmpty());

        // fewer than three packages listed: one, then none
        profile.goiCuocs.subList(1, 3).clear();
        // Clearing indices 1 and 2 of goiCuocs leaves only the 20000 package, so every 15-second
        // tick must name it.
        for (int tick = 0; tick < 10; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertTrue(recent.getText().toString().endsWith(" 20000đ"));
        }
        profile.goiCuocs.clear();
        // With the list empty, the test only requires that the next tick runs without throwing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    }
}
