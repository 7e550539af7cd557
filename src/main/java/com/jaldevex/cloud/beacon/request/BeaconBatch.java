package com.jaldevex.cloud.beacon.request;

import com.jaldevex.cloud.StatusInfo;
import com.jaldevex.cloud.beacon.WiseCloudBeacon;

/**
 * The per-beacon results of a beacon push.
 */
public class BeaconBatch {

    /** One beacon of the reply with its status (code 1 = OK). */
    public static class Entry {
        private WiseCloudBeacon beacon;
        private StatusInfo status;

        public Entry(WiseCloudBeacon beacon, StatusInfo status) {
            this.beacon = beacon;
            this.status = status;
        }

        public WiseCloudBeacon getBeacon() {
            return beacon;
        }

        public StatusInfo getStatus() {
            return status;
        }
    }

}
