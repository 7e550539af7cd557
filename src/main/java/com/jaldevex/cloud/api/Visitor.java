/*
 * Interface declaring one visit overload per request type; each takes the request and a callback
 * and returns an ApiResult, so one implementation handles every listed type. Java picks among
 * overloads by the argument's static type at the call site, so a caller must hold a reference of
 * the exact declared type to reach the matching overload.
 */
package com.jaldevex.cloud.api;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.api.archives.ArchiveRequest;
import com.jaldevex.cloud.collection.CollectionHolder;
import com.jaldevex.cloud.api.details.DetailRequest;
import com.jaldevex.cloud.api.filters.FilterRequest;
import com.jaldevex.cloud.api.items.ItemRequest;
import com.jaldevex.cloud.api.pages.PageRequest;
import com.jaldevex.cloud.api.statuses.StatusRequest;
import com.jaldevex.cloud.tagged.ArchiveRecord;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * Handles each request type, reporting the response to the given callback.
 */
public interface Visitor {

  ApiResult visit(CollectionHolder record,
                  ResponseCallback callback);

  ApiResult visit(ArchiveRecord record,
                  ResponseCallback callback);

  ApiResult visit(PageRequest req,
                  ResponseCallback callback);

  ApiResult visit(FilterRequest req,
                  ResponseCallback callback);

  ApiResult visit(ItemRequest req,
                  ResponseCallback callback);

  ApiResult visit(StatusRequest req,
                  ResponseCallback callback);

  ApiResult visit(DetailRequest req,
                  ResponseCallback callback);

  ApiResult visit(ArchiveRequest req,
                  ResponseCallback callback);

  /**
   * Deferred variants exist only for ItemRequest and DetailRequest and are separate methods from
   * their plain visit overloads, so an implementation must supply both.
   */
  ApiResult visitDeferred(ItemRequest req,
                          ResponseCallback callback);

  ApiResult visitDeferred(DetailRequest req,
                          ResponseCallback callback);
}
