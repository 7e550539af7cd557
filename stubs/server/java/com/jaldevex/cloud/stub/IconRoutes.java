/*
 * Stand-in for the app's cloud backend: the icon upload the app makes itself (IconUploader, a plain
 * HttpURLConnection), the icon pull of the SDK's DimmerServiceImpl (reached from CloudDimmerManager)
 * and the download of the URL an icon carries (IconDownloader).
 *
 *   POST upload-icon   multipart/form-data, boundary from Content-Type. The app writes the file part
 *        ("iconImageFile", unquoted filename, no content type), then a "data" part {organizationId (the
 *        sub-organization),uploadType,tempId} and the closing boundary; the parts are read as sent.
 *        -> Data {organizationId,filePath (URL-encoded "<base>icon-file/<iconId>/<file name>"),iconId,tempId,
 *           status 1,message}
 *   GET  icon/1?start=&limit=  -> Data {iconCount,totalCount,iconDetails:[{iconId,type (the iconId, which the
 *        app keeps as the icon's type),fileName (the download URL),hash (the uploaded file name),width (the
 *        uploadType),createdTime,lastModified (the organizationId),timestamp,sequenceNumber}]}
 *   GET  icon-file/{iconId}/{name}  -> the bytes uploaded
 */
package com.jaldevex.cloud.stub;

import com.jaldevex.cloud.stub.CloudServer.Call;
import com.jaldevex.cloud.stub.CloudServer.Codes;
import com.jaldevex.cloud.stub.CloudServer.Failure;
import com.jaldevex.cloud.stub.CloudServer.Page;
import com.jaldevex.cloud.stub.CloudServer.Reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class IconRoutes {

    static class Icon {
        long id;
        long rootOrgId;
        String name;
        byte[] bytes;
        JSONObject json;
        long sequence;
    }

    /** One part of a multipart body: its Content-Disposition and content. */
    static class Part {
        String name;
        String fileName;
        byte[] content;
    }

    private final CloudStore store;
    private final List<Icon> icons = new ArrayList<>();
    /** Ids 1-32 are the built-in pictures the app and the backend share: uploads are numbered after them. */
    private long nextIconId = 33;

    IconRoutes(CloudStore store) {
        this.store = store;
    }

    void register(CloudServer server) {
        server.route("POST", "upload-icon", true, this::upload);
        server.route("GET", "icon/1", true, this::pull);
        server.route("GET", "icon-file/{id}/{name}", false, this::download);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    /**
     * Every "--boundary" line opens a part unless "--" follows it (a closing boundary). Each part is
     * its headers up to an empty line, then the content up to the CRLF before the next boundary.
     */
    static List<Part> parts(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int after = at + delimiter.length;
            int next = indexOf(body, delimiter, after);
            boolean closing = after + 1 < body.length && body[after] == '-' && body[after + 1] == '-';
            if (!closing) {
                int headersEnd = indexOf(body, blank, after);
                if (headersEnd < 0 || (next >= 0 && headersEnd > next))
                    break;
                String headers = new String(body, after, headersEnd - after, StandardCharsets.ISO_8859_1);
                int end = next < 0 ? body.length : next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n')
                    end -= 2;
                Part part = new Part();
                part.content = Arrays.copyOfRange(body, headersEnd + blank.length, Math.max(end, headersEnd + blank.length));
                for (String field : headers.split("[;\r\n]")) {
                    field = field.trim();
                    if (field.startsWith("name="))
                        part.name = field.substring(5).replace("\"", "");
                    else if (field.startsWith("filename="))
                        part.fileName = field.substring(9).replace("\"", "");
                }
                parts.add(part);
            }
            at = next;
        }
        return parts;
    }

    private synchronized Reply upload(Call call) throws JSONException, UnsupportedEncodingException {
        String contentType = call.header("Content-Type");
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0)
            throw new Failure(Codes.BAD_REQUEST, "Multipart boundary missing");
        String boundary = contentType.substring(b + 9).replace("\"", "").trim();
        Part file = null;
        JSONObject data = null;
        for (Part part : parts(call.raw, boundary)) {
            if (part.fileName != null)
                file = part;
            else if ("data".equals(part.name))
                data = new JSONObject(new String(part.content, StandardCharsets.UTF_8));
        }
        if (file == null || file.content.length == 0)
            throw new Failure(Codes.BAD_REQUEST, "No icon file in the upload");
        if (data == null)
            data = new JSONObject();
        Icon icon = new Icon();
        icon.id = nextIconId++;
        icon.rootOrgId = DeviceRoutes.rootOf(store, call);
        icon.name = file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        icon.bytes = file.content;
        icon.sequence = store.nextSequence();
        String url = "http://" + call.header("Host") + "/icon-file/" + icon.id + "/" + icon.name;
        long organizationId = data.optLong("organizationId");
        icon.json = new JSONObject()
                .put("iconId", icon.id)
                .put("type", icon.id)
                .put("fileName", url)
                .put("hash", file.fileName)
                .put("width", data.optInt("uploadType"))
                .put("createdTime", System.currentTimeMillis())
                .put("lastModified", organizationId)
                .put("timestamp", icon.sequence)
                .put("sequenceNumber", icon.sequence);
        icons.add(icon);
        return Reply.ok("Icon uploaded", new JSONObject()
                .put("organizationId", organizationId)
                .put("filePath", URLEncoder.encode(url, "UTF-8"))
                .put("iconId", icon.id)
                .put("tempId", data.optLong("tempId"))
                .put("status", 1)
                .put("message", "Icon uploaded"));
    }

    private synchronized Reply pull(Call call) throws JSONException {
        long rootOrgId = DeviceRoutes.rootOf(store, call);
        List<Icon> own = new ArrayList<>();
        for (Icon icon : icons)
            if (icon.rootOrgId == rootOrgId)
                own.add(icon);
        Page<Icon> page = CloudServer.page(own, icon -> icon.sequence, call);
        JSONArray details = new JSONArray();
        for (Icon icon : page.items)
            details.put(icon.json);
        return Reply.ok("Icons", new JSONObject()
                .put("iconCount", page.items.size())
                .put("totalCount", page.totalCount)
                .put("iconDetails", details));
    }

    private synchronized Reply download(Call call) {
        for (Icon icon : icons)
            if (String.valueOf(icon.id).equals(call.pathParams.get("id")) && icon.name.equals(call.pathParams.get("name")))
                return Reply.file(icon.bytes, "application/octet-stream");
        throw new Failure(Codes.NOT_FOUND, "No icon " + call.pathParams.get("id"));
    }
}
