package com.syretra.ezledv2.activity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calterex.internal.mesh_le.MeshSecurity;
import com.calterex.internal.mesh_le.StandInLight;
import com.syretra.ezledv2.AppApplication;
import com.syretra.ezledv2.DeviceControllerImpl;
import com.syretra.ezledv2.aws.AppHelper;
import com.syretra.ezledv2.entities.Device;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The app started afresh with the mesh service bound, a signed-in user, and stand-in lights
 * reached through a bridge; the clock moves only when a test waits.
 */
public final class Rig {
    /**
     * Not instantiable; only static helpers.
     */
    private Rig() {
    }

    static AppApplication app() {
        return (AppApplication) RuntimeEnvironment.getApplication();
    }

    static DeviceControllerImpl controller() {
        return app().getController();
    }

    /** Runs the main looper, moving the clock in 20 ms steps (up to 20 s), until the condition holds. */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        // Up to 1000 steps of 20 ms, which is 20 s of looper clock. The short real sleep gives the
        // library's threads time to answer between steps.
        for (int i = 0; i < 1000; i++) {
            if (condition.call()) {
                return true;
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // One last check after the clock has moved. Returns false rather than throwing, so callers
        // must assert.
        return condition.call();
    }

    /** The list row that shows the device with this id. */
    public static View row(ListView list, int deviceId) {
        // Makes the child rows so that getChildAt can find them.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            // Every item in the list must be a Device, or the cast throws.
            if (((Device) list.getItemAtPosition(i)).getDeviceId() == deviceId) {
                // Child indexes count from the first visible position; a row scrolled out of view
                // gives null.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row for " + deviceId);
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, so this is a single event with no history.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The class name of the screen that from started last. */
    static String next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // screen; it throws NullPointerException if no screen has started.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Moves the clock by ms, giving the library's threads time to answer. */
    static void run(long ms) throws Exception {
        // ms is rounded up to whole 20 ms steps: run(30) moves 40 ms, and run(1000) takes 50
        // steps.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
    }

    /** A light not yet in the network; the service is bound and the user signed in first. */
    static StandInLight newLight(String address, String uuid) throws Exception {
        // The user is set before waiting for the service to be bound.
        AppHelper.setUser("tester@example.com");
        until(() -> controller().getService() != null);
        Class.forName(MeshSecurity.class.getName()); // the stand-in's crypto provider
        return new StandInLight(address, UUID.fromString(uuid));
    }

    /** The bridge's connectable advert (it lists the mesh service); the controller connects to it. */
    static void connect(StandInLight bridge) throws Exception {
        // The same advert bytes serve every bridge; only the device in the result differs.
        byte[] record = {2, 1, 6, 3, 3, (byte) 0xf1, (byte) 0xfe};
        ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, record));
        // Stamped with the current clock, so the result counts as fresh.
        ScanResult result = new ScanResult(bridge.device, scanRecord, -50, SystemClock.elapsedRealtimeNanos());
        // The result goes straight to every registered scan callback; no real scan runs.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        // Throws instead of returning, so a test never goes on without a bridge.
        if (!until(() -> controller().isConnected())) {
            throw new AssertionError("no bridge connection");
        }
    }
}
