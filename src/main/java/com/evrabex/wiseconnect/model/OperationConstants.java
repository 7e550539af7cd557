package com.evrabex.wiseconnect.model;

/** Operation modes passed with schedule and status requests. */
public class OperationConstants {
    public static final int DEFAULT_SCHEDULE_MODE = 0;
    public static final int UNSUPPORTED_MODE = -1;
}
