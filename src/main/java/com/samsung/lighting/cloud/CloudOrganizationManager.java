/*
 * Converts local organizations into cloud models or id keys and sends them to be created, updated
 * and deleted, queries live and archived organizations by start cursor and limit, and stores a
 * cloud organization locally. The constructor rejects a null context, then sets the context,
 * preference store and organization repository itself. Create, update and delete build a new
 * service object on each call. Query and archive ask the shared cloud manager for a service and
 * return null when it supplies none.
 */
package com.samsung.lighting.cloud;

import android.content.Context;

import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.storage.repository.WiSeOrganizationDao;
import com.samsung.lighting.storage.database2.OrganizationRepository;
import com.samsung.lighting.util.PreferenceStore;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.archive.ArchiveRequestHandler;
import com.jaldevex.cloud.archive.organization.OrganizationArchiveRequest;
import com.jaldevex.cloud.model.CloudModel;
import com.jaldevex.cloud.model.OrganizationKey;
import com.jaldevex.cloud.organization.OrganizationService;
import com.jaldevex.cloud.organization.OrganizationServiceImpl;
import com.jaldevex.cloud.organization.create.OrganizationCreateRequest;
import com.jaldevex.cloud.organization.query.OrganizationQueryRequest;
import com.jaldevex.cloud.organization.remove.OrganizationRemoveRequest;
import com.jaldevex.cloud.organization.update.OrganizationUpdateRequest;
import com.jaldevex.cloud.utils.ApiResult;

import java.util.ArrayList;

/**
 * Cloud Support for handling organization related operation - Get, create,
 * update, remove.
 * 
 */

public class CloudOrganizationManager extends BaseCloudManager {

    final String tag = "CloudOrganizationManager";

    /**
     * Repository into which saveOrganization inserts organizations built from cloud responses.
     */
    WiSeOrganizationDao organizationStorage;

    public CloudOrganizationManager(Context context) throws IllegalArgumentException {
        super(context);
        // The super constructor runs first, so it already receives a null context before this
        // check throws.
        if (null == context) {
            throw new IllegalArgumentException(
                    "Context null.. Please provide a valid context");
        }

        this.context = context;
        // Replaces the preference store with a new one for this context.
        preferences = new PreferenceStore(context);
        organizationStorage = new OrganizationRepository(context);
    }

    private ArrayList<CloudModel> toOrganizationRequests(
            ArrayList<WiSeOrganization> organizations) {
        ArrayList<CloudModel> organizationRequests = new ArrayList<CloudModel>();
        for (final WiSeOrganization organization : organizations) {
            // The organization id fills both the id and the cloud id, and the icon id is sent as
            // the type.
            CloudModel organizationRequest = new CloudModel();
            organizationRequest.setId(organization.getOrganizationId());
            organizationRequest.setCloudId(organization.getOrganizationId());
            organizationRequest.setName(organization.getName());
            organizationRequest.setType(organization.getIconId());
            organizationRequest.setUpdatedAt(organization.getUpdatedAt());
            organizationRequests.add(organizationRequest);
        }
        return organizationRequests;

    }

    private ArrayList<OrganizationKey> toOrganizationIds(
            ArrayList<WiSeOrganization> organizationsToRemove) {
        ArrayList<OrganizationKey> organizations = new ArrayList<OrganizationKey>();
        for (final WiSeOrganization organization : organizationsToRemove) {
            // Removal sends only the organization id of each entry.
            OrganizationKey removeRequest = new OrganizationKey();
            removeRequest.setOrganizationId(organization.getOrganizationId());
            organizations.add(removeRequest);
        }
        return organizations;
    }

    /**
     * @param start
     * @param limit
     * @param callback
     * @return the request result, or null when no service is available
     */
    public ApiResult fetchOrganizations(String start, int limit,
            ResponseCallback callback) {
        // The query takes its service from the shared cloud manager, unlike create. The start
        // cursor is sent as a string and is not parsed.
        final OrganizationService organizationService = WiSeCloudManager.getInstance()
                .createOrganizationService();
        OrganizationQueryRequest request = (OrganizationQueryRequest) fillCommonParams(new OrganizationQueryRequest());
        request.setLimit(limit);
        request.setStart(start);
        if (organizationService != null) { return organizationService.queryOrganization(request,
                callback); }
        return null;
    }

    /**
     * @param organizations
     * @param callback
     * @return the request result
     */
    public ApiResult sendOrganizationList(
            ArrayList<WiSeOrganization> organizations, ResponseCallback callback) {
        final OrganizationService organizationService = new OrganizationServiceImpl();
        if (organizationService != null) {
            // One create request carries every organization in input order.
            OrganizationCreateRequest request = (OrganizationCreateRequest) fillCommonParams(new OrganizationCreateRequest());
            request.setOrganizations(toOrganizationRequests(organizations));
            return organizationService.createOrganizations(request, callback);
        } else {
            return null;
        }

    }

    public void saveOrganization(CloudModel orgResponse) {
        // The response is wrapped with the context into a local organization and inserted; when
        // there is no repository, nothing is stored.
        WiSeOrganization organization = new WiSeOrganization(context, orgResponse);
        if (organizationStorage != null) organizationStorage
                .insertOrganization(organization);
    }

    public ApiResult fetchArchivedOrganizations(String start, int limit,
            ResponseCallback callback) {
        // Archive paging keeps start as a string index and returns null when the cloud manager
        // supplies no archive service.
        final ArchiveRequestHandler archiveService = WiSeCloudManager
                .getInstance().createArchiveService();
        OrganizationArchiveRequest request = (OrganizationArchiveRequest) fillCommonParams(new OrganizationArchiveRequest());
        request.setLimit(limit);
        request.setStartIndex(start);
        if (archiveService != null) { return archiveService.handle(request,
                callback); }
        return null;
    }

    /**
     * @param organizations
     * @param callback
     */
    public void sendOrganizationUpdate(
            ArrayList<WiSeOrganization> organizations, ResponseCallback callback) {
        final OrganizationService organizationService = new OrganizationServiceImpl();
        if (organizationService != null) {
            // One update request carries every organization as a full cloud model.
            OrganizationUpdateRequest request = (OrganizationUpdateRequest) fillCommonParams(new OrganizationUpdateRequest());
            request.setOrganizations(toOrganizationRequests(organizations));
            organizationService.updateOrganizations(request, callback);
        }
    }

    /**
     * @param organizationsToRemove
     * @param callback
     */
    public void sendOrganizationDelete(
            ArrayList<WiSeOrganization> organizationsToRemove,
            ResponseCallback callback) {
        final OrganizationService organizationService = new OrganizationServiceImpl();
        if (organizationService != null) {
            // One delete request carries the ids of all organizations to remove.
            OrganizationRemoveRequest request = (OrganizationRemoveRequest) fillCommonParams(new OrganizationRemoveRequest());
            request.setOrganizations(toOrganizationIds(organizationsToRemove));
            organizationService.removeOrganizations(request, callback);
        }

    }

}
