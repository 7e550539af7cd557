/*
 * Declares the icon pull, which DimmerServiceImpl answers with one page of icons in an
 * IconListResponse.
 */
package com.jaldevex.cloud.dimmer;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.dimmer.level.DimmerLevelRequest;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * The cloud's icon pull.
 */
public interface DimmerService {

    ApiResult fetchIcons(DimmerLevelRequest request, ResponseCallback callback);
}
