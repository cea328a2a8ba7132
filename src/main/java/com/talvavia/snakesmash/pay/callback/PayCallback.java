/*
 * Declares a payment outcome listener: success, or an error code with description.
 */
package com.talvavia.snakesmash.pay.callback;

public interface PayCallback {
    void onSuccess();

    void onFail(int error, String desc);
}
