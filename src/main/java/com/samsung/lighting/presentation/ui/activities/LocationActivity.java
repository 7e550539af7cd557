/*
 * Shows the stored locations and makes a tapped one current. The presenter fills the adapter
 * through showOrganizations: on every resume, and after any single-location, add, update or delete
 * result, each time by calling loadOrganizations again with the same (0, 100) arguments. Before
 * the adapter gets the list, each item's active flag is set from the stored sub_org. Presenter
 * messages and errors appear as toasts.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.presentation.association.OrganizationPresenter;
import com.samsung.lighting.presentation.contract.ItemCallback;
import com.samsung.lighting.presentation.contract.OrganizationContract;
import com.samsung.lighting.presentation.ui.adapter.LocationListAdapter;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.Utility;

import java.util.ArrayList;

/**
 * Lists the stored locations (sub-organisations). Tapping one makes it the current location
 * through Utility.switchOrganization, which writes sub_org, network_id1 and selected_sub_org_name
 * and starts a sync, then the screen closes so the caller shows the new location's data.
 */
public class LocationActivity extends BaseActivity implements OrganizationContract.OrganizationPresenterView, ItemClickListener {

    /**
     * Created in onCreate before the presenter, and the first load waits for onResume, so it
     * exists whenever showOrganizations hands it a list.
     */
    private LocationListAdapter adapter;
    private OrganizationPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_a3);
        setupToolbarWithTitle(getString(R.string.locations), true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_locations);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LocationListAdapter();
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // The activity is both context and view for the presenter; nothing is loaded here, so the
        // list is read again each time the screen returns to the front.
        presenter = new OrganizationPresenter(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.loadOrganizations(0, 100);
    }

    @Override
    public void onItemClick(Object item, View view, int type, int position) {
        // The old sub_org is read before the switch so Utility.switchOrganization gets both the
        // previous id and the chosen location. The item is cast without a check, so the adapter
        // must deliver only WiSeOrganization items.
        Utility.switchOrganization(this, (WiSeOrganization) item, preferences.getLong("sub_org"), this);
        finish();
    }

    @Override
    public void showOrganizations(final ArrayList<WiSeOrganization> organizations) {
        // Posted to the UI thread so the adapter is changed only there, whichever thread the
        // presenter answers on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The current location is the one shown as selected.
                long selected = preferences.getLong("sub_org");
                for (WiSeOrganization organization : organizations) {
                    // At most the items whose id equals sub_org are marked, and none if no id
                    // matches; e.g. with sub_org 7 and ids 3, 7, 9, only the second is active.
                    organization.setActive(organization.getOrganizationId() == selected);
                }
                adapter.setOrganizations(organizations);
            }
        });
    }

    @Override
    public void showOrganization(WiSeOrganization organization) {
        // A changed location is not patched into the adapter; the whole list is reloaded, so the
        // active flags are worked out again.
        presenter.loadOrganizations(0, 100);
    }

    @Override
    public void showOrganizationAdded(WiSeOrganization organization) {
        presenter.loadOrganizations(0, 100);
    }

    @Override
    public void showOrganizationUpdated(WiSeOrganization organization) {
        presenter.loadOrganizations(0, 100);
    }

    @Override
    public void showOrganizationDeleted(WiSeOrganization organization) {
        presenter.loadOrganizations(0, 100);
    }

    @Override
    public void onSuccess(String tag, String message, ItemCallback callback) {
        showInfo(message);
    }

    @Override
    public void onFailure(Object tag, UseCaseError error) {
        // The error is read directly, so the presenter must pass a non-null one.
        showError(error.getMessage());
    }

    @Override
    public void showInfo(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void showError(String msg) {
        ToastUtils.showToast(this, msg);
    }

    /**
     * No progress is shown on this screen, so there is nothing to hide when a request ends.
     */
    @Override
    public void onFinished() {
    }
}
