/*
 * Shared, immutable State constants. State.withMsg builds a new State when detail is added, so the
 * constant's own text never changes. The codes run without gaps from -1001 to -1015, so the next
 * client error would take -1016.
 */
package com.zenlatix.base.userpayment;

/**
 * Errors raised on the client. Their codes are in a band of their own (-1001 down), apart from the
 * codes the server sends.
 */
public class ERROR_CODE {
    public static final State CLIENT_NET_ERROR = new State(-1001, "client net error");
    public static final State CLIENT_SDK_NOT_INIT = new State(-1002, "sdk not init");
    public static final State CLIENT_HAS_LOGIN = new State(-1003, "has login");
    public static final State CLIENT_HAS_NOT_LOGIN = new State(-1004, "has not login");
    public static final State CLIENT_NOT_SUPPORT_THIS_LOGINTYPE = new State(-1005, "not support this login type");
    public static final State CLIENT_AUTO_LOGIN_FAIL = new State(-1006, "auto login fail");
    public static final State CLIENT_ITEMS_IS_NULL = new State(-1007, "items is null");
    public static final State CLIENT_NOT_FIND_ITEM = new State(-1008, "not find item");
    public static final State CLIENT_UNKNOW_EXCEPTION = new State(-1009, "unknow exception");
    /**
     * From here to -1015 the codes cover Google Play billing; the ones above cover network, init,
     * login state, item lookup and unexpected exceptions.
     */
    public static final State CLIENT_GOOGLE_NOT_INIT = new State(-1010, "google not init");
    public static final State CLIENT_GOOGLE_QUERY_FAIL = new State(-1011, "google query fail");
    public static final State CLIENT_GOOGLE_PAY_NOT_CONNECT = new State(-1012, "google pay not connect");
    public static final State CLIENT_GOOGLE_PAY_RESPONSE_NOTOK = new State(-1013, "google pay response not ok");
    public static final State CLIENT_GOOGLE_PAY_SKU_NOT_FOUND = new State(-1014, "google pay sku not found");
    public static final State CLIENT_GOOGLE_PAY_BUY_FAIL = new State(-1015, "google pay buy fail");
}
