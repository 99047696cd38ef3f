/*
 * Holds the request paths that ServerCall appends to the configured host, one constant per server
 * operation: account paths sit under /api/user and payment paths under /api/pay.
 */
package com.zenlatix.wabouserpayment;

/**
 * The game server's paths, appended to the host that the config's gameUrl gives.
 */
public class UrlPath {
    public static final String LOGIN_PATH = "/api/user/login";
    public static final String AUTH_PATH = "/api/user/auth";
    public static final String BIND_PATH = "/api/user/bind";
    public static final String UNBIND_PATH = "/api/user/unbind";
    public static final String INFO_PATH = "/api/user/info";
    public static final String GENERATE_TRANSFER_CODE_PATH = "/api/user/transfercode/generate";
    public static final String GET_BIND_TRANSFER_CODE_PATH = "/api/user/transfercode/get";
    public static final String BIND_TRANSFER_CODE_PATH = "/api/user/transfercode/bind";
    public static final String SHOPITEMS_PATH = "/api/pay/items";
    public static final String PAYMENTPARAMS_PATH = "/api/pay/params";
    public static final String GET_UNCONSUME_PATH = "/api/pay/unconsume";
    public static final String CONSUME_ITEM_PATH = "/api/pay/consume";
    public static final String GOOGLE_CHECK_PATH = "/api/pay/google/check";
    public static final String GOOGLE_SUB_CHECK_PATH = "/api/pay/google/subcheck";
    public static final String GOOGLE_QUERY_SUB_PATH = "/api/pay/google/querysub";
}
