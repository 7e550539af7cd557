/*
 * Declares the data access contract for the device table in terms of WiSeDevice models. Lookups
 * return a single device, a list, raw bytes or a boolean, and other methods return long or void.
 * Every method that takes a ResultCallback returns void, so its result arrives only through that
 * callback. Only loadDeviceListAsync gives its callback a type argument; the other loaders use the
 * raw type, so the implementation sets their result type.
 */
package com.samsung.lighting.storage.repository;

import android.support.annotation.NonNull;

import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.jaldevex.cloud.device.CloudDevice;

import java.util.ArrayList;

/**
 * Data Access Object interface for Device table
 */
public interface WiSeDeviceDao {

    WiSeDevice getDeviceById(long deviceId);

    /**
     * The device must be non-null; insertDeviceWithFlag and insertDeviceForGroup are the variants
     * that also take a flag or a group id.
     */
    long insertDevice(@NonNull WiSeDevice device);

    boolean hasDeviceWithAddress(String address);

    boolean hasDeviceId(long deviceId);

    /**
     * Matches on a uuid together with a cloud id, while hasDeviceWithAddress takes only an address
     * string.
     */
    boolean hasDeviceAddress(String uuid, long cloudId);

    void loadDeviceByIdAsync(long parentId, ResultCallback callback);

    /**
     * The only loader with a typed callback, so its result arrives as ArrayList<WiSeDevice>.
     */
    void loadDeviceListAsync(final int limit, ResultCallback<ArrayList<WiSeDevice>> callback);

    WiSeDevice getDeviceByAddress(String address);

    WiSeDevice getRootDeviceByUuid(String uuid);

    /**
     * Returns a byte array instead of a model; its meshId is a long, while hasDeviceWithMeshId and
     * getDeviceByMeshId take an int.
     */
    byte[] getDevicePairingInfo(final long meshId);

    void loadDevicesByKindAsync(final int rowLimit, final ResultCallback callback);

    boolean hasDeviceOfType(int deviceType);

    void loadDevicesByTypeAsync(final int rowLimit, final ResultCallback callback);

    boolean hasDeviceWithMeshId(int meshId);

    void loadDevicesByOrgAsync(int start, int max, ResultCallback callback);

    void loadDeviceAsync(final int id, final ResultCallback callback);

    void deleteChildDevices(WiSeDevice device);

    long deleteAllDevices();

    /**
     * Unlike loadDevicesPagedAsync, the callback comes before a trailing int flag.
     */
    void loadDevicesWithLimit(int offset,int limit,ResultCallback callback,int flag);

    long updateDevice(@NonNull WiSeDevice device);

    long replaceGroupCloudId(long oldGroupCloudId, long newGroupCloudId);

    void updateDeviceVersions(WiSeDevice device);

    void loadDevicesPagedAsync(final int offset, final int limit, final ResultCallback callback);

    long moveChildDevices(long oldParentId, long newParentId);

    /**
     * Takes start, max and a parent id; loadDevicesByOrgAsync takes the same start and max with no
     * parent.
     */
    void loadDevicesAsync(final int start, final int max, final long parent, ResultCallback callback);
    long setChildDevicesSyncStatus(long parentId, int syncStatus);
    void setOrgDevicesErrorCode(long organizationId, int errorCode);

    void clearDevices();

    long insertDeviceForGroup(WiSeDevice device, long groupId);

    boolean isDeviceNameTaken(String name, String uuid);

    boolean hasDeviceWithUuid(String uuid);

    long deleteDeviceWithLinks(long cloudId);

    boolean hasDeviceInOrganization(int meshId, long organizationId);

    long deleteDevicesOfOrganization(long organizationId);

    /**
     * uuid must be non-null; it takes the same uuid and cloudId pair as hasDeviceAddress.
     */
    long deleteDevicesByAddress(@NonNull String uuid, long cloudId);

    long countActiveDevices();

    WiSeDevice getDeviceInGroup(long cloudId, long parentId);

    /**
     * Takes cloud-side CloudDevice objects instead of WiSeDevice, both arguments non-null, and
     * reports through DeviceRepositoryImpl.SyncCallback instead of ResultCallback.
     */
    void saveDeviceList(@NonNull ArrayList<CloudDevice> devices, @NonNull DeviceRepositoryImpl.SyncCallback callback);

    void setDeviceErrorCode(long cloudId, int errorCode);

    void setGroupDevicesErrorCode(long groupCloudId, int errorCode);

    long insertDeviceWithFlag(@NonNull WiSeDevice device, int flag);

    long moveDevicesToOrganization(long oldOrgId, long newOrgId);

    WiSeDevice getDeviceOfGroup(long groupId);

    WiSeDevice getDeviceByAddressAndOrg(String address, long orgId);

    ArrayList<WiSeDevice> getDevicesInGroup(long groupId);

    long setDeviceCloudId(long localId, long cloudId);

    WiSeDevice getDeviceByMeshId(int meshId);
}
