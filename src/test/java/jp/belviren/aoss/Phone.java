package jp.belviren.aoss;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import jp.belviren.aoss.util.AossWifiController;
import stubs.Router;

/**
 * The host's part, shared by the start command and the tests: what Android and the user's phone do
 * around the app. Installs the library stand-in, sets the phone state the user chose, starts the
 * router stand-in, and plays the activity manager: starts the activities the app asks for, hands
 * results back and runs the main looper in step with real time.
 */
public final class Phone {
    /** One entry of the back stack: the activity and how it was started. */
    static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        final Entry caller;
        /** A result for this screen: request code, result code, data. */
        Object[] result;

        Entry(ActivityController<? extends Activity> controller, int requestCode, Entry caller) {
            this.controller = controller;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Entry> stack = new ArrayList<>();
    /** Intents for screens outside the app (settings, other apps), in the order they were started. */
    public final List<Intent> outside = new ArrayList<>();
    public final Router router;
    /** Running services, with the time each stopped itself (0 while it runs). */
    public final Map<ServiceController<? extends Service>, Long> services = new LinkedHashMap<>();

    /** Phone state a user would have: location permission and service on, Wi-Fi on. */
    public Phone(Router router) {
        this.router = router;
        // One process keeps one application; Robolectric makes a new one for each test.
        ReflectionHelpers.setStaticField(AossWifiController.class, "context", null);
        File lib = new File("target/native").getAbsoluteFile();
        app.getApplicationInfo().nativeLibraryDir = lib.getPath();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        wifi().setWifiEnabled(true);
        if (router != null) {
            router.start();
        }
    }

    public WifiManager wifi() {
        return (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
    }

    /** Starts an activity as the system does for an intent from outside (launcher, browser). */
    public Activity launch(Intent intent) {
        start(intent, -1);
        step();
        return top();
    }

    /** The launcher's tap on the app's icon. */
    public Activity tapIcon() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()));
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The top dialog that is showing, if any. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Runs the phone for the given real time. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs the phone until the condition holds or the real time runs out; returns the condition. */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    /** True while a background thread runs the app's code (a setup run, the hand-shake server). */
    private boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("jp.belviren.aoss.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs until the app's background work has ended and its screens are still, within the time. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            run(300);
        } while (busy() && System.currentTimeMillis() < end);
        run(300);
    }

    /** Runs until the top activity is of the given class. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T runUntilTop(Class<T> type, long millis) {
        runUntil(() -> type.isInstance(top()), millis);
        return type.isInstance(top()) ? (T) top() : null;
    }

    /** One step: the main looper catches up a little, then the screens the app asked for change. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // Every start is listed twice: once, and once with its request code.
            ShadowActivity.IntentForResult started = stack.isEmpty() ? null
                    : shadowOf(top()).getNextStartedActivityForResult();
            start(next, started == null ? -1 : started.requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.controller.get().isFinishing()) {
                finish(i);
            }
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            startService(next);
        }
        // A service that stopped itself is destroyed soon after, as the system does.
        for (Map.Entry<ServiceController<? extends Service>, Long> service : new ArrayList<>(services.entrySet())) {
            if (service.getValue() == 0 && shadowOf(service.getKey().get()).isStoppedBySelf()) {
                service.setValue(System.currentTimeMillis());
            } else if (service.getValue() != 0 && System.currentTimeMillis() - service.getValue() > 200) {
                service.getKey().destroy();
                services.remove(service.getKey());
            }
        }
    }

    private void startService(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        for (ServiceController<? extends Service> running : services.keySet()) {
            if (running.get().getClass().getName().equals(info.serviceInfo.name)) {
                running.startCommand(0, services.size() + 1);
                return;
            }
        }
        try {
            services.put(Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class),
                    intent).create().startCommand(0, 1), 0L);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user leaves the app with the Home key. */
    public void home() {
        Entry top = stack.get(stack.size() - 1);
        top.controller.userLeaving().pause().stop();
        step();
    }

    /** Closes every screen and lets the background work end, so the next test starts clean. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).controller.get().finish();
        }
        runUntil(stack::isEmpty, 5000);
        for (ServiceController<? extends Service> service : services.keySet()) {
            service.destroy();
        }
        services.clear();
        settle(10000);
        if (router != null) {
            router.stop();
        }
    }

    private void start(Intent intent, int requestCode) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = null;
        if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
            try {
                type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                type = null;
            }
        }
        if (type == null) {
            outside.add(intent);
            return;
        }
        if (!stack.isEmpty()) {
            Entry top = stack.get(stack.size() - 1);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_USER_ACTION) == 0) {
                top.controller.userLeaving();
            }
            top.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(new Entry(controller, requestCode, stack.isEmpty() ? null : stack.get(stack.size() - 1)));
        controller.setup();
        if (!controller.get().isFinishing()) {
            controller.windowFocusChanged(true);
        }
        if (stack.size() > 1) {
            Entry below = stack.get(stack.size() - 2);
            below.controller.stop();
            // The system finishes a no-history screen once the user has moved on from it.
            if ((below.controller.get().getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
                below.controller.get().finish();
            }
        }
    }

    private void finish(int index) {
        Entry entry = stack.remove(index);
        Activity activity = entry.controller.get();
        entry.controller.pause().stop().destroy();
        // The result waits for the screen that asked for it, until that screen is on top again.
        if (entry.requestCode >= 0 && stack.contains(entry.caller)) {
            entry.caller.result = new Object[] {entry.requestCode, shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent()};
        }
        if (index == 0 || index != stack.size()) {
            return;
        }
        Entry below = stack.get(index - 1);
        if (below.result != null) {
            Object[] result = below.result;
            below.result = null;
            shadowOf(below.controller.get()).callOnActivityResult((Integer) result[0], (Integer) result[1],
                    (Intent) result[2]);
        }
        if (!below.controller.get().isFinishing()) {
            below.controller.restart().resume().windowFocusChanged(true);
        }
    }
}
