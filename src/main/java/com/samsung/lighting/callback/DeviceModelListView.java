/*
 * Extends BaseView with one callback that shows a list of DeviceFailureStat entries.
 */
package com.samsung.lighting.callback;

import com.samsung.lighting.domain.model.DeviceFailureStat;

import java.util.List;

public interface DeviceModelListView extends BaseView {

    void showModels(List<DeviceFailureStat> models);

}
