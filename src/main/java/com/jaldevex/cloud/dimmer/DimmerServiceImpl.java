/*
 * Pulls one page of icons. It builds the query from the request's cursor, page size and
 * currentStatus, sends it with no body, and reads the reply's data object into an
 * IconListResponse.
 */
package com.jaldevex.cloud.dimmer;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.ServiceParser;
import com.jaldevex.cloud.dimmer.level.DimmerLevelRequest;
import com.jaldevex.cloud.icon.IconItem;
import com.jaldevex.cloud.icon.list.IconListResponse;
import com.jaldevex.cloud.utils.ApiResult;

import org.json.JSONObject;

/**
 *   GET icon/1?start=&limit=&currentStatus=  -> IconListResponse {iconCount,totalCount,iconDetails:
 *        [{iconId,fileName (the download URL),hash,type,width,createdTime,lastModified,timestamp,sequenceNumber}]}
 */
public class DimmerServiceImpl extends ServiceParser implements DimmerService {

    @Override
    public ApiResult fetchIcons(DimmerLevelRequest request, ResponseCallback callback) {
        // page is given targetId as the cursor and status as the page size. The appended
        // &currentStatus= relies on page having already opened the query string.
        String path = "icon/1" + page(request.getTargetId(), request.getStatus()) + "&currentStatus=" + request.getCurrentStatus();
        return send(request, path, 0, null, callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                IconListResponse response = new IconListResponse(reply);
                // When data is not an object, the response is returned without items or totalCount
                // being set.
                if (data instanceof JSONObject) {
                    response.setItems(items(((JSONObject) data).opt("iconDetails"), IconItem.class));
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }
}
