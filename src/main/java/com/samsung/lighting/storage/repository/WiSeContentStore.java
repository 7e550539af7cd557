/*
 * Wraps the app's ContentResolver for writes and queries on the lighting tables. Each write method
 * makes its resolver call first and returns that result unchanged. When the caller marks the
 * change as coming from the client, the method then asks the OfflineSyncManager to start a sync,
 * with this store registered as the TransferCallback. Writes that touch the device table also send
 * a "manufactureIdChange" broadcast. The two async query methods run on a new thread and hand the
 * cursor to the caller's callback on the main thread.
 */
package com.samsung.lighting.storage.repository;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.TransferCallback;
import com.samsung.lighting.storage.contentprovider.AppContentProvider;
import com.jaldevex.cloud.utils.CloudError;

public class WiSeContentStore implements TransferCallback{

    private static final String TAG = "WiSeContentResolver";
    private ContentResolver resolver = null;
    private Context context = null;
    /**
     * Taken from OfflineSyncManager.getInstance() in the constructor; every write called with
     * isFromClient true uses it to start a sync.
     */
    private OfflineSyncManager syncManager = null;

    /**
     * Constructor
     *
     * @param context Context
     */
    public WiSeContentStore(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
        syncManager = OfflineSyncManager.getInstance();
    }

    /**
     * Updates rows through the content resolver and optionally starts a sync.
     *
     * @param _uri         Uri
     * @param values       ContentValues
     * @param where        String
     * @param selectionArg String[]
     * @param token        int
     * @param isFromClient boolean
     */
    public final int updateWithSync(Uri _uri, ContentValues values, String where, String[] selectionArg, int token, boolean isFromClient) {
        // The update finishes before any sync is requested, and its row count is returned as
        // given, zero included.
        int rowsAffected = resolver.update(_uri, values, where, selectionArg);
        // check if update is from client
        if (isFromClient) {
            // A sync starts for any client update, even one that matched no rows; this store is
            // passed as the listener, so transfer events arrive at the callback methods below.
            syncManager.startSyncWithListener(context, this);
        }
        return rowsAffected;
    }


    /**
     * Updates rows through the content resolver, broadcasts a manufacture id change for
     * device rows updated with offline priority 28 and optionally starts a sync.
     *
     * @param _uri         Uri
     * @param values       ContentValues
     * @param where        String
     * @param selectionArg String[]
     * @param isFromClient boolean
     */
    public final int updateAndNotifyDevice(Uri _uri, ContentValues values, String where, String[] selectionArg, boolean isFromClient) {
    	int rowsaffected =  resolver.update(_uri, values, where, selectionArg);
        // The first path segment selects the device table, so the URI must have at least one
        // segment or get(0) throws; null values skip the check. The test runs after the update and
        // does not look at rowsaffected.
        if(_uri!= null && _uri.getPathSegments().get(0).equals("tbl_wise_device") && values!=null){
            // getAsInteger returns null when the key is absent, and the null test guards the
            // unboxing. Example: a tbl_wise_device URI with offline_priority 28 broadcasts, while
            // 27 or no key sends nothing.
            Integer priority = values.getAsInteger("offline_priority");
            if(priority != null && priority == 28){
                // The broadcast carries the true flag and the int android.R.attr.action under
                // "action"; it is sent even when the update changed no rows.
                Intent intent = new Intent("manufactureIdChange");
                intent.putExtra("manufactureIdChange", true);
                intent.putExtra("action", android.R.attr.action);
                context.sendBroadcast(intent);
            }
        }
        // check if update is from client
        if (isFromClient) {
            syncManager.startSyncWithListener(context, this);
        }
    	return rowsaffected;
    }
    
    /**
     * Runs on the calling thread with a null projection, so every column is returned; unlike the
     * write methods, it never starts a sync.
     */
    public Cursor queryRaw(Uri _uri, String where, String[] selectionArg, String sortBy) {
    	return resolver.query(_uri, null, where, selectionArg, sortBy);
    }

    /**
     * Inserts a row through the content resolver, broadcasts a manufacture id change for
     * device rows and optionally starts a sync.
     *
     * @param _uri         Uri
     * @param values       ContentValues
     * @param isFromClient boolean
     */
    public final Uri insertAndNotifyDevice(Uri _uri, ContentValues values, boolean isFromClient) {
    	 // The returned URI is tested, not the argument, so an insert that yields null sends no
    	 // broadcast, while any non-null result in the device table sends one whatever the values
    	 // were.
    	 Uri insertedUri = resolver.insert(_uri, values);
         if(insertedUri!= null && insertedUri.getPathSegments().get(0).equals("tbl_wise_device")){
             Intent intent = new Intent("manufactureIdChange");
             intent.putExtra("manufactureIdChange", true);
             intent.putExtra("action", android.R.attr.action);
             context.sendBroadcast(intent);
         }
        // check if update is from client
        if (isFromClient) {
            // A sync is requested for client inserts even when the insert returned null.
            syncManager.startSyncWithListener(context, this);
        }
        return insertedUri;
    }


    public void onStart(int transferType) {

    }

    @Override
    public void onTransferProgress(int syncType, int operationId, int progress) {

    }

    @Override
    public void onTransferFinished(int syncType) {

    }

    @Override
    public void onTransferError(int syncType, CloudError error) {

    }

    @Override
    public void onTransferCancelled(int syncType) {

    }

    /**
     * Fetch latest data asynchronously without blocking the UI thread.
     *
     * @param uri
     * @param where
     * @param args
     * @param sortOrder
     * @param startIndex
     * @param offset
     * @param callback
     */
    public void queryPageAsync(final Uri uri, final String where, final String[] args, final String sortOrder,
                               final int startIndex, final int offset, final ResultCallback callback){

        // A null callback returns before any handler, thread or query is created.
        if(callback == null){
            return;
        }

        // Each call builds its own main-looper Handler, so onSuccess runs on the main thread while
        // the query runs elsewhere; what code 1 marks a finished query.
        final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == 1){
                    // The cursor is passed on unclosed and this class never closes it, so the
                    // callback owns it; it can be null if the resolver returns none.
                    final Cursor cursor = (Cursor) msg.obj;
                    callback.onSuccess(cursor);
                }
                return false;
            }
        });

        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                // sortBuilder stays null when there is no sort order and no paging, and the
                // resolver then gets a null sort order.
                StringBuilder sortBuilder = null;
                if(!TextUtils.isEmpty(sortOrder)){
                     sortBuilder = new StringBuilder();
                    sortBuilder.append( sortOrder);
                }

                // offset is the LIMIT row count and startIndex is the OFFSET skip; both go into
                // the sort string because the resolver call has no paging argument. Example:
                // sortOrder "name", startIndex 20, offset 10 gives "name LIMIT 10 OFFSET 20"; zero
                // or negative values drop their clause.
                if(offset>0) {
                    if(sortBuilder==null) sortBuilder = new StringBuilder();

                    sortBuilder.append(" LIMIT ");
                    sortBuilder.append(offset);
                }
                if(startIndex>0) {
                    if(sortBuilder==null) sortBuilder = new StringBuilder();

                    sortBuilder.append(" OFFSET ");
                    sortBuilder.append(startIndex);
                }

                // The query blocks only this worker thread.
                Cursor cursor = resolver.query(uri, null, where, args, sortBuilder == null ? null : sortBuilder.toString());
                // obtainMessage(1) matches the what code the handler checks, and the cursor
                // travels in obj.
                Message message = handler.obtainMessage(1);
                message.obj = cursor;
                handler.sendMessage(message);

            }
        };
        // Each call gets a new, unpooled thread, so overlapping calls can deliver their callbacks
        // in any order.
        Thread thread = new Thread(runnable);
        thread.start();

    }

    /**
     * Runs a raw SELECT, optionally joined with a second table, on a background thread
     * and delivers the cursor on the main thread.
     */
    public void joinQueryAsync(final String table, final String joinTable,final String joinOn,
                               final String where, final String[] args, final String orderBy,
                               final int startIndex, final int offset, final ResultCallback callback){

        // Same early return on a null callback as queryPageAsync, and the same main-thread
        // delivery below.
        if(callback == null){
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == 1){
                    final Cursor cursor = (Cursor) msg.obj;
                    callback.onSuccess(cursor);
                }
                return false;
            }
        });

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The SQL is built clause by clause, and an empty optional clause is skipped; args
                // bind any ? in where through rawQuery. Example: table a, joinTable b, joinOn
                // "a.k=b.k", where "a.v=?", orderBy "a.v", offset 5, startIndex 10 gives SELECT *
                // FROM a JOIN b ON(a.k=b.k) WHERE a.v=? ORDER BY a.v LIMIT 5 OFFSET 10.
                StringBuilder builder = new StringBuilder();
                builder.append("SELECT * FROM ");
                builder.append(table);
                // joinOn is read only when joinTable is non-empty.
                if(!TextUtils.isEmpty(joinTable)){
                    builder.append(" JOIN ");
                    builder.append(joinTable);
                    builder.append(" ON(");
                    builder.append(joinOn);
                    builder.append(")");
                }

                if(!TextUtils.isEmpty(where)) {
                    builder.append(" WHERE ");
                    builder.append(where);
                }

                if(!TextUtils.isEmpty(orderBy)) {
                    builder.append(" ORDER BY ");
                    builder.append(orderBy);
                }

                if(offset>0) {
                    builder.append(" LIMIT ");
                    builder.append(offset);
                }
                if(startIndex>0) {
                    builder.append(" OFFSET ");
                    builder.append(startIndex);
                }

                // Queries the database returned by a newly created AppContentProvider directly,
                // rather than through the resolver used elsewhere in this class.
                AppContentProvider respostiroy = new AppContentProvider(context);
                SQLiteDatabase database = respostiroy.openDatabase();

                // As in queryPageAsync, the cursor reaches the callback unclosed, so the callback
                // must close it.
                Cursor cursor = database.rawQuery(builder.toString(), args);
                Message message = handler.obtainMessage(1);
                message.obj = cursor;
                handler.sendMessage(message);

            }
        };
        Thread thread = new Thread(runnable);
        thread.start();

    }

}
