package com.evrabex.wiseconnect.model;

/** Another name for {@link Logger}; hands every call on to it. */
public class WiseLogger extends Logger {
}
