/*
 * Runs jobs on a static pool of three background threads that all instances share. Each job hands
 * its result list to one registered callback through a Handler, so onComplete runs on the thread
 * the Handler is bound to. The callback is read only when the message is handled, so a callback
 * not set by then is skipped.
 */
package com.zenbefen.android.library.basewx.utils;

import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncHandleData {
    private static final int THREAD_NUM = 3;
    private static final ExecutorService _executorService = Executors
            .newFixedThreadPool(THREAD_NUM);
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * object, so instances must be created on a Looper thread such as the main thread.
     */
    private Handler _handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            ArrayList<Serializable> data_list = (ArrayList<Serializable>) msg.obj;

            if (_callback != null)
                _callback.onComplete(data_list);

            super.handleMessage(msg);
        }
    };
    private CompleteCallback _callback;

    public interface CompleteCallback {
        public void onComplete(ArrayList<Serializable> dataList);
    }

    public void setOnCompleteListener(CompleteCallback callback) {
        _callback = callback;
    }

    public void handleData(final String data) {
        _executorService.submit(new Runnable() {
            @Override
            public void run() {
                ArrayList<Serializable> data_list = null;
                try {
                    _handler.sendMessage(_handler.obtainMessage(0,
                            data_list));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void handleDataArr(final String data) {
        _executorService.submit(new Runnable() {
            @Override
            public void run() {
                ArrayList<Serializable> data_list = null;
                try {
                    _handler.sendMessage(_handler.obtainMessage(0,
                            data_list));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
