package com.jaldevex.cloud.alerts.channel;

/**
 * An alert channel of the alert-channel reply (alertChannelDetails), read by Gson. No caller
 * reads a member of it yet.
 */
public class AlertChannel {
}
