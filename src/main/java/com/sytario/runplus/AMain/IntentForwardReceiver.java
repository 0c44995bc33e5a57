/*
 * Receiver that passes every broadcast Intent it gets to the IntentListener given at construction,
 * so callers can react to broadcasts without subclassing BroadcastReceiver.
 */
package com.sytario.runplus.AMain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IntentForwardReceiver extends BroadcastReceiver {

    IntentListener listener;

    public IntentForwardReceiver(IntentListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.listener.onIntentReceived(intent);
    }

    public interface IntentListener{
        public void onIntentReceived(Intent intent);
    }
}
