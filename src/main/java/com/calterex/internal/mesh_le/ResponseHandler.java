/*
 * Callback run with a state's parameter bundle when that state is entered.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;

abstract class ResponseHandler {
    abstract void handle(Bundle parameters);
}
