/*
 * Loads one parent device's record asynchronously and drives the child list view from the result.
 * The constructor checks both arguments with Preconditions and registers itself through
 * view.setPresenter, so creating it is enough to wire it to the view. Each load first shows
 * progress; the callback then hides it and either shows the empty view and hides the list, or
 * hides the empty view, shows the list and passes the devices on.
 */
package com.samsung.lighting.list;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;

import java.util.List;

public class ChildDeviceListPresenterImpl implements ChildDeviceListContract.ChildDeviceListPresenter {

    private final ChildDeviceListContract.ChildDeviceListView view;
    private final Context context;

    public ChildDeviceListPresenterImpl(@NonNull ChildDeviceListContract.ChildDeviceListView view,
                                        @NonNull Context context) {
        this.view = Preconditions.checkNotNull(view, "Dali device view cannot be null.");
        this.context = Preconditions.checkNotNull(context, "Dali device context cannot be null.");
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void unsubscribe() {

    }

    @Override
    public void loadChildDevices(long parentDeviceId) {
        final ResultCallback<List<WiSeDevice>> callback = new ResultCallback<List<WiSeDevice>>() {
            @Override
            public void onError(UseCaseError error) {
                view.showProgress(false);
                view.showEmptyView(true);
                view.setRefreshing(false);
            }

            @Override
            public void onSuccess(List<WiSeDevice> devices) {
                view.showProgress(false);
                view.showEmptyView(false);
                // true here makes ChildDeviceListFragment show the swipe layout again, which the
                // error path hid by passing false.
                view.setRefreshing(true);
                view.showDevices(devices);
            }
        };
        view.showProgress(true);
        // A fresh DeviceRepositoryImpl is created for every load, and no reference to it is kept.
        final DeviceRepositoryImpl repository = new DeviceRepositoryImpl(context);
        repository.loadDeviceByIdAsync(parentDeviceId, callback);
    }
}
