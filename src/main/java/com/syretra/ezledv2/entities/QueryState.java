/*
 * Throttles device state queries: addQuery queues one query per type and device id and marks the
 * device as waiting (state 1). A background thread started by start() scans the queue every 300 ms
 * and sends the oldest waiting query while fewer than five are in flight, marking it sent (state
 * 2). removeQuery drops a finished entry, frees its slot and, once the queue is empty, shows a
 * failure dialog if any query failed and recomputes every group's state from its members. One
 * shared instance comes from newInstance, whose context must be an AppApplication.
 */
package com.syretra.ezledv2.entities;

import android.app.Activity;
import android.content.Context;

import com.calterex.ixteno.LightModelApi;
import com.calterex.ixteno.PowerModelApi;
import com.calterex.ixteno.PowerState;
import com.syretra.ezledv2.AppApplication;
import com.syretra.ezledv2.DeviceControllerImpl;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.dialog.FrmCommonDialog;
import com.syretra.ezledv2.util.Debug;
import com.syretra.ezledv2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class QueryState {
    /**
     * Upper bound on sent queries still awaiting removeQuery, tracked by nowQueryCount.
     */
    private final static int MAX_QUERY_CONCURRENT = 5;

    private static QueryState instance = null;
    private Context context = null;

    public final static String LIGHT = "LIGHT";
    public final static String POWER = "POWER";

    /**
     * Cleared by stop(), so the polling loop ends after its current pass and sleep.
     */
    private boolean threadContinue = false;
    /**
     * Incremented per send, decremented on removal, clamped at zero and reset to zero when a batch
     * with failures drains.
     */
    private int nowQueryCount = 0;
    /**
     * Set by any removal with state 4 and cleared once the queue empties.
     */
    private boolean hasQueryFail = false;
    public boolean bDoNotShowAgain = false;
    private FrmCommonDialog dlgQueryFail = null;

    /**
     * Keys look like "POWER_7"; insertion order makes the polling loop send the oldest waiting
     * query first.
     */
    private LinkedHashMap<String, Query> queryQueue = new LinkedHashMap<>();

    private Activity activity = null;

    private QueryState(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the first instance and ignore their context.
     */
    public static QueryState newInstance(Context context) {
        if (instance == null) {
            instance = new QueryState(context);
        }

        return instance;
    }

    public static QueryState getInstance() {
        return instance;
    }


    /**
     * Each call starts another polling thread; each pass sends at most one query, so at most about
     * one query goes out every 300 ms.
     */
    public void start() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                threadContinue = true;

                while (threadContinue) {
                    synchronized (queryQueue) {
                        // Sent queries stay in the map with device state 2, so the state check
                        // skips them until removeQuery drops them.
                        for (Query q : queryQueue.values()) {
                            // state 1: queued and waiting to be sent
                            if (hasQuerySlot() && q.device.getStateNow() == 1) {
                                sendQuery(q);
                                break;
                            }
                        }
                    }

                    // Sleeping outside the lock lets addQuery and removeQuery run between passes.
                    Util.threadSleep(300);
                }
            }
        });

        t.start();
    }

    public void stop() {
        threadContinue = false;
    }

    private boolean hasQuerySlot() {
        synchronized (queryQueue) {
            if (nowQueryCount < MAX_QUERY_CONCURRENT) {
                return true;
            }
            return false;
        }
    }

    public boolean add(Device device, Type type, byte[] data) {
        return true;
    }

    /**
     * Returns false only for device id 0; a duplicate key keeps the existing entry and device
     * state but still returns true, e.g. two POWER requests for device 7 leave one "POWER_7"
     * entry.
     */
    public boolean addQuery(Device device, Type type) {
        synchronized (queryQueue) {
            if (device.getDeviceId() == 0) return false;
            String uid = type.name() + "_" + device.getDeviceId();
            if (!queryQueue.containsKey(uid)) {
                device.setStateNow(1);
                Query query = new Query();
                query.type = type;
                query.device = device;
                queryQueue.put(uid, query);
            }
            return true;
        }
    }

    private Query getQueryFromQueye() {
        return null;
    }

    /**
     * Runs only from the polling loop while it holds the queue lock; only POWER and LIGHT queries
     * are counted and sent.
     */
    private void sendQuery(Query q) {
        if (q.type == Type.POWER) {
            nowQueryCount += 1;
            q.device.setStateNow(2);
            PowerModelApi.getState(q.device.getDeviceId());
        } else if ( q.type == Type.LIGHT) {
            nowQueryCount += 1;
            q.device.setStateNow(2);
            LightModelApi.getState(q.device.getDeviceId());
        }
    }

    /**
     * State 4 marks a failure; the in-flight count drops only when the entry existed and the
     * caller asks for it.
     */
    public void removeQuery(Device dev, Type type, int state,  boolean mustDecreastQueryCount) {
        synchronized (queryQueue) {
            // state 4: the query failed
            if (state == 4) {
                hasQueryFail = true;
            }
            // The device goes back to state 1 even when no matching entry was queued.
            dev.setStateNow(1);
            String uid = type.name() + "_" + dev.getDeviceId();
            Query query = queryQueue.remove(uid);
            if (query != null && mustDecreastQueryCount) {
                nowQueryCount -= 1;
            }

            // A failed power query also discards any queued light query for the same device,
            // without touching the in-flight count.
            if(type == Type.POWER && state == 4) {
                uid = String.format("%s_%d", Type.LIGHT.name(), dev.getDeviceId());
                if (queryQueue.containsKey(uid)){
                    queryQueue.remove(uid);
                }
            }

            // When a batch that had failures drains, the count is forced to zero and the dialog is
            // shown unless bDoNotShowAgain is set.
            if (queryQueue.size() == 0 && hasQueryFail) {
                Debug.log("조회 안되는 전등 존재");
                hasQueryFail = false;
                nowQueryCount = 0;
                if (!bDoNotShowAgain) {
                    showDlgHasQueryFail();
                }
            }

            // Every time the queue empties, each group with members is rebuilt from its members'
            // current values.
            if (queryQueue.size() == 0) {
                DeviceControllerImpl deviceController;
                deviceController = ((AppApplication) context).getController();
                for (Device group: deviceController.getGroups()) {
                    ArrayList<Integer> memberDevices = ((GroupDevice) group).getGroupMembers();
                    if (memberDevices.size() > 0) {
                        boolean bSomeDeviceOn = false;
                        boolean bSomeDeviceOff= false;
                        boolean bSomeDeviceStandby = false;

                        // Each member overwrites the group's dimming and color, so the last member
                        // wins, e.g. members [3, 5] give the group device 5's values.
                        for (int memberId:memberDevices) {
                            if (deviceController.getDevice(memberId).getPowerState() == PowerState.ON)
                                bSomeDeviceOn = true;
                            else if (deviceController.getDevice(memberId).getPowerState() == PowerState.OFF)
                                bSomeDeviceOff = true;
                            else if (deviceController.getDevice(memberId).getPowerState() == PowerState.ON_FROM_STANDBY)
                                bSomeDeviceStandby = true;

                            group.setDimming(deviceController.getDevice(memberId).getDimming());
                            group.setColor(deviceController.getDevice(memberId).getColor());
                        }

                        // ON outranks OFF, which outranks standby; e.g. one ON and two OFF members
                        // make the group ON, and members in no listed state leave it unchanged.
                        if (bSomeDeviceOn) {
                            group.setPowerState(PowerState.ON);
                        } else if (bSomeDeviceOff) {
                            group.setPowerState(PowerState.OFF);
                        } else if (bSomeDeviceStandby) {
                            group.setPowerState(PowerState.ON_FROM_STANDBY);
                        }

                    }
                }
            }

            if (nowQueryCount < 0) {
                nowQueryCount = 0;
            }
        }
    }

    public int getNowQueryCount() {
        return nowQueryCount;
    }

    /**
     * Clears only the failure flag; the queue and in-flight count are left as they are.
     */
    public void clearQueueState() {
        hasQueryFail = false;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * No dialog appears unless an activity was set; once created, dlgQueryFail blocks any further
     * dialog, and its listener takes no action.
     */
    private void showDlgHasQueryFail() {
        if (activity != null && activity.getFragmentManager() != null) {
            if (dlgQueryFail != null) return;
            dlgQueryFail = new FrmCommonDialog();
            dlgQueryFail.setNotice(context.getApplicationContext().getString(R.string.Query_state_fail));
            dlgQueryFail.setNoticeType("DIALOG_CONFIRM_BRIDGE_FIND_FAIL");
            dlgQueryFail.setOnDialogClickListener(
                    new FrmCommonDialog.OnDialogClickListener() {
                        @Override
                        public void onDialogClickListener(String tag, String noticeType, boolean canCancelVisible) {
                            if (canCancelVisible) {
                                if (tag.equals("query_fail")) {

                                    if (noticeType.equals("DIALOG_CONFIRM_BRIDGE_FIND_FAIL")) {

                                    }
                                }
                            }
                        }

                        @Override
                        public void onDialogClickListener(String tag, String noticeType, String value) {

                        }

                        @Override
                        public void onDialogClickListener(String tag, String noticeType) {

                        }
                    }
            );

            dlgQueryFail.show(activity.getFragmentManager(), "query_fail");
        }
    }

    /**
     * One queued request; toString prints its fields for logging.
     */
    class Query {
        public Device device = null;
        public Type type = Type.NONE;
        public byte[] data = null;

        @Override
        public String toString() {
            return "Query{" +
                    "device=" + device +
                    ", type=" + type +
                    ", data=" + Arrays.toString(data) +
                    '}';
        }
    }

    /**
     * Names form the prefix of the queue keys; NONE is the default for a new Query.
     */
    public enum Type {
        NONE,
        POWER,
        LIGHT,
    };
}
