package com.syretra.ezledv2;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.calterex.ixteno.MeshService;

import org.robolectric.Robolectric;

/**
 * The app as it starts, with Robolectric told beforehand which binder a bind to MeshService gets
 * (Robolectric hands null otherwise; Android would create the service).
 */
public class MeshTestApp extends AppApplication {
    @Override
    public void onCreate() {
        com.syretra.ezledv2.aws.QueryStateReset.reset();
        Intent intent = new Intent(this, MeshService.class);
        MeshService service = Robolectric.buildService(MeshService.class, intent).get();
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this, MeshService.class), service.onBind(intent));
        super.onCreate();
    }
}
