/*
 * Four callbacks that cover discovery, meaning a light's UUID with its hash and then its
 * appearance, and association, meaning progress and then the outcome.
 */
package com.syretra.ezledv2.listeners;

import java.util.UUID;

/** Receives discovery and association results from DeviceControllerImpl. */
public interface AssociationListener {
    void newUuid(UUID uuid, int uuidHash, int rssi, int ttl);

    void newAppearance(int uuidHash, byte[] appearance, String shortName);

    void deviceAssociated(boolean success, String message);

    void associationProgress(int percent, String message);
}
