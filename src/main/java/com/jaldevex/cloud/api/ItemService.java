package com.jaldevex.cloud.api;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.api.items.ItemRequest;
import com.jaldevex.cloud.sync.SyncService;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * Sends the items of an ItemRequest (CloudDeviceManager.createDeviceTag: the tag to create for a
 * device being paired). The call is SyncService's visit(ItemRequest): POST tag, answered with the tags
 * created (ItemResponse of CloudTag).
 */
public class ItemService extends SyncService {

    public ApiResult sendItems(ItemRequest request, ResponseCallback callback) {
        return visit(request, callback);
    }
}
