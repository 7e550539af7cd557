/*
 * MVP contract pairing the child list view with its presenter: the view receives its presenter
 * through setPresenter, and the presenter loads a parent's children and pushes progress, list,
 * empty and refreshing state back to the view.
 */
package com.samsung.lighting.list;

import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.user.BaseMvpView;
import com.samsung.lighting.user.BasePresenter;

import java.util.List;

public interface ChildDeviceListContract {

    interface ChildDeviceListView extends BaseMvpView<ChildDeviceListPresenter> {

        void showProgress(boolean show);

        void showDevices(List<WiSeDevice> devices);

        void showEmptyView(boolean show);

        void setRefreshing(boolean setRefreshing);
    }

    interface ChildDeviceListPresenter extends BasePresenter {

        void unsubscribe();

        void loadChildDevices(long parentDeviceId);
    }
}
