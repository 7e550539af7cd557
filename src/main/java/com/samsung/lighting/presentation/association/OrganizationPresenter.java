/*
 * Creates, loads, updates and deletes organizations through an OrganizationRepository-backed
 * WiSeOrganizationDao and reports results to an OrganizationPresenterView. New organizations get
 * an id from generateId and flag 11. Later writes set flag 12 when the id is positive and 11
 * otherwise, refreshing the timestamp only in the second case. updateOrganization and
 * deleteOrganization find the stored row by name and copy its id onto the passed object before
 * deciding, so an unknown name makes them do nothing. Paged loads are asynchronous and deliver
 * through ResultCallback.onSuccess.
 */
package com.samsung.lighting.presentation.association;

import android.content.Context;

import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.presentation.contract.BasePresenter;
import com.samsung.lighting.presentation.contract.OrganizationContract;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.repository.WiSeOrganizationDao;
import com.samsung.lighting.storage.database2.OrganizationRepository;
import com.samsung.lighting.util.Utility;

import java.util.ArrayList;

public class OrganizationPresenter extends BasePresenter implements OrganizationContract {
    private OrganizationPresenterView view;
    private WiSeOrganizationDao store;

    public OrganizationPresenter(Context context, OrganizationPresenterView view) {
        super(context);
        this.view = view;
        this.store = new OrganizationRepository(context);
    }

    @Override
    public void loadOrganization(long orgId) {
        // The stored organization is fetched synchronously and sent to showOrganizationUpdated,
        // not showOrganization.
        view.showOrganizationUpdated(store.getOrganizationById(orgId));
    }

    @Override
    public void addOrganization(WiSeOrganization organization) {
        // generateId returns a value that hasOrganization did not find, so the id is unused in the
        // store at insert time.
        organization.setOrganizationId(generateId());
        organization.setPriority(0);
        organization.setTimestamp(System.currentTimeMillis());
        organization.setLastUpdated(System.currentTimeMillis());
        // Flag 11 matches what the update paths set for ids at or below zero.
        organization.setFlags(11);
        store.insertOrganization(organization);
        view.showOrganization(organization);
    }

    @Override
    public void updateOrganizationById(WiSeOrganization org) {
        // Example: id 42 gives flag 12 and keeps the old timestamp, while id -42 gives 11 and a
        // new timestamp. Unlike updateOrganization, the id comes from the object as passed, with
        // no name lookup, and lastUpdated is not changed.
        int flag = org.getOrganizationId() > 0 ? 12 : 11;
        if (org.getOrganizationId() <= 0) {
            org.setTimestamp(System.currentTimeMillis());
        }
        org.setFlags(flag);
        org.setPriority(0);
        store.updateOrganization(org);
    }

    @Override
    public void loadAllOrganizations(int pageStart, int pageSize) {

        ResultCallback mCallback = new ResultCallback<ArrayList<WiSeOrganization>>() {
            @Override
            public void onSuccess(ArrayList<WiSeOrganization> result) {
                view.showOrganizations(result);
            }

            @Override
            public void onError(UseCaseError useCaseError) {

            }
        };
        // The paging values go to loadOrgsByTypeAsync here and to loadOrgsAsync in
        // loadOrganizations; both deliver to showOrganizations.
        store.loadOrgsByTypeAsync(pageStart, pageSize, mCallback);
    }

    @Override
    public void loadOrganizations(int pageStart, int pageSize) {
        ResultCallback mCallback = new ResultCallback<ArrayList<WiSeOrganization>>() {
            @Override
            public void onSuccess(ArrayList<WiSeOrganization> result) {
                view.showOrganizations(result);
            }

            @Override
            public void onError(UseCaseError useCaseError) {

            }
        };
        store.loadOrgsAsync(pageStart, pageSize, mCallback);
    }

    @Override
    public void updateOrganization(WiSeOrganization organization) {
        organization.setPriority(0);
        organization.setLastUpdated(System.currentTimeMillis());
        // The name selects the target row, and the caller's id is then overwritten with the stored
        // one.
        WiSeOrganization mOrganization = store.getOrganizationByName(organization.getName());
        // With no matching name nothing is written and the view is not told.
        if (mOrganization != null) {
            organization.setOrganizationId(mOrganization.getOrganizationId());
            // Same rule as updateOrganizationById, applied to the id copied from the stored row.
            int flags = organization.getOrganizationId() > 0 ? 12
                    : 11;
            if (flags == 11) {
                organization.setTimestamp(System.currentTimeMillis());
            }
            organization.setFlags(flags);
            store.updateOrganization(organization);
        }
    }

    @Override
    public void deleteOrganization(WiSeOrganization organization) {
        organization.setPriority(0);
        organization.setLastUpdated(System.currentTimeMillis());
        WiSeOrganization org = store.getOrganizationByName(organization.getName());
        if (org != null) {
            organization.setOrganizationId(org.getOrganizationId());
            // Both branches set flag 13, but only ids above zero are written through
            // updateOrganization. The other branch refreshes the timestamp and calls
            // deleteOrganization.
            if (organization.getOrganizationId() > 0) {
                organization.setFlags(13);
                store.updateOrganization(organization);
            } else {
                organization.setTimestamp(System.currentTimeMillis());
                organization.setFlags(13);
                store.deleteOrganization(organization.getOrganizationId());
            }
            // The view hears of the deletion in both branches, but only when the name matched a
            // stored row.
            view.showOrganizationDeleted(organization);
        }
    }

    // Picks a random negative id that no stored organization uses yet
    private long generateId() {
        // Collisions draw again by recursion until hasOrganization reports the id unused.
        long id = Utility.randomShortId() * -1;
        if (store.hasOrganization(id)) {
            return generateId();
        } else {
            return id;
        }
    }
}
