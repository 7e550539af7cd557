/*
 * Declares the commissioning operations: toggling, a single commission, commissioning with a retry
 * count, and bulk commissioning of a device list. Each of these is annotated as needing both the
 * Bluetooth admin and fine location permissions and may throw IllegalArgumentException. Their
 * results come back as an OperationResult, while progress reaches a CommissioningCallback or, for
 * bulk, a bulk pair listener. A scanning flag can be set and read alongside them.
 */
package com.evrabex.wiseconnect.commissioning;

import android.support.annotation.RequiresPermission;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ble.WiSeBulkPairService;
import com.evrabex.wiseconnect.model.OperationResult;

import java.util.ArrayList;

/**
 * This interface declares the methods that required for commissioning.
 */
public interface
Commissioner<T> {

    @RequiresPermission(allOf = {"android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_FINE_LOCATION"})
    OperationResult toggleCommissioning(final CommissioningCallback callback) throws IllegalArgumentException;
    @RequiresPermission(allOf = {"android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_FINE_LOCATION"})
    OperationResult commissionWithRetries(final CommissioningCallback callback, int retryCount) throws IllegalArgumentException;
    @RequiresPermission(allOf = {"android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_FINE_LOCATION"})
    OperationResult commission(final CommissioningCallback callback) throws IllegalArgumentException;
    public void setScanning(boolean mIsScaning);
    public boolean isScanning();
    @RequiresPermission(allOf = {"android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_FINE_LOCATION"})
    OperationResult commissionBulk(ArrayList<WiSeMeshDevice>devices, WiSeBulkPairService.BulkPairListener listener) throws IllegalArgumentException;
    }
