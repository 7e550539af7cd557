/*
 * Loads the privilege tree from a bundled raw "privileges" JSON resource and hands it to a
 * callback on the main thread. The repository is a lazily created singleton. loadPrivileges parses
 * on a new thread and posts the result through a main-thread Handler. Each top-level privilege
 * becomes a UserGroup whose members come from its "indices" and whose children, holding only id
 * and name, come from "subPrivileges". The privileges field is returned directly when non-null,
 * but the parse result is handed to the callback and not stored in it.
 */
package com.samsung.lighting.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.user.model.UserGroup;
import com.samsung.lighting.util.BitUtils;
import com.samsung.lighting.util.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivilegeRepository {

    /**
     * Guards creation in getInstance so concurrent first calls share one instance; reset clears
     * the instance without taking this lock.
     */
    private static final Object LOCK = new Object();
    private static PrivilegeRepository instance;

    private ArrayList<UserGroup> privileges = null;

    private PrivilegeRepository() {
    }

    public static PrivilegeRepository getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new PrivilegeRepository();
            }
        }
        return instance;
    }

    private UserGroup parsePrivilege(JSONObject data) {
        UserGroup userGroup = new UserGroup();
        userGroup.setId(data.optInt("id"));
        userGroup.setName(data.optString("name"));
        return userGroup;
    }

    // Reads the bundled raw "privileges" resource into a JSON object.
    private JSONObject readPrivilegesJson(Context context) {
        InputStream rd = context.getResources().openRawResource(context.getResources().getIdentifier("privileges", "raw", context.getPackageName()));
        StringBuilder builder = new StringBuilder();
        InputStreamReader inputReader = new InputStreamReader(rd);
        try {
            BufferedReader in = new BufferedReader(inputReader);
            while (true) {
                String line = in.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
            }
            in.close();
            return new JSONObject(builder.toString());
        } catch (IOException e) {
            return null;
        } catch (JSONException e2) {
            ThrowableExtension.printStackTrace(e2);
            return null;
        }
    }

    private UserGroup.Member parseIndex(JSONObject data) {
        UserGroup.Member member = new UserGroup.Member();
        member.setFeatureId(data.optInt("index"));
        // The mask arrives as a string, and BitUtils.parseMask turns it into the member's flags;
        // index becomes featureId.
        member.setFlags(BitUtils.parseMask(data.optString("mask")));
        member.setLabel(data.optString("name"));
        return member;
    }

    public PrivilegeRepository loadPrivileges(final Context context, final Callback<ArrayList<UserGroup>> callback) {
        // Without a callback nothing is loaded; the instance is returned for chaining in every
        // case.
        if (callback == null) {
            return this;
        }

        if (privileges != null) {
            // This path calls back synchronously on the caller's thread, unlike the handler path.
            callback.onSuccess(privileges);
        } else {
            final Handler handler = Utility.createMainHandler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Only message code 1 is handled. A null list, which comes from a resource
                    // with a missing or empty Privileges array, becomes error 20013.
                    if (msg.what == 1) {
                        if (msg.obj != null) {
                            ArrayList<UserGroup> responseObject = (ArrayList<UserGroup>) msg.obj;
                            callback.onSuccess(responseObject);
                        } else {
                            callback.onError(new UseCaseError(20013, "No privileges"));
                        }
                    }
                    return false;
                }
            });
            Runnable childimageloader = new Runnable() {
                @Override
                public void run() {
                    JSONObject o = readPrivilegesJson(context);
                    if (o == null) {
                        // This error goes through the handler too, so it reaches the callback on
                        // the main thread as results do.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(new UseCaseError(2014, "No permission available."));
                            }
                        });
                        return;
                    }
                    JSONArray privilegerarray = o.optJSONArray("Privileges");
                    ArrayList<UserGroup> privilegesArray = null;
                    for (int i = 0; privilegerarray != null && i < privilegerarray.length(); i++) {
                        JSONObject privilege = privilegerarray.optJSONObject(i);
                        // Lists are created only when the first item arrives, so a privilege with
                        // no indices or subPrivileges gets null members or children rather than an
                        // empty list.
                        if (privilegesArray == null) {
                            privilegesArray = new ArrayList<UserGroup>();
                        }
                        UserGroup privilegesList = parsePrivilege(privilege);
                        JSONArray indices = privilege.optJSONArray("indices");
                        ArrayList<UserGroup.Member> privilegeindicesList = null;
                        for (int j = 0; indices != null && j < indices.length(); j++) {
                            JSONObject indice = indices.optJSONObject(j);
                            if (privilegeindicesList == null) {
                                privilegeindicesList = new ArrayList<UserGroup.Member>();
                            }
                            privilegeindicesList.add(parseIndex(indice));
                        }
                        privilegesList.setMembers(privilegeindicesList);
                        JSONArray privileges = privilege.optJSONArray("subPrivileges");
                        ArrayList<UserGroup> privilegeSublist = null;
                        for (int j = 0; privileges != null && j < privileges.length(); j++) {
                            JSONObject subPrivilege = privileges.optJSONObject(j);
                            if (privilegeSublist == null) {
                                privilegeSublist = new ArrayList<UserGroup>();
                            }
                            UserGroup temp = parsePrivilege(subPrivilege);
                            privilegeSublist.add(temp);
                        }
                        privilegesList.setChildren(privilegeSublist);
                        privilegesArray.add(privilegesList);
                    }
                    // sendMessage carries the list to the main thread, where handleMessage
                    // delivers it to the callback.
                    Message message = handler.obtainMessage(1);
                    message.obj = (privilegesArray);
                    handler.sendMessage(message);
                }
            };
            new Thread(childimageloader).start();
        }

        return this;
    }

    /**
     * Drops the singleton, so the next getInstance builds a fresh instance.
     */
    public static void reset() {
        instance = null;
    }
}
