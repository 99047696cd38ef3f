/*
 * Turns each account and payment step into one log record through ZenlaTixUploadService.log. Every
 * public upload method names its event and passes its arguments to upload as alternating key and
 * value strings, with numbers turned to decimal text. The two wrap methods put a logging callback
 * in front of the caller's, so a start-payment or one-step-payment outcome is logged before it
 * reaches the game. No state is kept between calls.
 */
package com.zenlatix.wabouserpayment;

import com.zenlatix.base.log.ZenlaTixUploadService;
import com.zenlatix.base.userpayment.LOGIN_TYPE;
import com.zenlatix.base.userpayment.SDKCallback;
import com.zenlatix.base.userpayment.StartPaymentResult;
import com.zenlatix.base.userpayment.State;

import java.util.HashMap;
import java.util.Map;

/**
 * The account and payment records: each upload logs one event with its arguments as attributes.
 */
public class EventName {

    /**
     * Logs eventName with the attributes given as key, value, key, value, ...
     */
    private static void upload(String eventName, String... keyValues) {
        // A fresh map per record; a repeated key keeps the later value.
        Map<String, String> attributes = new HashMap<>();
        // Steps in pairs, and i + 1 < length drops a trailing key that has no value: upload("ev",
        // "a") logs ev with an empty map, as does a call with no key values.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            attributes.put(keyValues[i], keyValues[i + 1]);
        }
        // Null values, when a caller passes them, go into the map as given.
        ZenlaTixUploadService.log(eventName, attributes);
    }

    public static void uploadException(Exception ex) {
        // Only the exception's toString (class name and message) is logged, not its stack trace.
        upload("up_exception", "exception", ex.toString());
    }

    public static void uploadRegister(String loginType) {
        upload("up_register", "loginType", loginType);
    }

    public static void uploadLogin(String isCheck, String loginType) {
        upload("up_login", "isCheck", isCheck, "loginType", loginType);
    }

    public static void uploadLoginFail(String isCheck, LOGIN_TYPE loginType, State state) {
        // The enum constant's name becomes loginType, and the State code goes as decimal text, so
        // code 5 is logged as "5".
        upload("up_login_fail", "isCheck", isCheck, "loginType", loginType.name(),
                "code", Integer.toString(state.getCode()), "msg", state.getMsg());
    }

    public static void uploadStartPayment(String itemId, String cpOrderId) {
        upload("up_start_payment", "itemId", itemId, "cpOrderId", cpOrderId);
    }

    public static void uploadOneStepPay(String itemId, String cpOrderId) {
        upload("up_one_step_pay", "itemId", itemId, "cpOrderId", cpOrderId);
    }

    public static void uploadClickPayment(String itemId, String cpOrderId, String paymentMethod, String localId) {
        upload("up_click_payment", "itemId", itemId, "cpOrderId", cpOrderId, "paymentMethod", paymentMethod, "localId", localId);
    }

    public static void uploadMethodPaymentStart(String itemId, String cpOrderId, String paymentMethod, String localId, long gameOrderId) {
        // Long.toString keeps the full 64-bit id, so the order id is logged exactly, as text.
        upload("up_method_payment_start", "itemId", itemId, "cpOrderId", cpOrderId, "paymentMethod", paymentMethod,
                "localId", localId, "gameOrderId", Long.toString(gameOrderId));
    }

    public static void uploadConsumeItem(long gameOrderId) {
        upload("up_consume_item", "gameOrderId", Long.toString(gameOrderId));
    }

    public static void uploadPaymentCheckFail(State state) {
        upload("up_payment_check_fail", "code", Integer.toString(state.getCode()), "msg", state.getMsg());
    }

    public static void uploadQuerySubCheckFail(State state) {
        upload("up_query_sub_check_fail", "code", Integer.toString(state.getCode()), "msg", state.getMsg());
    }

    public static void uploadPaymentGameOrderIdMiss(String orderId, String purchaseJson, String profileId) {
        // The whole purchase JSON travels as a single attribute value.
        upload("up_payment_game_order_id_miss", "orderId", orderId, "purchaseJson", purchaseJson, "profileId", profileId);
    }

    public static SDKCallback<StartPaymentResult> wrapStartPaymentCallback(String itemId, String cpOrderId, SDKCallback<StartPaymentResult> callback) {
        // The trailing underscore is the separator, so the outcomes log as
        // up_start_payment_success or up_start_payment_fail.
        return wrap("up_start_payment_", itemId, cpOrderId, callback);
    }

    public static SDKCallback<StartPaymentResult> wrapOneStepPaymentCallback(String itemId, String cpOrderId, SDKCallback<StartPaymentResult> callback) {
        return wrap("up_one_step_pay_", itemId, cpOrderId, callback);
    }

    /**
     * Logs the outcome as prefix + "success" or prefix + "fail", then hands it to the caller's callback.
     */
    private static SDKCallback<StartPaymentResult> wrap(final String prefix, final String itemId, final String cpOrderId,
                                                        final SDKCallback<StartPaymentResult> callback) {
        // A new wrapper is made per call and captures itemId and cpOrderId, so each outcome record
        // carries the ids that payment was started with.
        return new SDKCallback<StartPaymentResult>() {
            @Override
            public void success(StartPaymentResult result) {
                // The record is written before the caller's success runs, so it exists even if the
                // caller then throws.
                upload(prefix + "success", "itemId", itemId, "cpOrderId", cpOrderId, "gameOrderId", Long.toString(result.getGameOrderId()));
                callback.success(result);
            }

            @Override
            public void fail(State state) {
                // code and msg come from the failing State, the same attributes
                // uploadPaymentCheckFail logs.
                upload(prefix + "fail", "itemId", itemId, "cpOrderId", cpOrderId,
                        "code", Integer.toString(state.getCode()), "msg", state.getMsg());
                // The same State object is passed on unchanged.
                callback.fail(state);
            }
        };
    }
}
