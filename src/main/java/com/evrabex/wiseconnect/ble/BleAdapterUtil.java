package com.evrabex.wiseconnect.ble;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the rest of the app that the SDK's use of the radio changed (an advert cycle or a status
 * scan ended). Callers set the event code first (always 65 in this SDK), then send it with a
 * context: it goes out as a broadcast with action {@link #ACTION} and the code in extra "event".
 * The setter/sender pairs under their several names all do this.
 */
public class BleAdapterUtil {

    public static final String ACTION = "BleAdapterEvent";

    private static int event;

    public static void setState(int code) {
        event = code;
    }

    public static void setScanFilter(int code) {
        event = code;
    }

    public static void setStatus(int code) {
        event = code;
    }

    public static void notifyEvent(int code) {
        event = code;
    }

    public static void applyState(Context context) {
        send(context);
    }

    public static void applyScanFilter(Context context) {
        send(context);
    }

    public static void sendStatus(Context context) {
        send(context);
    }

    public static void notifyEvent(Context context) {
        send(context);
    }

    public static void refresh(Context context) {
        send(context);
    }

    private static void send(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION);
        intent.putExtra("event", event);
        context.sendBroadcast(intent);
    }
}
