package com.evrabex.wiseconnect.events;

import android.content.Context;

/** The EventScanner of WiseConnect.getEvents, bound to the caller's context. */
public class RawDataEventScanner implements EventScanner {

    final Context context;

    public RawDataEventScanner(Context context) {
        this.context = context;
    }
}
