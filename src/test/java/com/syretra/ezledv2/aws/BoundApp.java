package com.syretra.ezledv2.aws;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.calterex.ixteno.MeshService;
import com.syretra.ezledv2.AppApplication;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * The app as the manifest names it, started as in a new process: the cloud managers and the query poller made afresh
 * (the test JVM keeps their singletons between tests) and bindService handing over the mesh
 * service's binder, as the system does.
 */
public class BoundApp extends AppApplication {

    @Override
    public void onCreate() {
        try {
            for (Class<?> manager : new Class<?>[] {DeviceManagerForCloud.class, DeviceManagerCheckingForCloud.class,
                    DeviceManagerForCloudRemove.class}) {
                Field instance = manager.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        QueryStateReset.reset();
        MeshService service = Robolectric.setupService(MeshService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MeshService.class),
                service.onBind(new Intent(this, MeshService.class)));
        super.onCreate();
    }
}
