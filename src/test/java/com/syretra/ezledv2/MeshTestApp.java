package com.syretra.ezledv2;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.calterex.ixteno.MeshService;
import com.syretra.ezledv2.entities.QueryState;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as it starts, with Robolectric told beforehand which binder a bind to MeshService gets
 * (Robolectric hands null otherwise; Android would create the service).
 */
public class MeshTestApp extends AppApplication {
    @Override
    public void onCreate() {
        Intent intent = new Intent(this, MeshService.class);
        MeshService service = Robolectric.buildService(MeshService.class, intent).get();
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this, MeshService.class), service.onBind(intent));
        // A new process: no QueryState or LE scan left over from an earlier test's application.
        ReflectionHelpers.setStaticField(QueryState.class, "instance", null);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClassLoader(), "com.calterex.internal.mesh_le.Transmitter"), "scanning", false);
        super.onCreate();
    }
}
