/*
 * Wraps the server's order endpoints: one creates an order for a goods id and payment platform,
 * the other asks whether an order has been paid. Each request is a signed POST that starts from
 * the user's own parameters. The payment check reshapes the server reply so that an unpaid order
 * reaches the caller as a failure. That lets OrderFinishUtil retry on failure alone.
 */
package com.talvavia.snakesmash.pay.api;

import com.welib.http.Callback;
import com.welib.http.HttpUtil;
import com.welib.http.entity.ErrorInfo;
import com.welib.http.entity.Result;
import com.talvavia.snakesmash.config.UrlConfig;
import com.talvavia.snakesmash.entity.OrderInfo;
import com.talvavia.snakesmash.entity.PayResultInfo;
import com.talvavia.snakesmash.entity.UserInfo;

import java.util.HashMap;

public class OrderApi {

    /**
     * 创建订单
     *
     * @param userInfo
     * @param goods_id
     * @param callback
     */
    public static void createOrder(final UserInfo userInfo, String goods_id, String pay_platform, final Callback<OrderInfo> callback) {

        // The user's parameters go in first and the order fields after, and the callback is handed
        // to HttpUtil unchanged.
        HttpUtil.newBuilder()
                .setNeedSign(true)
                .param(userInfo.buildParams())
                .addParam("goods_id", goods_id)
                .addParam("pay_platform", pay_platform)
                .url(UrlConfig.CREATE_ORDER_API)
                .build()
                .post(callback);
    }

    /**
     * 创建订单
     *
     * @param userInfo
     * @param goods_id
     * @param param
     * @param callback
     */
    public static void createOrder(final UserInfo userInfo, String goods_id, String pay_platform, HashMap<String, String> param, final Callback<OrderInfo> callback) {

        // The request matches the overload above, with the caller's extra map added between the
        // user parameters and the order fields.
        HttpUtil.newBuilder()
                .setNeedSign(true)
                .param(userInfo.buildParams())
                .param(param)
                .addParam("goods_id", goods_id)
                .addParam("pay_platform", pay_platform)
                .url(UrlConfig.CREATE_ORDER_API)
                .build()
                .post(callback);
    }

    /**
     * 访问服务器支付订单结果
     *
     * @param userInfo
     * @param order_id
     * @param callback
     */
    public static void checkPayResult(final UserInfo userInfo, String order_id, final Callback<PayResultInfo> callback) {
        HttpUtil.newBuilder()
                .setNeedSign(true)
                .param(userInfo.buildParams())
                .addParam("order_id", order_id)
                .url(UrlConfig.CHECK_ORDER_FINISHED)
                .build()
                .post(new Callback<PayResultInfo>() {
                    @Override
                    public void onSuccess(Result<PayResultInfo> result) {
                        // A reply that arrives as success but whose data says unpaid becomes a
                        // failure with code 1000. It goes through this wrapper's own onFail, so
                        // both routes end at the same null check.
                        if (result.data.isPaySuccess()) {
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } else {
                            onFail(new ErrorInfo(1000, "支付失败"));
                        }
                    }

                    @Override
                    public void onFail(ErrorInfo error) {
                        // Transport errors and the unpaid case both land here; with a null
                        // callback they are dropped.
                        if (callback != null) {
                            callback.onFail(error);
                        }
                    }
                });
    }

}
