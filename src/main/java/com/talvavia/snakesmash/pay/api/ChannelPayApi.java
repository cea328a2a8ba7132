/*
 * Starts a purchase by showing the payment chooser for the goods price. When the user picks a
 * method, it asks the server to create an order and passes the caller's callback straight through.
 * If the user closes the dialog, failure is reported to that same callback instead.
 */
package com.talvavia.snakesmash.pay.api;

import android.content.Context;

import com.welib.http.Callback;
import com.welib.http.entity.ErrorInfo;
import com.talvavia.snakesmash.entity.GoodsInfo;
import com.talvavia.snakesmash.entity.OrderInfo;
import com.talvavia.snakesmash.entity.UserInfo;
import com.talvavia.snakesmash.pay.ui.PaySelectView;
import com.talvavia.snakesmash.util.LogUtil;

public class ChannelPayApi {
    private static final String TAG = "channel pay";

    private static final int ali_pay_platform = 2;
    private static final int wx_pay_platform = 3;

    public static void doPay(final Context context, final UserInfo userInfo, final GoodsInfo goodsInfo, final Callback<OrderInfo> callback) {
        LogUtil.i(TAG, "official------create order:" + goodsInfo.goods_name);
        PaySelectView.showPayView(context, goodsInfo.goods_price, new PaySelectView.PaySelectCallback() {
            @Override
            public void onSelectPay(PaySelectView.PayType type) {
                // Any type other than Alipay falls to the WeChat value, so a new PayType would be
                // sent as platform 3 unless this line changes.
                int pay_platform = type == PaySelectView.PayType.TYPE_ALI_PAY ? ali_pay_platform : wx_pay_platform;
                OrderApi.createOrder(userInfo, goodsInfo.goods_id, String.valueOf(pay_platform), callback);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    // Error code 1001 marks a user cancel, apart from the 1000 that the order
                    // checks use; a null callback ends silently.
                    callback.onFail(new ErrorInfo(1001, "支付取消"));
                }

            }
        });
    }

}
