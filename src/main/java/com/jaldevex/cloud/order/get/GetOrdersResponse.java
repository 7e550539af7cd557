/*
 * Response bean for a page of orders: the raw JSON goes to ApiResponse, and orderCount is stored
 * apart from orderList, with nothing here keeping the two in step; the list starts empty, so
 * reading it before parsing never gives null.
 */
package com.jaldevex.cloud.order.get;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.OrderInfo;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Reply of OrderApiClient.getOrders: orderCount and the orders.
 */
public class GetOrdersResponse extends ApiResponse {
    private int orderCount;
    private List<OrderInfo> orderList = new ArrayList<>();

    public GetOrdersResponse(JSONObject json) {
        super(json);
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderList(List<OrderInfo> orderList) {
        this.orderList = orderList;
    }

    public List<OrderInfo> getOrderList() {
        return orderList;
    }
}
