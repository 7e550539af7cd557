package com.jaldevex.cloud.order.add;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.OrderInfo;
import com.jaldevex.cloud.utils.CloudConstants;
import java.util.ArrayList;
import java.util.List;

/**
 * Group/scene orders to add (POST group-scene-order), sent as [{groupId, sceneId, orderId, tempId,
 * orgId}] for organization orgId. A path or method set here replaces the default.
 */
public class AddGroupSceneOrderRequest extends WiseRequest {
    private long orgId;
    private List<OrderInfo> orderList = new ArrayList<>();
    private String path;

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrderList(List<OrderInfo> orderList) {
        this.orderList = orderList;
    }

    public List<OrderInfo> getOrderList() {
        return orderList;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    private int method = CloudConstants.UNSPECIFIED;

    public void setMethod(int method) {
        this.method = method;
    }

    public int getMethod() {
        return method;
    }
}
