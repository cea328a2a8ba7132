/*
 * Polls the server for an order's payment result until it is paid or the check limit is reached.
 * Each failed check, including an unpaid reply, schedules the next one 1500 ms later on a Handler,
 * up to five requests. After the fifth failure the caller gets a failure and the order id is
 * logged. Successes pass through a static filter on the last paid order, shared by every poll.
 */
package com.talvavia.snakesmash.pay.api;

import android.os.Handler;

import com.welib.http.Callback;
import com.welib.http.entity.ErrorInfo;
import com.welib.http.entity.Result;
import com.talvavia.snakesmash.entity.GoodsInfo;
import com.talvavia.snakesmash.entity.PayResultInfo;
import com.talvavia.snakesmash.entity.UserInfo;
import com.talvavia.snakesmash.util.LogUtil;

public class OrderFinishUtil {
    private static final String TAG = "order finish";

    private static final int CHECK_INTERVAL = 1500;
    private static final int MAX_CHECK_COUNT = 5;

    /**
     * Holds only the last order id reported as paid, so another success for that same id is
     * dropped without calling the callback.
     */
    private static String lastOrderId = "";

    public static void checkPayResult(final UserInfo userInfo, final GoodsInfo goodsInfo, final String order_id, final Callback<PayResultInfo> callback) {
        checkPayResult(userInfo, goodsInfo, order_id, 1, callback);
    }

    private static void checkPayResult(final UserInfo userInfo, final GoodsInfo goodsInfo, final String order_id, int check_count, final Callback<PayResultInfo> callback) {
        // Counts 1 to 5 send requests. After the fifth failure another 1500 ms passes before count
        // 6 lands here, so about 7.5 s of delay build up before the final failure.
        if (check_count > MAX_CHECK_COUNT) {
            if (callback != null) {
                callback.onFail(new ErrorInfo(1000, "支付失败"));
            }
            reportTradeProblem(order_id);
            return;
        }
        final int nextCount = check_count + 1;
        OrderApi.checkPayResult(userInfo, order_id, new Callback<PayResultInfo>() {
            @Override
            public void onSuccess(Result<PayResultInfo> result) {
                if (lastOrderId.equals(order_id)) {
                    return;
                }

                lastOrderId = order_id;
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFail(ErrorInfo error) {
                // new Handler() binds to the Looper of the thread running this callback, so that
                // thread must have one, and the retry runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPayResult(userInfo, goodsInfo, order_id, nextCount, callback);
                    }
                }, CHECK_INTERVAL);
            }
        });
    }

    private static void reportTradeProblem(String order_id) {
        LogUtil.i(TAG, "order not paid after " + MAX_CHECK_COUNT + " checks:" + order_id);
    }
}
