/*
 * Presents lighting groups to a ListCallback view. List and single-group reads go to a
 * GroupStorage-backed WiSeGroupDao, and their results are handed to showGroups or showGroup.
 * Creating a group draws a cloud id and a random free slot, which becomes the location id. It then
 * fills in default light state, stamps the organization from preferences, inserts the group and
 * reports it. Updating sets the flags from the sign of the cloud id before writing. The three list
 * loaders return at once, and their results reach the view only through ResultCallback.onSuccess.
 */
package com.samsung.lighting.presentation.association;

import android.content.Context;
import android.support.annotation.RequiresApi;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.presentation.contract.BasePresenter;
import com.samsung.lighting.presentation.contract.GroupContract;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.repository.WiSeGroupDao;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.model.MeshIdValidator;

import java.util.ArrayList;

public class GroupPresenter extends BasePresenter implements GroupContract {

    private ListCallback view;
    private WiSeGroupDao store;
    private PreferenceStore prefs;

    public GroupPresenter(Context context, ListCallback view) {
        super(context);
        this.view = view;
        this.store = new GroupStorage(context);
        this.prefs = new PreferenceStore(context);
    }

    @Override
    public void loadAllGroups(int offset, int count) {

        // Only onSuccess passes data on; onError leaves the view as it was.
        ResultCallback listCallback = new ResultCallback<ArrayList<WiSeGroup>>() {
            @Override
            public void onSuccess(ArrayList<WiSeGroup> result) {
                view.showGroups(result);
            }

            @Override
            public void onError(UseCaseError useCaseError) {
            }
        };

        store.loadGroupsAsync(0, offset, count, listCallback);
    }

    @Override
    public void loadGroups(int groupType, int offset, int count) {
        // Same callback shape as loadAllGroups, but groupType is passed on to
        // loadGroupsByOrgAsync.
        ResultCallback listCallback = new ResultCallback<ArrayList<WiSeGroup>>() {
            @Override
            public void onSuccess(ArrayList<WiSeGroup> result) {
                view.showGroups(result);
            }

            @Override
            public void onError(UseCaseError useCaseError) {
            }
        };

        store.loadGroupsByOrgAsync(groupType, offset, count, listCallback);
    }

    @Override
    public void loadGroup(int groupAddress, long organizationId) {
        // A synchronous lookup by group address and organization id, with 0 as the third argument;
        // whatever comes back goes straight to showGroup.
        WiSeGroup group = store.getGroupByOrg(groupAddress, organizationId, 0);
        view.showGroup(group);
    }

    @Override
    @RequiresApi(api = 23)
    public void addGroup(WiSeGroup group) {
        group.setPriority(0);
        // The generated id is kept as the cloud id. updateGroup later reads it, and a value
        // above zero gives flag 17 there.
        group.setCloudId(generateId());
        // The slot search starts at attempt 0. A negative result means no attempt produced a
        // usable slot, and the group is neither stored nor shown as added.
        int index = findFreeSlot(0);
        if (index < 0) {
            // A group type of TYPE_SCENE selects the scene-limit message; every other type gets the
            // group-limit message.
            if (group.getGroupType() == WiSeGroup.TYPE_SCENE) {
                view.showError(context.getString(R.string.scene_limit_reached));
            } else {
                view.showError(context.getString(R.string.group_limit_reached));
            }
            return;
        }
        // The free slot becomes the location id, so each new group takes a slot that
        // hasGroupOfType reported unused at search time.
        group.setLocationId(index);
        group.setTimestamp(System.currentTimeMillis());
        group.setLastUpdated(System.currentTimeMillis());
        // Flag 16 is the same value updateGroup sets when the cloud id is zero or below.
        group.setFlags(16);
        group.setHue(50);
        group.setTemperature(50);
        group.setBrightness(75);
        group.setSaturation(0);
        group.setEnabled(false);
        group.setNetworkId(1);
        group.setSceneId(512);
        group.setMemberCount(0);
        group.setColor(0xFFFFFFFF);
        // The organization id is the current sub-organisation key read from preferences under
        // "sub_org".
        group.setOrganizationId(prefs.getLong("sub_org"));
        // The group is stored before the view is told, so showGroupAdded gets the fully populated
        // object.
        store.insertGroup(group);
        view.showGroupAdded(group);
    }

    @Override
    public void updateGroup(WiSeGroup group) {
        // Priority is reset to 0 and lastUpdated is refreshed on every update, whichever flag is
        // chosen.
        group.setPriority(0);
        group.setLastUpdated(System.currentTimeMillis());
        // A positive cloud id gives flag 17 and keeps the timestamp. Any other value gives 16
        // and a fresh timestamp.
        int flag = group.getCloudId() > 0 ? 17
                : 16;
        if (flag == 16) {
            group.setTimestamp(System.currentTimeMillis());
        }
        group.setFlags(flag);
        store.updateGroup(group);
        view.showGroupUpdated(group);
    }

    @Override
    public void loadOrganizationGroups(int groupType, int offset, int count) {
        ResultCallback listCallback = new ResultCallback<ArrayList<WiSeGroup>>() {
            @Override
            public void onSuccess(ArrayList<WiSeGroup> result) {
                view.showGroups(result);
            }

            @Override
            public void onError(UseCaseError useCaseError) {
            }
        };
        // Same callback shape again, with the query going through loadGroupsByKeyAsync.
        store.loadGroupsByKeyAsync(groupType, offset, count, listCallback);
    }

    /**
     * Finds a free index for mapping the group
     *
     * @return a free index, or -1 once the attempt limit is reached
     */
    private int findFreeSlot(int n) {
        WiSeGroupDao store = new GroupStorage(context);
        // Attempt cap: n runs from 0 to 8190, so at most 8191 random draws are made before -1 is
        // returned.
        final int LISTVIEW_LIMIT = 8191;
        int slot = -1;

        if (n < LISTVIEW_LIMIT) {
            // The random short id is cast to int and tried as the slot for this attempt.
            slot = (int) Utility.randomShortId();
            int realm = n;
            realm++;
            boolean isTaken = store.hasGroupOfType(slot, 0);
            // A candidate is accepted only if MeshIdValidator accepts it, no stored group of type
            // 0 uses it, and it is not 127; otherwise the next attempt runs with n plus one.
            if (MeshIdValidator.isValidId(slot) && !isTaken && slot != 127) {
                return slot;
            } else {
                return findFreeSlot(realm);
            }
        }
        return slot;
    }

    // Picks a random negative id that no stored group uses yet
    private long generateId() {
        long id = Utility.randomShortId() * -1;
        // hasGroup is called with 0 as its second argument; a collision draws again by recursion
        // until an unused id comes up.
        if (store.hasGroup(id, 0)) {
            return generateId();
        } else {
            return id;
        }
    }
}
