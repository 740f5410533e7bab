package com.syretra.ezledv2.aws;

import com.syretra.ezledv2.entities.QueryState;

import org.robolectric.util.ReflectionHelpers;

/** Stops an earlier test's query poller and drops it, so the app being started makes its own. */
public final class QueryStateReset {
    private QueryStateReset() {
    }

    public static void reset() {
        if (QueryState.getInstance() != null) {
            QueryState.getInstance().stop();
            ReflectionHelpers.setStaticField(QueryState.class, "instance", null);
        }
    }
}
