package com.evrabex.wiseconnect.events;

/** What WiseConnect.getEvents hands out; no caller uses a member of it yet. */
public interface EventScanner {
}
