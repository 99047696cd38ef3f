/*
 * Polls the server for purchases not yet consumed and reports them to a registered
 * IPurchaseItemsListener, along with one-time items and subscription data. init starts a looper
 * thread that creates the shared handler. onStart schedules a query, and each finished query
 * schedules the next one with a longer delay from heatInterval until the last step. Results are
 * filtered against orders already held in GameOrderSave. They go to the listener only when their
 * hash differs from the last delivered set and they hold at least one item. The listener, the last
 * result and the one-time item list are static, so they are shared by every caller.
 */
package com.zenlatix.wabouserpayment.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zenlatix.base.userpayment.IPurchaseItemsListener;
import com.zenlatix.base.userpayment.OneTimeItem;
import com.zenlatix.base.userpayment.OneTimeItemList;
import com.zenlatix.base.userpayment.PurchaseItems;
import com.zenlatix.base.userpayment.SubscriptionData;
import com.zenlatix.base.userpayment.UnconsumeItem;
import com.zenlatix.wabouserpayment.ServerCall;
import com.zenlatix.wabouserpayment.UrlPath;
import com.zenlatix.wabouserpayment.UserPaymentSDK;
import com.zenlatix.wabouserpayment.bean.NullBodyRead;
import com.zenlatix.wabouserpayment.inter.ResponseParser;

import java.util.ArrayList;
import java.util.List;

public class UnconsumeItemHandler extends Handler {
    private static final int MESSAGE_QUERY = 20;
    /**
     * Delays in ms, indexed by curPos. After onStart the queries run after 100, 3000, 5000, 10000,
     * 30000 and 60000 ms, six queries in all, and polling then stops until onStart is called
     * again.
     */
    private final int[] heatInterval = {100, 3000, 5000, 10000, 30000, 60000};
    int curPos = 0;
    int maxPos = heatInterval.length - 1;
    private static UnconsumeItemHandler instance;
    private static IPurchaseItemsListener listener;
    private static PurchaseItems result = PurchaseItems.newOne();
    /**
     * Hash of the last stored result, starting from PurchaseItems.newOne(); a filtered response
     * with the same hash is ignored.
     */
    private static long currentHash = result.toHashValue();//for compare

    /**
     * True while a query runs on the handler thread; volatile so that reads on other threads see
     * the latest value.
     */
    private static volatile boolean calling = false;

    private static OneTimeItemList oneTimeItemList = new OneTimeItemList();
    /**
     * Starts true so the first tryCallOneTimeItems with a listener delivers the list even before
     * any item is added.
     */
    private static boolean oneTimeItemsHasChange = true;

    UnconsumeItemHandler(Looper looper) {
        super(looper);
    }

    private void beginCall() {
        calling = true;
    }

    /**
     * Moves curPos one step and schedules the next query with that delay; at the last index
     * nothing more is scheduled.
     */
    private void callFinish() {
        calling = false;
        //call next
        if (curPos < maxPos) {
            curPos++;
            Log.i(UserPaymentSDK.LOG_TAG, "QueryItemHandler would call in " + " " + heatInterval[curPos]);
            sendEmptyMessageDelayed(MESSAGE_QUERY, heatInterval[curPos]);
        } else {
            Log.i(UserPaymentSDK.LOG_TAG, "QueryItemHandler has up to end call");
        }
    }

    /**
     * if some order has consumed in local
     *
     * @param items from web server
     * @return which is not consume
     */
    private static PurchaseItems filterLocal(PurchaseItems items) {
        // Builds a new list rather than altering the server's; an order whose id GameOrderSave
        // already holds is dropped because it is waiting for local consumption.
        List<UnconsumeItem> itemList = new ArrayList<>();
        for (UnconsumeItem item :
                items.getUnconsumeItems()) {
            long gameOrderId = item.getGameOrderId();
            if (GameOrderSave.has(gameOrderId)) {
                //already stored locally, skip it
                Log.e(UserPaymentSDK.LOG_TAG, "find item " + gameOrderId + " has consume in database and send to ConsumeItemHandler ");
            } else {
                itemList.add(item);
            }
        }
        return new PurchaseItems(itemList);
    }

    public static UnconsumeItemHandler getInstance() {
        return instance;
    }

    private static boolean hasChange(PurchaseItems newOne) {
        // Change is judged only by comparing toHashValue with currentHash.
        return newOne.toHashValue() != currentHash;
    }

    public static void init() {
        HandlerThread handlerThread = new HandlerThread();
        handlerThread.start();
    }

    public static void setIPurchaseItemsListener(IPurchaseItemsListener iPurchaseItemsListener) {
        listener = iPurchaseItemsListener;
        // Delivers the current result at once, so a listener registered after a query has found
        // items still receives them.
        tryCallListener();
    }

    /**
     * set result return from web server when has change do call back
     *
     * @param purchaseResult items from web server
     */
    private static void setResult(PurchaseItems purchaseResult) {
        final PurchaseItems newOne = filterLocal(purchaseResult);
        if (!hasChange(newOne)) {
            return;
        }
        // The result and its hash are updated together, so an identical set is not delivered
        // twice.
        result = newOne;
        currentHash = result.toHashValue();
        tryCallListener();
    }

    private static void tryCallListener() {
        if (null != listener) {
            if (null != result) {
                // An empty result is never delivered, so the listener is not called when the
                // filtered set becomes empty.
                if (result.getUnconsumeItems().size() > 0) {
                    listener.getPurchaseItems(result);
                }
            }
        }
    }

    /**
     * add an item to the global oneTimeItemList
     *
     * @param oti will add as a child
     */
    public void addOneTimeItem(OneTimeItem oti) {
        oneTimeItemList.addItem(oti);
        // Flags the list so that the next tryCallOneTimeItems delivers it again.
        oneTimeItemsHasChange = true;
    }

    /**
     * pass subscription data to the listener
     *
     * @param subscriptionData data to pass
     */
    public void callSubscriptions(SubscriptionData subscriptionData) {
        if (null != listener) {
            //call at once
            Log.d(UserPaymentSDK.LOG_TAG, "ready to call getSubscriptionItems with [" + subscriptionData.toString() + "]");
            listener.getSubscriptionItems(subscriptionData);
        }
    }

    /**
     * @return global oneTimeItemList could be modify
     */
    public OneTimeItemList getOneTimeItemList() {
        return oneTimeItemList;
    }

    @Override
    public void handleMessage(Message msg) {
        ServerCall<NullBodyRead, PurchaseItems> serverCall = new ServerCall<>();
        // calling stays true until callFinish, which runs on both the success and error paths, so
        // onStart does not queue a second query meanwhile.
        beginCall();
        ServerCall.SyncResult<PurchaseItems> syncResult =
                serverCall.postJsonSync(true, UrlPath.GET_UNCONSUME_PATH, new NullBodyRead(), new ResponseParser<PurchaseItems>() {
                    @Override
                    public PurchaseItems parse(JsonElement jsonElement) {
                        Log.i(UserPaymentSDK.LOG_TAG, "parse ResponseParser " + jsonElement.toString());
                        return new Gson().fromJson(jsonElement, PurchaseItems.class);
                    }
                });
        // A state code of 0 means success; on an error the previous result is kept, but the next
        // query is still scheduled.
        if (0 == syncResult.getState().getCode()) {
            setResult(syncResult.getT());
            Log.i(UserPaymentSDK.LOG_TAG, "QueryItemHandler GetUnconsumeItems SUCCESS " + result.getUnconsumeItems().size());
        } else {
            Log.e(UserPaymentSDK.LOG_TAG, "QueryItemHandler GetUnconsumeItems with error " + syncResult.getState().getCode() + " " + syncResult.getState().getMsg());
        }
        callFinish();
        super.handleMessage(msg);
    }


    public void onStart() {
        // Resets the backoff. If a query is in flight, its callFinish moves curPos from 0 to 1 and
        // schedules the next query in 3000 ms instead of posting one here.
        curPos = 0;
        if (calling) {
            //skip send msg wait call finish
            Log.d(UserPaymentSDK.LOG_TAG, "QueryItemHandler is calling and skip send msg ");
        } else {
            // Any pending query is dropped first so that only one is queued.
            removeMessages(MESSAGE_QUERY);
            sendEmptyMessageDelayed(MESSAGE_QUERY, heatInterval[curPos]);
            Log.d(UserPaymentSDK.LOG_TAG, "QueryItemHandler onStart ");
        }
    }

    public void onStop() {
        // Only queued queries are removed; a query already running still reaches callFinish and
        // schedules another.
        removeMessages(MESSAGE_QUERY);
        Log.d(UserPaymentSDK.LOG_TAG, "QueryItemHandler opStop");
    }

    /**
     * call oneTimeItems if have
     */
    public void tryCallOneTimeItems() {
        if (null != listener && oneTimeItemsHasChange) {
            //call at once
            Log.d(UserPaymentSDK.LOG_TAG, "ready to call callOneTimeItems with [" + oneTimeItemList.toString() + "]");
            listener.getOneTimeItems(oneTimeItemList);
            // Cleared after delivery; the list is delivered again only after addOneTimeItem marks
            // a change.
            oneTimeItemsHasChange = false;
        }
    }




    /**
     * Sets the static instance on this thread, so getInstance returns null until the thread has
     * prepared its looper.
     */
    public static class HandlerThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            instance = new UnconsumeItemHandler(Looper.myLooper());
            Looper.loop();
        }
    }
}
