/*
 * Holds the order id that order creation hands back.
 */
package com.talvavia.snakesmash.entity;

public class OrderInfo {
    public String order_id;
}
