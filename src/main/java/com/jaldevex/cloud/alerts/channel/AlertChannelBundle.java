/*
 * Holds a parsed alert-channel reply: the constructor hands the raw JSON to ApiResponse, and the
 * parser then fills in the total and the channel list through the setters.
 */
package com.jaldevex.cloud.alerts.channel;

import com.jaldevex.cloud.ApiResponse;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Reply of AlertManager.fetchAlertChannels: alertChannelCount and the channels.
 */
public class AlertChannelBundle extends ApiResponse {
    private int total;
    /**
     * Starts empty, so getChannels is non-null before parsing; setChannels keeps the given list
     * itself, not a copy.
     */
    private List<AlertChannel> channels = new ArrayList<>();

    public AlertChannelBundle(JSONObject json) {
        super(json);
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public void setChannels(List<AlertChannel> channels) {
        this.channels = channels;
    }

    public List<AlertChannel> getChannels() {
        return channels;
    }
}
