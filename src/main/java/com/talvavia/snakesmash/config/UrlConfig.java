/*
 * Builds the create and check URLs once, when the class loads, so snakesmash.order_host must be
 * set before its first use.
 */
package com.talvavia.snakesmash.config;

/**
 * The order server's addresses, on the host that the system property snakesmash.order_host gives.
 */
public class UrlConfig {
    private static final String HOST = System.getProperty("snakesmash.order_host", "http://localhost:8080");

    public static final String CREATE_ORDER_API = HOST + "/order/create";
    public static final String CHECK_ORDER_FINISHED = HOST + "/order/check";
}
