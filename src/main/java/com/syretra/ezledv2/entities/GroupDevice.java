/*
 * A Device that also keeps a list of member device ids, which QueryState reads to derive the
 * group's power, dimming and color from its members.
 */
package com.syretra.ezledv2.entities;

import java.util.ArrayList;

public class GroupDevice extends Device {

    private ArrayList<Integer> mGroupMembership = new ArrayList<Integer>();

    public GroupDevice (int deviceId, String name, String shortName) {
        super (deviceId, name, shortName);
    }

    /**
     * Only the Device part is copied; the new group starts with an empty member list.
     */
    public GroupDevice (GroupDevice groupDevice) {
        super (groupDevice);
    }

    public void clearGroupMember () {
        mGroupMembership.clear();
    }

    public void addGroupMember (int id) {
        mGroupMembership.add(id);
    }

    /**
     * Returns the live list, so changes by the caller change this group's membership.
     */
    public ArrayList<Integer> getGroupMembers() {
        return mGroupMembership;
    }

}
