/*
 * Builds the payment chooser. The view inflates its layout, shows the price and turns taps on the
 * two payment areas and the close icon into calls on one PaySelectCallback. showPayView puts that
 * view in a non-cancelable dialog. It installs a callback that forwards each choice to the caller
 * and dismisses the dialog.
 */
package com.talvavia.snakesmash.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvavia.snakesmash.R;

/**
 * 支付选择界面
 * Dialog content for choosing Alipay or WeChat Pay and showing the price.
 */
public class PaySelectView extends RelativeLayout {

    private TextView payPriceTv;
    private FrameLayout aliPaySelected;
    private FrameLayout wxPaySelected;
    private ImageView closeIv;

    public enum PayType {
        TYPE_ALI_PAY,
        TYPE_WX_PAY
    }

    /**
     * Stays null until set, and each listener checks it, so a tap with no callback set does
     * nothing.
     */
    private PaySelectCallback payCallback;


    public interface PaySelectCallback {
        void onSelectPay(PayType type);

        void onCancel();
    }

    public PaySelectView(Context context, int price) {
        super(context);
        initView(price);
    }

    private void initView(int price) {
        // Inflating with this as root attaches the layout's children to this view, so the lookups
        // below find them.
        inflate(getContext(), R.layout.pay_select_view, this);

        payPriceTv = findViewById(R.id.pay_price_tv);
        aliPaySelected = findViewById(R.id.ali_pay_selected);
        wxPaySelected = findViewById(R.id.wx_pay_selected);
        closeIv = findViewById(R.id.close_iv);

        // The whole-number price is shown with two decimals, e.g. 6 becomes "￥ 6.00", using the
        // default locale.
        payPriceTv.setText(String.format("￥ %.2f", price * 1.0f));

        aliPaySelected.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payCallback != null) {
                    payCallback.onSelectPay(PayType.TYPE_ALI_PAY);
                }
            }
        });
        wxPaySelected.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payCallback != null) {
                    payCallback.onSelectPay(PayType.TYPE_WX_PAY);
                }
            }
        });
        closeIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payCallback != null) {
                    payCallback.onCancel();
                }
            }
        });
    }

    public void setSelectPayCallback(PaySelectCallback callback) {
        this.payCallback = callback;
    }

    public static void showPayView(final Context context, int price, final PaySelectCallback callback) {
        final PaySelectView paySelectView = new PaySelectView(context, price);
        final Dialog dialog = getDialog(paySelectView);
        // The wrapper is installed before the dialog is shown, so every tap already reaches it.
        paySelectView.setSelectPayCallback(new PaySelectCallback() {
            @Override
            public void onSelectPay(PayType type) {
                if (callback != null) {
                    callback.onSelectPay(type);
                }
                // A payment choice forwards first and dismisses after, so order creation starts
                // while the dialog is still up; cancel does the reverse.
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        dialog.show();
    }

    private static Dialog getDialog(View view) {
        Dialog dialog = new Dialog(view.getContext(), R.style.Dialog_alph80);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Neither an outside touch nor the back key can cancel the dialog, so the close icon and
        // the two payment areas are the only ways to dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }
}
