/*
 * Otto event bus, created on the first getInstance call and shared by every caller after that.
 */
package com.zenbefen.android.library.basewx.utils;

import com.squareup.otto.Bus;

public class MessageBus extends Bus {
    private static MessageBus mInstance;

    private MessageBus() {

    }

    public static MessageBus getInstance() {
        if (mInstance == null) {
            mInstance = new MessageBus();
        }
        return mInstance;
    }
}
