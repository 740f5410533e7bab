/*
 * A plain mutable holder. The id is fixed by the constructor, and every other field starts null or
 * false until its setter runs. No method here validates, converts or clears a value, so whatever
 * strings the cloud record carried are kept exactly as given.
 */
package com.syretra.ezledv2.entities;

/**
 * The network's setting: its key and whether association needs authorisation, plus the record
 * of a light to remove that the cloud's remove table hands over (all strings, as stored there).
 */
public class Setting {
    /**
     * Constant -1; nothing in this class compares mId against it, so any meaning it has comes from
     * the callers.
     */
    public static final int UKNOWN_ID = -1;

    /**
     * Has no setter, so it keeps the constructor's value for the object's whole life.
     */
    private int mId;
    private String mNetworkKey;
    private boolean mAuthRequired;

    /**
     * The five removal fields are independent strings; setting one never touches the others, so a
     * half-filled record is possible until every setter has run.
     */
    private String mRemoveMacAddr;
    private String mRemovePassWord;
    private String mRemoveDeviceId;
    private String mRemoveNetworkKey;
    private String mRemoveDeviceHash;

    public Setting(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public String getNetworkKey() {
        return mNetworkKey;
    }

    public void setNetworkKey(String networkKey) {
        mNetworkKey = networkKey;
    }

    public boolean isAuthRequired() {
        return mAuthRequired;
    }

    public void setAuthRequired(boolean authRequired) {
        mAuthRequired = authRequired;
    }

    public void setRemoveMacAddr(String removeMacAddr) {
        mRemoveMacAddr = removeMacAddr;
    }

    public String getRemovePassWord() {
        return mRemovePassWord;
    }

    public void setRemovePassWord(String removePassWord) {
        mRemovePassWord = removePassWord;
    }

    public String getRemoveDeviceId() {
        return mRemoveDeviceId;
    }

    public void setRemoveDeviceId(String removeDeviceId) {
        mRemoveDeviceId = removeDeviceId;
    }

    public String getRemoveNetworkKey() {
        return mRemoveNetworkKey;
    }

    public void setRemoveNetworkKey(String removeNetworkKey) {
        mRemoveNetworkKey = removeNetworkKey;
    }

    public String getRemoveDeviceHash() {
        return mRemoveDeviceHash;
    }

    public void setRemoveDeviceHash(String removeDeviceHash) {
        mRemoveDeviceHash = removeDeviceHash;
    }
}
