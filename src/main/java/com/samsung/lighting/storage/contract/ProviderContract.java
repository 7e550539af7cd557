package com.samsung.lighting.storage.contract;

/*
 * - Typically, a developer provides a single authority matching the fully package name
 *
 * - There is a convention for URIs:
 *      content://<authority>/items             to get all items
 *      content://<authority>/items/3           to get item with _ID = 3
 *      content://<authority>/items/pending     to get all pending items
 *
 *  - A developer can provide different MIME types for different URIs restrict clients.
 *
 */
public interface ProviderContract {

    /**
     * A content URI reaches the provider only when this string matches the authority it is
     * registered under. Changing it alone breaks every URI built in the contract classes.
     */
    String authority = "com.bridgelux.lighting.android.DataBaseProvider";
    String scheme = "content://";
    String cursorDirBase = "vnd.android.cursor.dir";
    String cursorItemBase = "vnd.android.cursor.item";
    String pathSeparator = "/";
    /**
     * Example: "vnd.android.cursor.item/vnd.com.bridgelux.lighting.android.DataBaseProvider."
     * followed by a table name.
     */
    String itemMimePrefix = cursorItemBase + pathSeparator
            + "vnd." + authority + ".";
    String dirMimePrefix = cursorDirBase + pathSeparator
            + "vnd." + authority + ".";

}
