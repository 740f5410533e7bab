/*
 * Android Application subclass that sets up shared services when the process starts.
 * attachBaseContext installs MultiDex first; onCreate then builds the device controller, publishes
 * this object through getInstance, gives Preferences its context, creates the three cloud
 * managers, and creates and starts QueryState. Other code reaches the controller through
 * getInstance().getController().
 */
package com.syretra.ezledv2;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.syretra.ezledv2.aws.DeviceManagerCheckingForCloud;
import com.syretra.ezledv2.aws.DeviceManagerForCloud;
import com.syretra.ezledv2.aws.DeviceManagerForCloudRemove;
import com.syretra.ezledv2.entities.QueryState;
import com.syretra.ezledv2.util.Debug;
import com.syretra.ezledv2.util.Preferences;

public class AppApplication extends MultiDexApplication
{
    /**
     * Assigned in onCreate, so getInstance returns null before onCreate runs.
     */
    private static AppApplication instance;
    private DeviceControllerImpl mController;

    public boolean isStateUpdateActivityShown = false;

    public static AppApplication getInstance() {
        return AppApplication.instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Debug.log("APPLICATION STARTING......");

        mController = new DeviceControllerImpl(this);

        // This is assigned after the DeviceControllerImpl constructor, so getInstance still
        // returns null while that constructor runs.
        instance = this;
        Preferences.setContext(this);
        // Written on every start, so the stored flag is true at launch whatever the previous run
        // left.
        Preferences.putBoolean("STATE_UPDATE_ACTIVITY_SHOWN", true);

        DeviceManagerForCloud.newInstance(this);                //병렬 업로드 매니저
        DeviceManagerForCloudRemove.newInstance(this);          //병렬 삭제 매니저
        DeviceManagerCheckingForCloud.newInstance(this);        //병렬 체크 매니저

        QueryState.newInstance(this);
        QueryState.getInstance().start();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by the time onCreate builds its objects.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        Debug.log("onTerminate");
        super.onTerminate();

        // Android only calls onTerminate in emulated process environments, so on a real device
        // this unbind is not reached.
        mController.unbindService();
    }

    public DeviceControllerImpl getController() {
        return mController;
    }
}
