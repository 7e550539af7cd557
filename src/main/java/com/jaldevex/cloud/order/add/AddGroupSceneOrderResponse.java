/*
 * Response bean whose constructor hands the raw JSON to ApiResponse and whose order list starts
 * empty, so reading it before a parser calls setOrderList gives no orders rather than null.
 */
package com.jaldevex.cloud.order.add;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.OrderInfo;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Reply of OrderApiClient.addGroupSceneOrders: each order with its ids and status (1 = OK).
 */
public class AddGroupSceneOrderResponse extends ApiResponse {
    private List<OrderInfo> orderList = new ArrayList<>();

    public AddGroupSceneOrderResponse(JSONObject json) {
        super(json);
    }

    public void setOrderList(List<OrderInfo> orderList) {
        this.orderList = orderList;
    }

    public List<OrderInfo> getOrderList() {
        return orderList;
    }
}
