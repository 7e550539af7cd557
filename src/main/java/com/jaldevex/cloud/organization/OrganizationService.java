package com.jaldevex.cloud.organization;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.organization.create.OrganizationCreateRequest;
import com.jaldevex.cloud.organization.query.OrganizationQueryRequest;
import com.jaldevex.cloud.organization.remove.OrganizationRemoveRequest;
import com.jaldevex.cloud.organization.update.OrganizationUpdateRequest;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * Organization pull and push. Each call returns 0 in the result once the request is queued; the
 * reply reaches the callback.
 */
public interface OrganizationService {

    ApiResult queryOrganization(OrganizationQueryRequest request, ResponseCallback callback);

    ApiResult createOrganizations(OrganizationCreateRequest request, ResponseCallback callback);

    ApiResult updateOrganizations(OrganizationUpdateRequest request, ResponseCallback callback);

    ApiResult removeOrganizations(OrganizationRemoveRequest request, ResponseCallback callback);
}
