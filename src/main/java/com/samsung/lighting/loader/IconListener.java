package com.samsung.lighting.loader;

import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeIcon;

/**
 * Receives the progress and outcome of an icon upload (IconUploader) or download
 * (IconDownloader), on the loader's background thread.
 */
public interface IconListener {

    void onSuccess(WiSeIcon icon);

    /**
     * @param progress percent of the file transferred so far
     */
    void onProgress(WiSeIcon icon, int progress);

    void onError(WiSeIcon icon, UseCaseError error);
}
