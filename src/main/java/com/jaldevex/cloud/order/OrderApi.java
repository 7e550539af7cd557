package com.jaldevex.cloud.order;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.order.add.AddGroupSceneOrderRequest;
import com.jaldevex.cloud.order.delete.DeleteOrderRequest;
import com.jaldevex.cloud.order.get.GetOrdersRequest;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * <font color="black">
 * Title : OrderApi
 * <br>
 * Descripton : Order API's
 * </font>
 */

public interface OrderApi {

    /**
     * <font color="black">
     * <p>
     * API to add an group scene order
     * <p>
     * </font>
     */
    public ApiResult addGroupSceneOrders(final AddGroupSceneOrderRequest request, final ResponseCallback callback);


    /**
     * <font color="black">
     * <p>
     * API to delete orders
     * <p>
     * </font>
     */
    public ApiResult deleteOrders(final DeleteOrderRequest request, final ResponseCallback callback);

    /**
     * <font color="black">
     * <p>
     * API to get Order details
     * <p>
     * </font>
     */
    public ApiResult getOrders(final GetOrdersRequest request, final ResponseCallback callback);
}
