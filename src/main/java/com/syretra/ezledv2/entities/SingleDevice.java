package com.syretra.ezledv2.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A light; it keeps the ids of the groups it belongs to.
 */
public class SingleDevice extends Device {

    /**
     * Starts empty. There is no setter, so callers change membership through the list that
     * getGroupMembership returns.
     */
    private ArrayList<Integer> mGroupMembership = new ArrayList<Integer>();

    public SingleDevice(int deviceId, String name, String shortName) {
        super(deviceId, name, shortName);
    }

    /**
     * Returns the live list.
     */
    public List<Integer> getGroupMembership() {
        return mGroupMembership;
    }
}
