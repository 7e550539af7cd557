/*
 * Installs DeviceStandIn with its demo devices and starts a local CloudServer before anything
 * launches, so the first activity already finds devices and a cloud URL. start takes the first
 * launcher activity from the manifest and then loops: open builds the activity, and settle pumps
 * the devices and the main looper until that activity starts another. The loop ends when no
 * activity is started or after 10 hops. show then prints the visible view tree through print and
 * getName, and draws the decor view into a bitmap.
 */
package com.samsung.lighting.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.jaldevex.cloud.stub.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric, the host (not a test): creates the app from the manifest,
 * launches the launcher activity, runs its timers and looper, follows each activity it starts and
 * prints the screen it lands on; a PNG of it goes to target/screen.png.
 * Run: mvn -q test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {
    /**
     * Read from the system property start.settle, for example -Dstart.settle=8000, and defaults to
     * 4000 ms of waiting per activity.
     */
    private static final long SETTLE_MS = Long.getLong("start.settle", 4000);

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // The BLE devices around the phone (stubs/devices): lights, a bridge and a beacon to be found.
        DeviceStandIn.install(app).addDemoDevices();
        // The cloud stand-in on loopback; the app reads its base URL from the "my_url" setting.
        CloudServer server = new CloudServer().start(0);
        // commit writes synchronously, so the URL is stored before the launcher activity can read
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("my_url", server.baseUrl()).commit();
        System.out.println("cloud: " + server.baseUrl());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // When several activities match, the first result is used.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) {
            System.out.println("no launcher activity in the manifest");
            return;
        }
        // Setting the class name makes the intent explicit, which open needs because it resolves
        // the class from getComponent().
        Intent intent = launch.setClassName(app, found.get(0).activityInfo.name);
        Activity activity = null;
        // The 10-hop cap stops activities that keep starting one another. A null intent from
        // settle means nothing else was started within the time.
        for (int hops = 0; intent != null && hops < 10; hops++) {
            activity = open(intent);
            System.out.println("started: " + activity.getClass().getName());
            intent = settle(activity);
        }
        if (activity != null) {
            show(activity);
        }
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        // The component must name an Activity subclass, or asSubclass throws a ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and making it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the looper and real timers until the activity starts another or the time is up. */
    private Intent settle(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + SETTLE_MS;
        while (System.currentTimeMillis() < end) {
            // The devices' pending work and the SDK services the app started.
            DeviceStandIn.get().pump();
            ShadowLooper.idleMainLooper();
            // The activity's own starts are checked first, then the application's, so activities
            // started from a non-activity context are also followed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // Intents without a component cannot be opened, so they are skipped and the wait goes
            // on.
            if (next != null && next.getComponent() != null) {
                ComponentName c = next.getComponent();
                System.out.println("  -> " + c.getClassName());
                return next;
            }
            // The real sleep gives background threads and real-time timers a chance to run between
            // pumps.
            Thread.sleep(50);
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName()
                + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
        print(root, "  ");
        // When the root was never laid out, the bitmap falls back to 480 by 800 pixels.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png.getAbsolutePath());
    }

    private void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = getName(view);
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // The order matters: EditText and CompoundButton are both TextViews and may be
            // clickable, so they are checked before the clickable test.
            String kind = view instanceof EditText ? "input" : view instanceof CompoundButton ? "toggle"
                    : view.isClickable() ? "button" : "text";
            System.out.println(indent + kind + name + ": \"" + text + "\""
                    + (view instanceof EditText ? " hint \"" + ((EditText) view).getHint() + "\"" : ""));
        } else if (view.isClickable()) {
            System.out.println(indent + "control" + name + " " + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children get the same indent as their parent, so the printout is flat rather
                // than nested.
                print(group.getChildAt(i), indent);
            }
        }
    }

    /**
     * Returns the id's entry name with a leading space, ready to append. It returns an empty
     * string for views without an id, or for ids the resources cannot name, where
     * getResourceEntryName throws.
     */
    private String getName(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return " " + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
