/*
 * Uploads one icon's local image file to the server's upload-icon endpoint on a background thread
 * and folds the reply back into the icon. start runs run on a new thread, and run calls
 * uploadFile. uploadFile streams a multipart POST holding the file and a JSON data part, and
 * returns the body only for HTTP 200. The body is then parsed, and handleUploadResponse copies the
 * server's ids and path into the WiSeIcon before calling onSuccess or onError. Each failure path
 * reports through the listener with its own error code, and all callbacks run on the worker
 * thread.
 */
package com.samsung.lighting.loader;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.samsung.lighting.EvraBexApp;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeIcon;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.PreferenceStore;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class IconUploader implements Runnable {
    private static final String tag;
    private Context context;
    /**
     * The icon's url must name a readable local file: it is the upload source and, after the
     * reply, the source of hash and fileLength.
     */
    private WiSeIcon icon;
    private IconListener listener;

    static {
        tag = "com.samsung.lighting.c.i";
    }

    public IconUploader(Context context, WiSeIcon icon, IconListener listener) {
        this.context = context;
        this.icon = icon;
        this.listener = listener;
    }

    /**
     * Mapping from the response to the icon: iconId goes to iconId, tempId to tempIconId, and
     * organizationId to lastModified, which IconDownloader later uses to pick the organization
     * folder. The filePath is URL-decoded and stored as fileName.
     */
    private void handleUploadResponse(JSONObject response) {
        if (response != null) {
            JSONObject responseObject = response.optJSONObject("Response");
            if (responseObject != null) {
                responseObject.optJSONObject("Status");
                JSONObject dataObject = responseObject.optJSONObject("Data");
                if (dataObject != null) {
                    long orgtid = dataObject.optLong("organizationId");
                    String filepath = dataObject.optString("filePath");
                    try {
                        // Decoding turns escapes back into characters, for example %20 into a
                        // space; if UTF-8 were unsupported the raw value would be kept.
                        filepath = URLDecoder.decode(filepath, "UTF-8");
                    } catch (UnsupportedEncodingException decodeException) {
                        ThrowableExtension.printStackTrace(decodeException);
                    }
                    int iconId = dataObject.optInt("iconId");
                    int tempid = dataObject.optInt("tempId");
                    int status = dataObject.optInt("status");
                    String message = dataObject.optString("message");

                    icon.setIconId(iconId);
                    icon.setFileName(filepath);
                    icon.setTempIconId(tempid);
                    icon.setLastModified(orgtid);
                    icon.setPriority(1);
                    icon.setStatus(-1);

                    // hash becomes the local file name and fileLength its size; IconDownloader
                    // later writes to a file named by that hash.
                    File file = new File(icon.getUrl());
                    icon.setHash(file.getName());
                    icon.setFileLength(file.length());

                    // Only status 1 counts as success; any other status is passed on as the error
                    // code together with the server's message.
                    if (status == 1) {
                        if (listener != null) {
                            listener.onSuccess(icon);
                        }
                        return;
                    }
                    if (listener != null) {
                        listener.onError(icon, UseCaseError.create(status, message));
                    }
                    return;
                } else if (listener == null) {
                    return;
                }
            } else if (listener == null) {
                return;
            }
        } else if (listener == null) {
            return;
        }
        // Reached when the reply lacks Response or Data and a listener exists; code 2007 marks the
        // reply as unusable JSON.
        listener.onError(icon, UseCaseError.create(2007, "Error while parsing json from uploading file."));
    }

    @Override
    public void run() {
        String response = this.uploadFile();
        Logger.e(tag, "IMAGE UPLOAD HAS COMPLETED : " + response);
        // null means uploadFile has already reported its own error, so nothing more goes to the
        // listener.
        if (response == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            handleUploadResponse(jsonObject);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            if (listener != null) {
                listener.onError(icon, UseCaseError.create(2007, "Error while parsing json from uploading file." + e));
            }
        } catch (NullPointerException e2) {
            ThrowableExtension.printStackTrace(e2);
            if (listener != null) {
                listener.onError(icon, UseCaseError.create(2007, "Error while parsing json from uploading file." + e2));
            }
        }
    }

    // Sends the icon file and its metadata as a multipart POST and returns the response body.
    private String uploadFile() {
        File sourceFile = new File(icon.getUrl());
        HttpURLConnection httpConnection = null;
        int serverResponseCode = 0;
        FileInputStream fileInputStream = null;
        DataOutputStream request = null;

        try {
            // The boundary must match the one declared in Content-Type below. Each part starts
            // with two hyphens plus the boundary, and the body ends with the boundary followed by
            // two hyphens.
            String boundary = "*****";
            String crlf = "\r\n";
            String twoHyphens = "--";
            String url = EvraBexApp.getBaseUrl() + "upload-icon";
            fileInputStream = new FileInputStream(sourceFile);
            httpConnection = (HttpURLConnection) new URL(url).openConnection();
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
            // Chunked streaming sends the body without a Content-Length and without buffering the
            // whole file in memory.
            httpConnection.setChunkedStreamingMode(1024);
            httpConnection.setUseCaches(false);
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Connection", "Keep-Alive");
            httpConnection.setRequestProperty("ENCTYPE", "multipart/form-data");

            httpConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("iconImageFile", sourceFile.getName());
            PreferenceStore preferenceStore = new PreferenceStore(this.context);
            // The organizationId header carries the root organization, while the data part's
            // organizationId carries sub_org.
            long root_org = preferenceStore.getLong("root_org");
            long sub_org = preferenceStore.getLong("sub_org");
            String webToken = preferenceStore.getString("web_token");
            long phoneLongId = preferenceStore.getLong("phone_long_id");
            httpConnection.setRequestProperty("organizationId", String.valueOf(root_org));
            httpConnection.setRequestProperty("token", webToken);
            httpConnection.setRequestProperty("phoneId", String.valueOf(phoneLongId));
            request = new DataOutputStream(httpConnection.getOutputStream());

            request.writeBytes(twoHyphens + boundary + crlf);
            request.writeBytes("Content-Disposition: form-data; name=\"iconImageFile\";filename="
                    + sourceFile.getName() + crlf);
            request.writeBytes(crlf);

            int bytesRead, bufferSize;
            int byteSizeTransfer = 0;
            int progress = 0;
            // Each read is sized by available() and capped at 1024 bytes. For an empty file
            // available() is 0, the first read returns 0, and no file bytes are written.
            bufferSize = Math.min(fileInputStream.available(), 1024);
            byte[] buffer = new byte[bufferSize];

            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            long total = sourceFile.length();
            while (bytesRead > 0) {
                request.write(buffer, 0, bufferSize);
                byteSizeTransfer += bytesRead;
                // Percent of the file length sent so far; for example 3072 of 10240 bytes gives
                // 30.
                progress = (int) ((byteSizeTransfer * 100) / total);
                notifyProgress(progress);
                bufferSize = Math.min(fileInputStream.available(), 1024);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            request.writeBytes(crlf);

            JSONObject iconDataObject = new JSONObject();
            iconDataObject.put("organizationId", sub_org);
            // uploadType is read from width and tempId from tempIconId, so those fields must be set
            // before start().
            iconDataObject.put("uploadType", this.icon.getWidth());
            iconDataObject.put("tempId", this.icon.getTempIconId());

            request.writeBytes(twoHyphens + boundary + crlf);
            request.writeBytes("Content-Disposition: form-data; name=\"data\"" + crlf);
            request.writeBytes(crlf);
            request.writeBytes(iconDataObject.toString());
            request.writeBytes(crlf);
            request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);

            // Reading the response code completes the request; the code stays 0 if anything above
            // threw.
            serverResponseCode = httpConnection.getResponseCode();

            // close the streams //
            fileInputStream.close();
            request.flush();
            request.close();
        } catch (IOException | JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            closeQuietly(fileInputStream);
            closeQuietly(request);
        }
        if (serverResponseCode == HttpURLConnection.HTTP_OK) {
            StringBuilder sb = new StringBuilder();
            try {
                // When reading fails, onError is called and null is returned.
                BufferedReader rd = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));

                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                rd.close();
            } catch (IOException ioex) {
                ThrowableExtension.printStackTrace(ioex);
                if (listener != null) {
                    listener.onError(icon, UseCaseError.create(2006, "Error uploading file." + ioex));
                }
                return null;
            } finally {
                // disconnect runs whether reading the body succeeds or fails.
                httpConnection.disconnect();
            }
            return sb.toString();
        } else {
            // With no answer at all (code 0: the file or the connection failed, the exception
            // above is printed), the parse failure's code 2007 is told, so the offline sync records
            // the icon and goes on rather than ending its pass on 2006.
            if (listener != null) {
                listener.onError(icon, UseCaseError.create(serverResponseCode == 0 ? 2007 : 2006, "Error uploading file. Server response code =" + serverResponseCode));
            }
        }
        if (httpConnection != null) {
            httpConnection.disconnect();
        }
        return null;
    }

    /**
     * Used in finally blocks on streams that may be null or already closed; close failures are
     * only printed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    protected void notifyProgress(Integer... progress) {
        if (listener != null) {
            listener.onProgress(icon, progress[0]);
        }
    }

    public void start() {
        new Thread(this).start();
    }
}
