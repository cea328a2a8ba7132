/*
 * Robolectric tests of the pay flow against one local order server, which the static block starts
 * for the whole class. Replies come back on a worker thread and are posted to the main looper, so
 * each test makes its calls and then pumps that looper with idleUntil before asserting. Got
 * captures a callback's outcome, and newOrder sets an order's pay state by writing into the
 * server's map. All tests share that server and its orders.
 */
package com.talvavia.snakesmash.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.talvavia.snakesmash.R;
import com.talvavia.snakesmash.entity.*;
import com.talvavia.snakesmash.pay.api.*;
import com.talvavia.snakesmash.pay.ui.PaySelectView;
import com.talvavia.snakesmash.stub.OrderServer;
import com.welib.http.Callback;
import com.welib.http.entity.ErrorInfo;
import com.welib.http.entity.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private static final OrderServer SERVER;
    private static final UserInfo USER = new UserInfo();
    private static final GoodsInfo GOODS = new GoodsInfo();

    static {
        try {
            // Port 0 takes any free port, which host() then reports; the IOException is wrapped
            // because a static initializer cannot throw checked exceptions.
            SERVER = new OrderServer(0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        // Set once, before UrlConfig reads it.
        System.setProperty("snakesmash.order_host", SERVER.host());
        USER.user_id = "u1";
        GOODS.goods_id = "g1";
        GOODS.goods_price = 6;
    }

    /**
     * Keeps the latest success or failure and counts successes, so a test can tell a repeated
     * delivery from a single one. The {} at some call sites makes an anonymous subclass, so
     * Got<OrderInfo> stays readable at run time as its generic superclass.
     */
    static class Got<T> implements Callback<T> {
        Result<T> result;
        ErrorInfo error;
        int successes;

        @Override
        public void onSuccess(Result<T> result) {
            this.result = result;
            successes++;
        }

        @Override
        public void onFail(ErrorInfo error) {
            this.error = error;
        }

        boolean done() {
            return result != null || error != null;
        }
    }

    // Runs the main looper's ready tasks until done, for about five seconds at most.
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Sleeping first gives the worker thread time to post its reply. A timeout returns without
        // failing, so a missing reply shows up later as a null result or error.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String newOrder(boolean paid) throws InterruptedException {
        Got<OrderInfo> got = new Got<OrderInfo>() {};
        OrderApi.createOrder(USER, "g1", "2", got);
        idleUntil(got::done);
        // The server keeps this same map and serializes it on every check, so later checks see the
        // new pay_state. If creation failed or timed out, got.result is null and this line throws.
        SERVER.orders.get(got.result.data.order_id).put("pay_state", paid ? "1" : "0");
        return got.result.data.order_id;
    }

    private static String price() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pay_price_tv)).getText().toString();
    }

    private static Dialog click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        return dialog;
    }

    @Test
    public void payDialogShowsPriceAndReportsChoiceOrCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder got = new StringBuilder();
        PaySelectView.PaySelectCallback callback = new PaySelectView.PaySelectCallback() {
            @Override
            public void onSelectPay(PaySelectView.PayType type) {
                got.append(type).append(' ');
            }

            @Override
            public void onCancel() {
                got.append("cancel");
            }
        };
        PaySelectView.showPayView(activity, 6, callback);
        assertEquals("￥ 6.00", price());
        Dialog chosen = click(R.id.ali_pay_selected);
        PaySelectView.showPayView(activity, 6, callback);
        // Because || short-circuits, close_iv on the second dialog is clicked only if the first
        // dialog is already hidden. The assertion needs both to be closed, and the close click
        // adds cancel.
        assertFalse(chosen.isShowing() || click(R.id.close_iv).isShowing());
        assertEquals("TYPE_ALI_PAY cancel", got.toString());
    }

    @Test
    public void doPayCreatesTheChosenOrderOrFailsOnClose() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Got<OrderInfo> paid = new Got<OrderInfo>() {};
        ChannelPayApi.doPay(activity, USER, GOODS, paid);
        assertEquals("￥ 6.00", price());
        click(R.id.wx_pay_selected);
        idleUntil(paid::done);
        Map<String, String> order = SERVER.orders.get(paid.result.data.order_id);
        // Picking the wx option is expected to create an order with pay_platform 3 and the good's
        // id from GOODS.
        assertEquals("3 g1", order.get("pay_platform") + " " + order.get("goods_id"));

        Got<OrderInfo> closed = new Got<OrderInfo>() {};
        ChannelPayApi.doPay(activity, USER, GOODS, closed);
        click(R.id.close_iv);
        // The failure must arrive synchronously with code 1001, because the looper is not idled
        // before this assertion.
        assertEquals(1001, closed.error.code);
    }

    @Test
    public void createOrderSendsExtraParamsUnderGoodsIdAndPlatform() throws InterruptedException {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("channel", "tap");
        // extra also carries goods_id and pay_platform. The assertion below expects the explicit
        // arguments g1 and 2 to win, while other entries such as channel pass through unchanged.
        extra.put("goods_id", "other");
        extra.put("pay_platform", "9");
        Got<OrderInfo> got = new Got<OrderInfo>() {};
        OrderApi.createOrder(USER, "g1", "2", extra, got);
        idleUntil(got::done);
        Map<String, String> order = SERVER.orders.get(got.result.data.order_id);
        assertEquals("tap g1 2 u1", order.get("channel") + " " + order.get("goods_id") + " " + order.get("pay_platform") + " " + order.get("user_id"));
    }

    @Test
    public void checkPayResultGivesPaidUnpaidOrTheServersError() throws InterruptedException {
        Got<PayResultInfo> unpaid = new Got<>();
        OrderApi.checkPayResult(USER, newOrder(false), unpaid);
        Got<PayResultInfo> paid = new Got<>();
        OrderApi.checkPayResult(USER, newOrder(true), paid);
        Got<PayResultInfo> unknown = new Got<>();
        OrderApi.checkPayResult(USER, "no-such-order", unknown);
        idleUntil(() -> unpaid.done() && paid.done() && unknown.done());
        // An unpaid order is expected to come back as failure 1000, not as a success with
        // pay_state 0.
        assertEquals(1000, unpaid.error.code);
        assertTrue(paid.result.data.isPaySuccess());
        // The server's NO_ORDER code is expected to reach onFail unchanged.
        assertEquals(OrderServer.NO_ORDER, unknown.error.code);
    }

    @Test
    public void finishCheckFailsAfterFiveChecksAndReportsSuccessOnce() throws InterruptedException {
        Got<PayResultInfo> unpaid = new Got<>();
        OrderFinishUtil.checkPayResult(USER, GOODS, newOrder(false), unpaid);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each unpaid check should schedule the next one 1500 ms later, and the error must stay
        // null through all five rounds.
        for (int check = 1; check <= 5; check++) {
            // A zero next-task time means nothing is queued yet, so this waits until the reply has
            // arrived and scheduled the next check.
            idleUntil(() -> !looper.getNextScheduledTaskTime().isZero());
            assertEquals(SystemClock.uptimeMillis() + 1500, looper.getNextScheduledTaskTime().toMillis());
            assertNull(unpaid.error);
            // Moves the paused looper's clock ahead by 1500 ms, which runs the delayed check.
            looper.idleFor(Duration.ofMillis(1500));
        }
        assertEquals(1000, unpaid.error.code);
        assertFalse(ShadowLog.getLogsForTag("order finish").isEmpty());

        String paidId = newOrder(true);
        Got<PayResultInfo> paid = new Got<>();
        OrderFinishUtil.checkPayResult(USER, GOODS, paidId, paid);
        idleUntil(paid::done);
        // A second check of an order already reported as paid must not deliver another success.
        OrderFinishUtil.checkPayResult(USER, GOODS, paidId, paid);
        // Nothing should ever satisfy this, so the wait runs its full five seconds before the
        // count is checked.
        idleUntil(() -> paid.successes > 1);
        assertEquals(1, paid.successes);
    }
}
