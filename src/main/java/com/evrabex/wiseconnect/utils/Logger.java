package com.evrabex.wiseconnect.utils;

/** Another name for {@link com.evrabex.wiseconnect.model.Logger}; hands every call on to it. */
public class Logger extends com.evrabex.wiseconnect.model.Logger {
}
