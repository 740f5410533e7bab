/*
 * Orders devices by ascending id through Integer.compare, which cannot overflow as a subtraction
 * of ids could; the group and main screens sort their lights with it.
 */
package com.syretra.ezledv2;

import com.syretra.ezledv2.entities.Device;

import java.util.Comparator;

/** Orders devices by id. */
public class DevicesComparator implements Comparator<Device> {
    @Override
    public int compare(Device a, Device b) {
        return Integer.compare(a.getDeviceId(), b.getDeviceId());
    }
}
