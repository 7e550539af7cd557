package com.samsung.lighting.storage.contract;

import android.provider.BaseColumns;

/**
 * Columns every table holds: the row id _ID ("_id"), the autoincrement primary key.
 */
public interface TableColumns extends BaseColumns {
}
