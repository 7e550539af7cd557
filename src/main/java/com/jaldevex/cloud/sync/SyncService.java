/*
 * Turns each request kind into one call to the inherited send. Each call passes a path (fixed, or
 * built from the request's paging or filter values), a method flag, a body made from the request's
 * payload with the shared gson, and a Reader that builds the typed reply. The Reader gets the
 * whole reply and its Data value and fills the response model. The helpers list and records turn
 * Data arrays into model lists and fall back to empty lists when Data is not an array. Each visit
 * hands send's ApiResult straight back to its caller.
 */
package com.jaldevex.cloud.sync;

import com.google.gson.reflect.TypeToken;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.ServiceParser;
import com.jaldevex.cloud.api.Visitor;
import com.jaldevex.cloud.api.archives.ArchiveRequest;
import com.jaldevex.cloud.api.archives.ArchiveResponse;
import com.jaldevex.cloud.api.details.DetailRequest;
import com.jaldevex.cloud.api.details.DetailResponse;
import com.jaldevex.cloud.api.filters.FilterRequest;
import com.jaldevex.cloud.api.filters.FilterResponse;
import com.jaldevex.cloud.api.items.ItemRequest;
import com.jaldevex.cloud.api.items.ItemResponse;
import com.jaldevex.cloud.api.pages.PageRequest;
import com.jaldevex.cloud.api.pages.PageResponse;
import com.jaldevex.cloud.api.statuses.StatusRequest;
import com.jaldevex.cloud.api.statuses.StatusResponse;
import com.jaldevex.cloud.collection.CollectionBundle;
import com.jaldevex.cloud.collection.CollectionHolder;
import com.jaldevex.cloud.model.CloudItem;
import com.jaldevex.cloud.model.CloudRecord;
import com.jaldevex.cloud.model.CloudTag;
import com.jaldevex.cloud.model.CollectionItem;
import com.jaldevex.cloud.model.Tag;
import com.jaldevex.cloud.tagged.ArchiveRecord;
import com.jaldevex.cloud.tagged.TagList;
import com.jaldevex.cloud.utils.ApiResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The Visitor WiSeCloudManager.createSyncService returns: each request kind is one JSON call sent
 * through ServiceParser.send.
 *   POST tag           items [{id,name,status}]   -> ItemResponse, Data [CloudTag] (the tags created)
 *   POST collection    items                      -> CollectionBundle, Data [..]
 *   POST page          pages                      -> PageResponse, Data [{id,name,status}]
 *   POST detail        detail                     -> DetailResponse, Data [{id,name,status}]
 *   POST archive       archive                    -> ArchiveResponse, Data [{id,name,status}]
 *   GET  filter/1?token2=&count=                  -> FilterResponse, Data {level, filterDetails[..]}
 *   GET  status/1                                 -> StatusResponse, Data [{id,name,status}]
 *   GET  tag/1?start=&limit=  (ArchiveRecord)     -> TagList, Data [..]
 * A reply with statusCode 20001 reaches onResponse; another status, a reply without Status and
 * transport errors reach onError. The deferred forms send the same call; the queue holds it until
 * it can go.
 */
public class SyncService extends ServiceParser implements Visitor {

    /**
     * Posts the holder's items as a JSON array body; the CollectionBundle is built from the whole
     * reply, and the Data array is read into CollectionItem objects on it.
     */
    @Override
    public ApiResult visit(CollectionHolder record, ResponseCallback callback) {
        return send(record, "collection", 1, gson.toJson(record.getItems()), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                CollectionBundle bundle = new CollectionBundle(reply);
                bundle.setItems(list(data, CollectionItem.class));
                return bundle;
            }
        });
    }

    @Override
    public ApiResult visit(ArchiveRecord record, ResponseCallback callback) {
        // Values are appended as they are, so start 20 and limit 10 give tag/1?start=20&limit=10;
        // the 0 and null body match the GET rows of the table above.
        String path = "tag/1?start=" + record.getStartIndex() + "&limit=" + record.getLimit();
        return send(record, path, 0, null, callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                TagList tagList = new TagList(reply);
                // Tags are added one at a time in the order the Data array lists them, so a Data
                // that is not an array leaves the TagList empty.
                for (Tag tag : list(data, Tag.class))
                    tagList.addTag(tag);
                return tagList;
            }
        });
    }

    /**
     * Same shape as the detail and archive calls: the body comes from the request, and Data is
     * read through records into id, name and status items.
     */
    @Override
    public ApiResult visit(PageRequest req, ResponseCallback callback) {
        return send(req, "page", 1, gson.toJson(req.getPages()), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                PageResponse response = new PageResponse(reply);
                response.setPages(records(data));
                return response;
            }
        });
    }

    @Override
    public ApiResult visit(FilterRequest req, ResponseCallback callback) {
        // token2 and count go into the query unchanged; for example, token2 abc and count 5 give
        // filter/1?token2=abc&count=5.
        String path = "filter/1?token2=" + req.getToken2() + "&count=" + req.getCount();
        return send(req, path, 0, null, callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                FilterResponse response = new FilterResponse(reply);
                // Data here is an object, not an array. If it is anything else, level keeps its
                // default and no filter list is set. Inside the object, a missing level reads as 0
                // through optInt, and a missing filterDetails gives null, which records turns into
                // an empty list.
                if (data instanceof JSONObject) {
                    response.setLevel(((JSONObject) data).optInt("level"));
                    response.setFilters(records(((JSONObject) data).optJSONArray("filterDetails")));
                }
                return response;
            }
        });
    }

    @Override
    public ApiResult visit(ItemRequest req, ResponseCallback callback) {
        return send(req, "tag", 1, gson.toJson(req.getItems()), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                ItemResponse response = new ItemResponse(reply);
                // The copy is needed because an ArrayList<CloudTag> cannot be passed where an
                // ArrayList<CloudRecord> is expected; the tags themselves are kept as they are.
                response.setItems(new ArrayList<CloudRecord>(list(data, CloudTag.class)));
                return response;
            }
        });
    }

    @Override
    public ApiResult visit(StatusRequest req, ResponseCallback callback) {
        // Fixed path with no query and no body; Data becomes the status list through records.
        return send(req, "status/1", 0, null, callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                StatusResponse response = new StatusResponse(reply);
                response.setStatuses(records(data));
                return response;
            }
        });
    }

    @Override
    public ApiResult visit(DetailRequest req, ResponseCallback callback) {
        return send(req, "detail", 1, gson.toJson(req.getDetail()), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                DetailResponse response = new DetailResponse(reply);
                response.setEntries(records(data));
                return response;
            }
        });
    }

    @Override
    public ApiResult visit(ArchiveRequest req, ResponseCallback callback) {
        return send(req, "archive", 1, gson.toJson(req.getArchive()), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                ArchiveResponse response = new ArchiveResponse(reply);
                response.setArchive(records(data));
                return response;
            }
        });
    }

    /**
     * Delegates to visit, so a deferred item request uses the same path, body and reader as an
     * immediate one and returns the same ApiResult.
     */
    @Override
    public ApiResult visitDeferred(ItemRequest req, ResponseCallback callback) {
        return visit(req, callback);
    }

    /**
     * Same delegation for detail requests: no separate path or reader exists for the deferred
     * form.
     */
    @Override
    public ApiResult visitDeferred(DetailRequest req, ResponseCallback callback) {
        return visit(req, callback);
    }

    /** A JSON array read into a list of the given model; anything else gives an empty list. */
    private static <T> ArrayList<T> list(Object array, Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        // Checked first so that a null Data or an object Data gives the empty list instead of
        // reaching the conversion below.
        if (!(array instanceof JSONArray))
            return list;
        // getParameterized builds ArrayList<type> at run time; with only the erased T, Gson would
        // fill the list with generic maps instead of model objects.
        Type listType = TypeToken.getParameterized(ArrayList.class, type).getType();
        // Gson does not read org.json objects, so the array goes through its JSON text.
        ArrayList<T> read = gson.fromJson(array.toString(), listType);
        // A null parse result falls back to the fresh empty list, so this method never returns
        // null.
        return read == null ? list : read;
    }

    /** Per-item replies: id, name and status (1 = OK) of each record. */
    private static ArrayList<CloudRecord> records(Object array) {
        // Widens the CloudItem list to the common record type; a Data of two items gives a
        // two-element list, and a missing Data gives an empty one.
        return new ArrayList<CloudRecord>(list(array, CloudItem.class));
    }
}
