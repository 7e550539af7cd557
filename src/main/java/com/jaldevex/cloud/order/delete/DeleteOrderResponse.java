/*
 * Response bean that passes the raw JSON to ApiResponse and holds the per-order results in a list
 * that starts empty; setOrderList stores the given list itself, so passing null makes the getter
 * return null.
 */
package com.jaldevex.cloud.order.delete;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.OrderInfo;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Reply of OrderApiClient.deleteOrders: the id and status (1 = OK) of each order
 * (orderDeleteDetails).
 */
public class DeleteOrderResponse extends ApiResponse {
    private List<OrderInfo> orderList = new ArrayList<>();

    public DeleteOrderResponse(JSONObject json) {
        super(json);
    }

    public void setOrderList(List<OrderInfo> orderList) {
        this.orderList = orderList;
    }

    public List<OrderInfo> getOrderList() {
        return orderList;
    }
}
