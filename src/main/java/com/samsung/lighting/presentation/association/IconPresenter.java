/*
 * Manages custom icons for an OrganizationListView. Reads and writes go synchronously through a
 * WiSeIconStore-backed WiSeIconDao, and results are handed to the view only when it is non-null. A
 * new icon gets an id from generateId that serves as both its id and its temp id. Uploads run an
 * IconUploader on the AsyncTask thread pool. On success the returned icon is stored again through
 * saveIcon, while progress and errors are only logged or toasted.
 */
package com.samsung.lighting.presentation.association;

import android.content.Context;
import android.os.AsyncTask;

import com.samsung.lighting.EvraBexApp;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeIcon;
import com.samsung.lighting.presentation.contract.BasePresenter;
import com.samsung.lighting.presentation.contract.IconContract;
import com.samsung.lighting.storage.repository.WiSeIconDao;
import com.samsung.lighting.storage.database2.WiSeIconStore;
import com.samsung.lighting.loader.IconListener;
import com.samsung.lighting.loader.IconUploader;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.Utility;

import java.util.ArrayList;

public class IconPresenter extends BasePresenter implements IconContract {

    /**
     * The tag is built from the IconContract interface name, not this class; getTag exposes it
     * within the package.
     */
    private static final String TAG = IconContract.class.getName();
    private WiSeIconDao store;
    private OrganizationListView view;

    public IconPresenter(Context context, OrganizationListView view) {
        super(context);
        this.store = new WiSeIconStore(context);
        this.view = view;
    }

    @Override
    public void loadIcons() {
        ArrayList<WiSeIcon> data = store.getAllIcons();
        if(view!=null)
            view.showIcons(data);
    }

    @Override
    public void loadIcon(int iconId) {
        // The icon is looked up under the current sub_org key, which is read fresh from
        // preferences on each call.
        long subOrgKey = new PreferenceStore(context).getLong("sub_org");
        if(view!=null)
            view.showIcon(store.getIconByIdAndType(subOrgKey, iconId));
    }

    @Override
    public void addIcon(WiSeIcon customIcon) {
        // The id is drawn as a long and cast to int, and the same value is used for both id and
        // temp id.
        int id = (int)generateId();
        customIcon.setId(id);
        customIcon.setTempIconId(id);
        customIcon.setPriority(0);
        // Flags 70 and a parent of -1 are set only for icons created here; saveIcon writes an icon
        // exactly as it is given.
        customIcon.setFlags(70);
        customIcon.setParentId(-1);
        store.insertIcon(customIcon);
        if(view!=null)
            view.showIcon(customIcon);
    }

    @Override
    public void loadIconsOfType(int iconType) {
        ArrayList<WiSeIcon> iconCollection = store.getIconsOfType(iconType);
        if(view!=null)
            view.showIcons(iconCollection);
    }

    @Override
    public void saveIcon(WiSeIcon customIcon) {
        // saveIcon reuses insertIcon, so it is also the path that stores the icon handed back by a
        // successful upload.
        store.insertIcon(customIcon);
        if(view!=null)
            view.hideIcon(customIcon);
    }

    @Override
    public void deleteIcon(int iconId) {
        // Only the store changes; the view is not notified.
        store.deleteIconById(iconId);
    }

    @Override
    public void uploadIcon(WiSeIcon updateItem) {
        IconListener listener = new IconListener() {
            @Override
            public void onSuccess(WiSeIcon icon) {
                Logger.d(TAG,"SUCCESS");
                ToastUtils.showToast(context,"Upload success");
                saveIcon(icon);
            }

            @Override
            public void onProgress(WiSeIcon icon, int result) {
                Logger.d(TAG,"progress : "+result);
            }

            @Override
            public void onError(WiSeIcon icon, UseCaseError useCaseError) {
                Logger.d(TAG,"FAILED : "+useCaseError.getMessage());
                ToastUtils.showToast(context,useCaseError.getMessage());
            }
        };
        // The uploader gets the application context, while the callbacks use the presenter's
        // context for their toasts.
        IconUploader task = new IconUploader(EvraBexApp.getAppContext(), updateItem, listener);
        // THREAD_POOL_EXECUTOR lets several uploads run in parallel instead of queuing on the
        // serial AsyncTask executor.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }

    // Picks a random negative id that no stored icon uses yet
    private long generateId() {
        long id = Utility.randomShortId() * -1;
        // A collision with a stored icon id draws again by recursion.
        if (store.hasIcon(id)) {
            return generateId();
        } else {
            return id;
        }
    }

    static String getTag() { return TAG; }
}
