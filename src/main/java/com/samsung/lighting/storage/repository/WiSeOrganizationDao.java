/*
 * Declares the organization table contract over WiSeOrganization models, keyed by a long id or by
 * name. Every loader takes a ResultCallback and returns void; some take an offlinePriority, others
 * a pageStart and pageSize.
 */
package com.samsung.lighting.storage.repository;

import android.support.annotation.NonNull;

import com.samsung.lighting.domain.model.WiSeOrganization;

/**
 * DAO interface for Organization table
 */
public interface WiSeOrganizationDao {

    void setOrgErrorCode(long orgId, int errorCode);
    long insertOrganization(@NonNull WiSeOrganization org);

    long deleteAllOrganizations();

    WiSeOrganization getOrganizationById(long organizationId);

    boolean hasOrganization(long organizationId);

    /**
     * loadOrgAsync, loadOrgsByRankAsync and loadOrgsByKindAsync all take a single int
     * offlinePriority.
     */
    void loadOrgAsync(int offlinePriority, ResultCallback callback);

    boolean hasOrganizationNamed(String orgName);
    void loadOrgsAsync( int pageStart, int pageSize, final ResultCallback callback);

    long deleteOrganization(long organizationId);

    void loadOrgsByRankAsync( int offlinePriority, final ResultCallback callback);

    void setOrgIconErrorCode(int orgIconId, int errorCode);

    void loadOrgsByTypeAsync( int pageStart, int pageSize, final ResultCallback callback);

    WiSeOrganization getOrganizationByName(String orgName);

    public long saveOrganization(@NonNull WiSeOrganization organization);
    public void loadOrgsByKindAsync( int offlinePriority, final ResultCallback callback);

    /**
     * The old icon id is a long and the new one an int, as in WiSeGroupDao.replaceGroupIconId.
     */
    public void replaceOrgIconId(long orgIconId, int newIconId);

    /**
     * Takes the current id first and the replacement second.
     */
    public long setOrganizationCloudId(long oldId, long newId);

    public void clearOrganizations();
    public long updateOrganization(@NonNull WiSeOrganization organization);
}
