/*
 * Reads the user's type and login state from a shared PreferenceStore and answers privilege checks
 * through a callback.
 */
package com.samsung.lighting.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.user.DataCallback;

import java.util.ArrayList;

public class UserSession {
    /**
     * Built from the first context given to getPreferences and reused afterwards; later contexts
     * are ignored.
     */
    static PreferenceStore prefs ;
    public static int getUserType(@NonNull Context context){
        return getPreferences(context).getInt("user_type");
    }
    public static void checkUserPrivilege(@NonNull Context context,long permissionId,PrivilegeCallback callback){
        // A skipped login counts as allowed and the callback runs at once on the calling thread;
        // otherwise the answer comes later, once the privilege list has loaded.
        if(!getPreferences(context).getBoolean("is_skipped_log_in")) {
            UserPrivilegeManager manager = new UserPrivilegeManager(context);
            manager.loadCurrentUserPrivileges(new DataCallback<ArrayList<WiSeUserPrivilege>>() {
                @Override
                public void onResult(ArrayList<WiSeUserPrivilege> wiSeUserPrivileges) {
                    // Allowed means that a privilege matching permissionId was found in the loaded
                    // list.
                    WiSeUserPrivilege userPrivilege = UserPrivilegeManager.findByPrivilegeGroupId(wiSeUserPrivileges,permissionId);
                    callback.onResult(userPrivilege!=null);
                }
            });
        }else{
            callback.onResult(true);
        }
    }
    public interface PrivilegeCallback{
        void onResult(boolean allowed);
    }
    public static PreferenceStore getPreferences(Context context){
        if(prefs == null){
            prefs = new PreferenceStore(context);
        }
        return prefs;
    }
}
