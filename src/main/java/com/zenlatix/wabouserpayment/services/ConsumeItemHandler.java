/*
 * Consumes purchased game orders on the server one at a time from a background looper thread. init
 * starts that thread, which creates the shared handler instance, and prepares GameOrderSave, the
 * store of pending order ids. consumeItem stores an id and posts a message. Each message takes the
 * next stored id and posts it synchronously to the consume endpoint. On success the id is removed
 * and a new message is posted at once; on failure the message is posted again after five seconds.
 * The chain ends only when the store has no id left.
 */
package com.zenlatix.wabouserpayment.services;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zenlatix.wabouserpayment.ServerCall;
import com.zenlatix.wabouserpayment.UrlPath;
import com.zenlatix.wabouserpayment.UserPaymentSDK;
import com.zenlatix.wabouserpayment.bean.ConsumeRead;
import com.zenlatix.wabouserpayment.bean.ConsumeResult;
import com.zenlatix.wabouserpayment.inter.ResponseParser;

/**
 * ConsumeItemHandler
 * <p>receive item needs to consume
 * <p>consume item forever
 */
public class ConsumeItemHandler extends Handler {
    public static String LOG_TAG = UserPaymentSDK.LOG_TAG + " ConsumeItemHandler";
    /**
     * Assigned on the HandlerThread after its looper is prepared, so getInstance returns null
     * until that thread has run.
     */
    private static ConsumeItemHandler instance;


    ConsumeItemHandler(Looper looper) {
        super(looper);
    }

    public static ConsumeItemHandler getInstance() {
        return instance;
    }

    /**
     * init must before another usage
     *
     * @param activity with context
     */
    public static void init(Activity activity) {
        HandlerThread handlerThread = new HandlerThread();
        handlerThread.start();
        GameOrderSave.init(activity);
    }

    public void consumeItem(long orderId) {
        //add to save
        GameOrderSave.add(orderId);
        start();
    }

    @Override
    public void handleMessage(Message msg) {
        // An id of zero or less means nothing is left, which ends the chain of self-posted
        // messages.
        long orderId = GameOrderSave.next();
        if (orderId > 0) {
            Log.i(LOG_TAG, "start to consume item " + orderId);
            //call
            ServerCall<ConsumeRead, ConsumeResult> serverCall = new ServerCall<>();
            ServerCall.SyncResult<ConsumeResult> call = serverCall.postJsonSync(true, UrlPath.CONSUME_ITEM_PATH, new ConsumeRead(orderId), new ResponseParser<ConsumeResult>() {
                @Override
                public ConsumeResult parse(JsonElement jsonElement) {
                    return new Gson().fromJson(jsonElement, ConsumeResult.class);
                }
            });
            //remove it if success
            if (0 == call.getState().getCode()) {
                GameOrderSave.remove(orderId);
                Log.i(LOG_TAG, "ConsumeItemHandler consume SUCCESS " + orderId);
                //here is consume one item success
                //consume next
                // Move straight on to the next stored order.
                sendMessage(new Message());
            } else {
                //try later
                Log.e(LOG_TAG, "ConsumeItemHandler consume with error " + orderId + " :" + call.getState().getCode() + " " + call.getState().getMsg() + " and try later");
                // Retry in 5000 ms.
                sendMessageDelayed(new Message(),5000);
            }
        } else {
            Log.i(LOG_TAG, "find no unconsume item and exit");
        }
        super.handleMessage(msg);
    }

    public void start() {
        sendMessage(new Message());
        Log.d(LOG_TAG, "start to consumeItem ");
    }

    public static class HandlerThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            instance = new ConsumeItemHandler(Looper.myLooper());
            Looper.loop();
        }
    }

}
