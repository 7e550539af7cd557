package com.jaldevex.cloud.utils.log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The log service WiSeCloudManager starts and stops; it is not bound, and the logging itself goes
 * through {@link Logger}.
 */
public class WiSeCloudLog extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
