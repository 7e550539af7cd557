/*
 * Declares the alert calls of the cloud client. Each takes a request object and a ResponseCallback
 * and returns an ApiResult; the reply data arrives through the callback. Most calls have their own
 * request class. Configuration reads use PagedQuery and configuration writes use AlertHolder.
 * Details use UsageStats, and updateAlert takes a plain WiseRequest.
 */
package com.jaldevex.cloud.alerts;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.alert.AlertHolder;
import com.jaldevex.cloud.alert.PagedQuery;
import com.jaldevex.cloud.alerts.category.AlertCategoryRequest;
import com.jaldevex.cloud.alerts.channel.AlertChannelRequest;
import com.jaldevex.cloud.alerts.escalation.AlertEscalationRequest;
import com.jaldevex.cloud.alerts.query.AlertQueryRequest;
import com.jaldevex.cloud.alerts.query.AlertTypeRequest;
import com.jaldevex.cloud.alerts.subscription.AddSubscriptionRequest;
import com.jaldevex.cloud.station.UsageStats;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * The alert calls AlertManager makes (WiSeCloudManager.createAuthService and createAlertService
 * hand it out): categories, channels, types, messages, configuration, details, subscriptions and
 * settings. Each result arrives through the callback.
 */
public interface AlertService {

    ApiResult fetchAlertCategories(AlertCategoryRequest request, ResponseCallback callback);

    ApiResult fetchAlertChannels(AlertChannelRequest request, ResponseCallback callback);

    /**
     * Takes its own escalation request type and sends escalation data rather than fetching a list.
     */
    ApiResult escalateAlerts(AlertEscalationRequest request, ResponseCallback callback);

    /**
     * AlertQueryRequest is also the request type of fetchSubscriptions, fetchAlertSettings and
     * saveAlertSettings.
     */
    ApiResult fetchAlertMessages(AlertQueryRequest request, ResponseCallback callback);

    ApiResult fetchAlertTypes(AlertTypeRequest request, ResponseCallback callback);

    ApiResult addSubscription(AddSubscriptionRequest request, ResponseCallback callback);

    /**
     * The one call here that takes a PagedQuery.
     */
    ApiResult fetchAlertConfiguration(PagedQuery request, ResponseCallback callback);

    /**
     * Write counterpart of fetchAlertConfiguration, taking the configuration in an AlertHolder.
     */
    ApiResult updateAlertConfiguration(AlertHolder request, ResponseCallback callback);

    /**
     * Takes UsageStats, a type from the station package, as its request.
     */
    ApiResult fetchAlertDetails(UsageStats request, ResponseCallback callback);

    /**
     * Accepts any WiseRequest, with no alert-specific request type.
     */
    ApiResult updateAlert(WiseRequest request, ResponseCallback callback);

    ApiResult fetchSubscriptions(AlertQueryRequest request, ResponseCallback callback);

    ApiResult fetchAlertSettings(AlertQueryRequest request, ResponseCallback callback);

    /**
     * Shares AlertQueryRequest with fetchAlertSettings, so one request type serves both reading
     * and saving settings.
     */
    ApiResult saveAlertSettings(AlertQueryRequest request, ResponseCallback callback);
}
