package com.syretra.ezledv2;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;

import com.calterex.ixteno.MeshService;
import com.syretra.ezledv2.aws.DeviceManagerCheckingForCloud;
import com.syretra.ezledv2.aws.DeviceManagerForCloud;
import com.syretra.ezledv2.aws.DeviceManagerForCloudRemove;
import com.syretra.ezledv2.entities.QueryState;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as the manifest names it, started as in a new process (the test JVM keeps statics
 * between tests): the cloud managers, the query poller and the Bluetooth layer's scan, bridge and
 * seen-packet state made afresh, the adapter on, and bindService handing over the mesh service's
 * binder, as the system does (Robolectric hands null otherwise).
 */
public class MeshTestApp extends AppApplication {
    @Override
    public void onCreate() {
        // Each cloud manager is a singleton held in a static instance field; clearing it forces a
        // fresh one.
        for (Class<?> manager : new Class<?>[] {DeviceManagerForCloud.class, DeviceManagerCheckingForCloud.class,
                DeviceManagerForCloudRemove.class}) {
            ReflectionHelpers.setStaticField(manager, "instance", null);
        }
        // The old poller is stopped before it is dropped, so it cannot keep running alongside the
        // new one.
        if (QueryState.getInstance() != null) {
            QueryState.getInstance().stop();
            ReflectionHelpers.setStaticField(QueryState.class, "instance", null);
        }
        Class<?> transmitter = ReflectionHelpers.loadClass(getClassLoader(), "com.calterex.internal.mesh_le.Transmitter");
        // Scan flag, bridge map and seen ids are reset, so nothing carries over from an earlier
        // test.
        ReflectionHelpers.setStaticField(transmitter, "scanning", false);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(transmitter, "bridges").clear();
        Object router = ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(getClassLoader(), "com.calterex.internal.mesh_le.PacketRouter"), "instance");
        ReflectionHelpers.<java.util.Set<?>>getField(router, "seenIds").clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The binder is registered before super.onCreate, so any bind made during start-up
        // receives this service.
        MeshService service = Robolectric.setupService(MeshService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MeshService.class),
                service.onBind(new Intent(this, MeshService.class)));
        super.onCreate();
    }
}
