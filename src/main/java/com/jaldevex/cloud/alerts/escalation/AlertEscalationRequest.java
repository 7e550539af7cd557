package com.jaldevex.cloud.alerts.escalation;

import com.jaldevex.cloud.WiseRequest;
import java.util.ArrayList;

/**
 * Alerts to escalate (POST escalate): message ids, sent as {messageId}, and/or escalated
 * alerts, sent as {alertType, createdTimestamp}.
 */
public class AlertEscalationRequest extends WiseRequest {
    private ArrayList<Long> messageIds = new ArrayList<>();
    private ArrayList<EscalatedAlert> escalatedAlerts = new ArrayList<>();

    public void setMessageIds(ArrayList<Long> messageIds) {
        this.messageIds = messageIds;
    }

    public ArrayList<Long> getMessageIds() {
        return messageIds;
    }

    public void setEscalatedAlerts(ArrayList<EscalatedAlert> escalatedAlerts) {
        this.escalatedAlerts = escalatedAlerts;
    }

    public ArrayList<EscalatedAlert> getEscalatedAlerts() {
        return escalatedAlerts;
    }
}
