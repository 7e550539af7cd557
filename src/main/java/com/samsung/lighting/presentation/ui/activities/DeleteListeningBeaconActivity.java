/*
 * Lists the devices that listen to one beacon, given by the beaconCloudId extra, and opens the
 * configure screen for the tapped device. onCreate binds the views, attaches listeners, then
 * queries BeaconRepository for listening rows. Each row is turned into a mesh device through
 * DeviceRepositoryImpl. The cloud ids collected while reading, in list order, map a tapped
 * position back to its device. onResume reloads the rows and closes the screen when none remain.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.presentation.ui.adapter.BeaconListAdapter;
import com.samsung.lighting.storage.database2.BeaconRepository;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.Logger;

import java.util.ArrayList;

public class DeleteListeningBeaconActivity extends BaseActivity {

    private static final String TAG = "DeleteListeningBeaconActivity";

    ListView listView;
    TextView emptyView;
    BeaconListAdapter adapter;

    /**
     * Used only in onResume, to test whether any listening device is left.
     */
    ArrayList<WiSeMeshDevice> beacons = new ArrayList<>();
    long beaconCloudId,deviceCloudId;
    /**
     * Rebuilt on each readDevices call, in the same order as the rows passed to the adapter.
     */
    ArrayList<Long> deviceCloudIds = new ArrayList<>();
    String beaconName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_listening_beacon);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getLong returns 0 when the key is absent.
            beaconCloudId = bundle.getLong("beaconCloudId");
            beaconName = bundle.getString("name");
            Logger.debug(TAG, "BEACON CLOUDID.... : " + beaconCloudId);
        }
        setupToolbarTitle(getString(R.string.activity_name_beaconListeningDevices)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Views must be bound before showDevices, which uses emptyView and listView.
        initViews();
        setupListeners();
        ArrayList<WiSeMeshDevice> beaconsList = loadBeaconDevices(beaconCloudId);
        showDevices(beaconsList);
    }

    /**
     * The cursor returned here is closed by readDevices.
     */
    private ArrayList<WiSeMeshDevice> loadBeaconDevices(long beaconCloudId) {
        BeaconRepository repository = new BeaconRepository(this);
        Cursor c = repository.queryDevicesListeningTo(beaconCloudId);
        return readDevices(c);
    }

    private ArrayList<WiSeMeshDevice> readDevices(Cursor c) {

        ArrayList<WiSeMeshDevice> meshDevices = new ArrayList<>();
        DeviceRepositoryImpl deviceStore = new DeviceRepositoryImpl(this);
        deviceCloudIds.clear();
        // A null or empty cursor yields an empty list, which shows the empty view.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                // Each row's id is also kept in deviceCloudIds, which the item click handler
                // reads by position. Each row overwrites the field.
                deviceCloudId = c.getInt(c.getColumnIndex("cloud_id"));
                deviceCloudIds.add(deviceCloudId);
                WiSeDevice device = deviceStore.getDeviceById(deviceCloudId);
                meshDevices.add(device.toMeshDevice(this));
            } while (c.moveToNext());
        }
        if (c != null) c.close();
        return meshDevices;
    }

    private void showDevices(ArrayList<WiSeMeshDevice> meshDevices) {
        if (meshDevices == null || meshDevices.size() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);

        Logger.error(TAG, "Beacon Library List : " + meshDevices.size());

        adapter = new BeaconListAdapter(this, meshDevices);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        // Snapshot taken so that a later reload in onResume, which clears deviceCloudIds, does not
        // change the position mapping for this adapter. For example, rows with cloud ids 5 and 9
        // make position 1 open device 9.
        final ArrayList<Long> cloudIds = new ArrayList<>(deviceCloudIds);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                deviceCloudId = cloudIds.get(position);
                if(deviceCloudId!=-1)
                {
                    WiSeDevice device = new DeviceRepositoryImpl(DeleteListeningBeaconActivity.this).getDeviceById(deviceCloudId);
                    // Passes both cloud ids, the beacon name and the device to the configure
                    // screen, then finishes this one.
                    startActivity(new Intent(DeleteListeningBeaconActivity.this, ConfigureStoredBeaconListenActivity.class)
                            .putExtra("deviceCloudId", deviceCloudId)
                            .putExtra("beaconCloudId",beaconCloudId)
                            .putExtra("name",beaconName)
                            .putExtra("mDevice", device)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                }

            }
        });
    }


    private void initViews() {
        listView = (ListView)findViewById(R.id.lv_lbeacon_saved);
        emptyView = (TextView)findViewById(R.id.tv_emptylbeacon);
    }
    private void setupListeners()
    {
        //Empty View Click Listener
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-beacon screen only when the empty view shows the
                // empty_beacon_library text.
                if(emptyView.getText().toString().equals(getString(R.string.empty_beacon_library)))
                {
                    startActivity(new Intent(getApplicationContext(),AddNewBeaconToLibraryActivity.class));
                }
            }
        });
        // Both scroll callbacks are empty.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });
    }



    @Override
    protected void onResume()
    {
        super.onResume();

        // onResume also runs right after onCreate, so the rows are queried twice on launch. The
        // reloaded list only decides whether to close the screen; the adapter keeps the list built
        // in onCreate.
        beacons.clear();
        beacons = loadBeaconDevices(beaconCloudId);
        if(beacons==null || beacons.size()==0)
        {
            finish();
        }

    }


}
