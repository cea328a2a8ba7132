/*
 * Parsed from a check reply's data; any pay_state other than 1 counts as unpaid.
 */
package com.talvavia.snakesmash.entity;

/**
 * The server's pay state of an order: 1 once it is paid.
 */
public class PayResultInfo {
    public int pay_state;

    public boolean isPaySuccess() {
        return pay_state == 1;
    }
}
