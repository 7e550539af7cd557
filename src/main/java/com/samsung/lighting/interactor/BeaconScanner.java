/*
 * Groups live mesh-beacon scan results for a beacon list view. getBeacons loads the map from
 * beacon ID to display name in headers and returns the stored mesh beacons, and startScan hands
 * that list to the mesh scanner. For each result the callback drops beacons with no name in
 * headers, then finds or creates the BeaconGroup for that beacon ID in the list the view owns,
 * then finds, adds or refreshes a detection inside that group. Detections relayed through the mesh
 * are matched by node ID, and those heard by the phone by UUID, major and minor. headers stays
 * empty until getBeacons runs, so every earlier result is dropped.
 */
package com.samsung.lighting.interactor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.samsung.lighting.callback.BeaconListView;
import com.samsung.lighting.domain.model.BeaconGroup;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiseBeaconDetection;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.BeaconRepository;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.PreferenceStore;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.beacon.WiSeBeaconScanResult;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.model.BleMStatusChecker;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.scan.mesh.MeshScanListener;
import com.evrabex.wiseconnect.scan.mesh.MeshScanner;
import com.samsung.lighting.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BeaconScanner {

    private BeaconListView listener;
    private Context context;
    private BeaconRepository storage;
    private MeshScanner meshScanner;
    /**
     * Not owned here; every helper reassigns it from listener.getBeaconGroups(), so all changes
     * land in the view's own list.
     */
    ArrayList<BeaconGroup> beaconGroups;
    private final String logTag=getClass().getSimpleName();
    private WiSeDeviceDao deviceStore;
    private PreferenceStore prefs;

    /**
     * Beacon ID to display name; empty until loadHeaders fills it, and getHeader uses it to decide
     * which results are kept.
     */
    HashMap<Long, String> headers = new HashMap<>();

    public BeaconScanner(Context context, BeaconListView listener) {
        this.context = context;
        this.listener = listener;
        this.storage = new BeaconRepository(context);
        // An initialization failure is only printed; getScanner is still called afterwards.
        try {
            WiseConnect.initialize(context, Utility.loadNetworkInfo(context));
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        meshScanner = WiseConnect.getScanner(context);
        deviceStore=new DeviceRepositoryImpl(context);
        prefs=new PreferenceStore(context);
    }

    public ArrayList<WiSeMeshBeacon> getBeacons() {
        loadHeaders();
        return storage.getMeshBeacons();
    }

    private HashMap<Long, String> loadHeaders() {
        if (storage == null)
            storage = new BeaconRepository(context);

        headers = storage.getBeaconNamesByMeshId();
        return headers;
    }

    /**
     * Does nothing for a null or empty list or when BleMStatusChecker.isReady() is false, and
     * nothing is reported to the view in those cases.
     */
    public void startScan(ArrayList<WiSeMeshBeacon> beaconList) {
        if (meshScanner != null && beaconList != null
                && beaconList.size() > 0 && this != null) {
            if(BleMStatusChecker.isReady())
            meshScanner.startScan(beaconList, scanCallback);
        }
    }

    public void stopScan() {
        if (meshScanner != null)
            meshScanner.stop(scanCallback);
    }

    MeshScanListener scanCallback=new MeshScanListener() {
        @Override
        public void onScanResult(WiSeBeaconScanResult scanResult) {
            int groupIndex=-1;
            String header = getHeader(scanResult.getBeaconId());

            if (TextUtils.isEmpty(header))
                return;

            groupIndex = findGroupIndex(scanResult.getBeaconId());

            boolean isMesh=false;
            // Source type 0 marks a result relayed through the mesh; every other value is handled
            // as heard by the phone.
            if (scanResult.getSourceType() == 0)
                isMesh=true;

            if (groupIndex == -1) {
                /* If group does
                 * not
                 * exist create new group.
                 */

                try {
                    createGroup(scanResult,header,isMesh);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else {
                /**
                 * if Group exist, add beacon
                 * to group if not exist
                 * else update rssi
                 */

                int beaconIndex;
                if (isMesh) {
                    beaconIndex = findMeshDetectionIndex(groupIndex, scanResult);

                    if (beaconIndex != -1) {
                        updateDetection(groupIndex, beaconIndex, scanResult.getRssi());
                    } else {
                        addDetectionToGroup(groupIndex, scanResult, header, isMesh);
                    }
                }else {
                    beaconIndex = findPhoneDetectionIndex(groupIndex, scanResult);

                    if (beaconIndex != -1) {
                        updateDetection(groupIndex, beaconIndex, scanResult.getRssi());
                    } else {
                        addDetectionToGroup(groupIndex, scanResult, header, isMesh);
                    }
                }
            }
            /**
             * pass the updated list to UI
             */
            listener.refreshBeaconList();
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onError(int i) {

        }
    };


    /**
     * Builds the first detection for a new group. The mesh path needs mesh details, a device
     * stored for the node ID, a node ID above zero and a non-empty model name. The phone path uses
     * -1 for node type and node ID and empty names. When no detection is built, no group is added,
     * so a later result for the same beacon tries again.
     */
    private void createGroup(WiSeBeaconScanResult scanResult,String header,boolean isMesh) throws InterruptedException {
        ArrayList<WiseBeaconDetection> detections = new ArrayList<>();
        long deviceSeenTime = System.currentTimeMillis();
        WiseBeaconDetection detection = null;
        int nodeId;

        if (scanResult.getMeshDetails() != null && isMesh ) {
            nodeId = scanResult.getMeshDetails().getNodeId();
            WiSeDevice device = deviceStore.getDeviceByMeshId(nodeId);
            String deviceModel = device.getName();
            String modelAlias = device.getModelName();
            int nodeType= device.getDeviceType();

            /**
             * If request Node id >0
             */
            if (nodeId > 0&& (!TextUtils.isEmpty(modelAlias)) && isMesh) {
                 detection = new WiseBeaconDetection(nodeType, deviceSeenTime,
                        scanResult.getUuid(), scanResult.getMajor(), scanResult.getMinor(),
                        nodeId, modelAlias, scanResult.getRssi(), deviceModel,isMesh);
                detection.setMissCount(0);
                Logger.info(logTag, "ADD BEACON TO NODE VIA MESH:"+isMesh);
            }
        } else if (!isMesh) {
             detection = new WiseBeaconDetection(-1, deviceSeenTime,
                    scanResult.getUuid(), scanResult.getMajor(), scanResult.getMinor(),
                    -1, "", scanResult.getRssi(), "",isMesh);
            detection.setMissCount(0);
            Logger.info(logTag, "ADD BEACON TO NODE VIA PHONE :"+isMesh);
        }

        if (detection != null) {
            detection.setMissCount(0);
            detections.add(detection);

            BeaconGroup beaconGroup = new BeaconGroup();
            beaconGroup.setId(scanResult.getBeaconId());
            beaconGroup.setName(header);
            beaconGroup.setDetections(detections);
            beaconGroups = listener.getBeaconGroups();

            beaconGroups.add(beaconGroup);
        }
    }

    /**
     * Matches only phone detections in the group, comparing UUID bytes with Arrays.equals plus
     * major and minor. A mesh detection of the same beacon never matches, so the two kinds are
     * kept as separate entries.
     */
    private int findPhoneDetectionIndex(int groupIndex, WiSeBeaconScanResult scanResult) {

        beaconGroups = listener.getBeaconGroups();
        BeaconGroup group = beaconGroups.get(groupIndex);
        for (int i = 0; group != null && i < group.getDetections().size(); i++) {
            byte[] uuid = group.getDetections().get(i).getUuid();
            long major = group.getDetections().get(i).getMajor();
            long minor = group.getDetections().get(i).getMinor();
            boolean isMesh=group.getDetections().get(i).isMesh();
            if (uuid != null && scanResult != null&& Arrays.equals(uuid, scanResult.getUuid())&&
                    major == scanResult.getMajor() && minor==scanResult.getMinor()&& !isMesh) {
                /* If created group does exist return index*/
                return i;
            }
        }
        return -1;
    }

    /**
     * Only positive IDs can match, so a result whose beacon ID is zero or negative never finds a
     * group and always goes to createGroup.
     */
    private int findGroupIndex(long id) {
        beaconGroups = listener.getBeaconGroups();

        for (int i = 0; beaconGroups != null &&
                i < beaconGroups.size(); i++) {
                long groupId = beaconGroups.get(i).getId();

                Log.d(logTag, "BEACON ID CHECK:" + groupId + ":" + id);

                if (groupId > 0  && id>0&& (id == groupId)) {
                    Log.i(logTag, "BEACON ID CHECK:" + groupId + ":" + id);
                    return i;
                }
        }

        return -1;
    }

    /**
     * Looks up the result's node ID among the group's mesh detections only. The caller has to pass
     * a result that has mesh details, because they are read without a null check.
     */
    private int findMeshDetectionIndex(int groupIndex, WiSeBeaconScanResult scanResult) {

        beaconGroups = listener.getBeaconGroups();
        int nodeId=scanResult.getMeshDetails().getNodeId();

        for (int i = 0; beaconGroups.get(groupIndex) != null &&
                i < beaconGroups.get(groupIndex).getDetections().size(); i++) {
            int id = beaconGroups.get(groupIndex).getDetections().get(i).getNodeId();
            boolean isMesh=beaconGroups.get(groupIndex).getDetections().get(i).isMesh();

                if(nodeId == id&& isMesh){
                    return i;
                }
            }
        return -1;
    }

    /**
     * Out-of-range indexes are ignored. A detection is refreshed at most once a second: if it was
     * last seen at 10000 ms, a result at 10600 changes nothing, while one at 11000 sets the RSSI,
     * resets the miss count, sets last seen to 11000 and refreshes the view.
     */
    private void updateDetection(int groupIndex, int detectionIndex, int rssi) {

        beaconGroups = listener.getBeaconGroups();
        if (groupIndex >= beaconGroups.size()) {
            return;
        }

        ArrayList<WiseBeaconDetection> detections = beaconGroups.get(groupIndex).getDetections();

        if (detectionIndex >= detections.size()) {
            return;
        }

        long prevSeen = detections.get(detectionIndex).getLastSeen();
        long now = System.currentTimeMillis();
        long diff = now - prevSeen;
        if(diff>=1000){
        detections.get(detectionIndex).setRssi(rssi);
        detections.get(detectionIndex).setMissCount(0);
        Log.i(logTag, "TIMER ANALYSIS || DIRECT BEACON UPDATED ||" + now);
        detections.get(detectionIndex).setLastSeen(now);
        beaconGroups.get(groupIndex).setDetections(detections);
        listener.refreshBeaconList();}

    }

    /**
     * Appends to the group's existing detection list in place and applies the same rules as
     * createGroup, except that the node ID is not required to be positive. A mesh result without
     * mesh details adds nothing, and any exception, such as one from the device lookup, is printed
     * and the result dropped.
     */
    private void addDetectionToGroup(int groupIndex, WiSeBeaconScanResult scanResult,
                                     String groupName,boolean isMesh) {

        beaconGroups = listener.getBeaconGroups();
        ArrayList<WiseBeaconDetection> detections = beaconGroups.get(groupIndex).getDetections();
        Logger.verbose(logTag, "BEFORE ADD BEACON TO NODE VIA MESH:"+detections.size());
        try {
            long now = System.currentTimeMillis();
            int nodeId;

            if (scanResult != null && scanResult.getMeshDetails() != null && isMesh) {
                nodeId = scanResult.getMeshDetails().getNodeId();
                WiSeDevice device = deviceStore.getDeviceByMeshId(nodeId);
                String deviceModel = device.getName();
                String modelAlias = device.getModelName();
                int nodeType= device.getDeviceType();

                /**
                 * ADD BEACON TO NODE IF NODE ALIAS IS NOT
                 * NULL
                 */
                if ((!TextUtils.isEmpty(modelAlias)) && isMesh) {
                    WiseBeaconDetection detection = new WiseBeaconDetection(nodeType, now,
                            scanResult.getUuid(), scanResult.getMajor(), scanResult.getMinor(),
                            nodeId, modelAlias, scanResult.getRssi(), deviceModel,isMesh);
                    detection.setMissCount(0);
                    Logger.info(logTag, "ADD BEACON TO NODE VIA MESH:"+isMesh);
                    detections.add(detection);
                }
            } else if (!isMesh) {
                WiseBeaconDetection detection = new WiseBeaconDetection(-1, now,
                        scanResult.getUuid(), scanResult.getMajor(), scanResult.getMinor(),
                        -1, "", scanResult.getRssi(), "",isMesh);
                detection.setMissCount(0);
                Logger.info(logTag, "ADD BEACON TO NODE VIA PHONE :"+isMesh);
                detections.add(detection);
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private String getHeader(long id) {
        for (Map.Entry<Long, String> header : headers.entrySet()) {

            Logger.debug(logTag, "HEADER DATA >> "+header.getKey() + " :" + header.getValue());
            // The Long key is unboxed against the primitive id, so this compares values rather
            // than object identity.
            if (header.getKey() == id) {
                return header.getValue();
            }
        }
        // An empty name tells onScanResult to drop the result.
        return "";
    }
}
