/*
 * Shows the app version, then checks for a network connection before routing the user onward. If
 * the connectivity service reports no usable network, isOnline probes two servers in turn on
 * worker threads. If both probes fail, an alert is shown whose button closes the activity.
 * Otherwise, after a one-second delay, the user goes to the terms, login or main screen, chosen by
 * a stored agreement flag and whether a current user exists.
 */
package com.syretra.ezledv2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import com.syretra.ezledv2.R;
import com.syretra.ezledv2.aws.AppHelper;
import com.syretra.ezledv2.util.Debug;
import com.syretra.ezledv2.util.Preferences;
import com.syretra.ezledv2.util.Util;
import com.syretra.ezledv2.wifi.CheckConnect;
import com.syretra.ezledv2.wifi.CheckConnectNeo;

/**
 * 스플래쉬 액티비티
 *
 */
public class AvtSplash extends Activity{
	
    /**
     * Probe targets: the first is checked by isOnline, and the second only by isOnlineSyretra
     * after the first check fails.
     */
    public final static String CONNECTION_CONFIRM_CLIENT_URL = "http://clients3.google.com/generate_204";
	public final static String CONNECTION_CONFIRM_CLIENT_URL1 = "http://connectivity-check.example/check.php";
	
    /** 스플레쉬 종료 시간 */
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    
    private String username;
    private String password;

	private EditText inUsername;
	private EditText inPassword;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avt_splash);

        // 화면에 버전 정보를 표시한다(verx.x).
        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvVersion.setText("Ver. " + Util.getVersionName(AvtSplash.this));
        
        // 인터넷연결을 체크한다.
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Counts as connected only when there is an active network that is both available and
        // connected; a null network means none.
        isConnected = (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected());

        // Short-circuit evaluation means the blocking isOnline probe runs only when the
        // connectivity service reports no connection, so both checks must fail before the alert
        // appears.
        if (!isConnected && !isOnline()) {
            new AlertDialog.Builder(this)
                    .setTitle("네트워크 상태를 확인하세요.")
                    .setMessage("    연결된 네트워크가 없습니다.\n     네트워크 상태를 확인하세요.")
                    .setNeutralButton("닫기", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Calls the overridden onPause, which finishes the activity.
                            onPause();
                        }
                    }).show();
        } else {
            // The runnable runs on the main thread after SPLASH_DISPLAY_LENGTH milliseconds. Each
            // branch calls finish so Back cannot return to the splash.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Terms not yet agreed lead to the terms screen; otherwise a missing current
                    // user leads to login and an existing one to the main screen.
                    if (Preferences.getBoolean("TERMS_AGREEMENT")) {
                        if (AppHelper.getCurrUser() == null) {
                            Debug.log("로그인 하러 갑니다.");
                            Intent intent = new Intent(AvtSplash.this, AvtLogin.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Debug.log("로그인 되어 있습니다..");
                            Intent intent = new Intent(AvtSplash.this, AvtMain.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(AvtSplash.this, AvtTermsAndConditions.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }, SPLASH_DISPLAY_LENGTH);
        }
    }

    /**
     * Starts a probe thread and joins it, so the caller blocks until the check ends. An
     * interrupted join is only logged, and the result is still read.
     */
    public static boolean isOnline() {
        boolean isConnected = false;

        CheckConnect c = new CheckConnect(CONNECTION_CONFIRM_CLIENT_URL);
        c.start();
        try {
            c.join();
            Debug.log("Robin - isOnline - 1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        isConnected = c.isSuccess();

        // 첫 번째 확인이 실패하면 두 번째 서버로 다시 확인한다.
        if (!isConnected) {
            isConnected = isOnlineSyretra();
        }
        return isConnected;
    }

    public static boolean isOnlineSyretra() {
        boolean isConnected = false;

        CheckConnectNeo c = new CheckConnectNeo(CONNECTION_CONFIRM_CLIENT_URL1);
        c.start();
        try {
            c.join();
            Debug.log("Robin - isOnline - 2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        isConnected = c.isSuccess();

        return isConnected;

    }

    /**
     * Finishes whenever the activity is paused, for example when the next screen starts or the
     * dialog button is pressed.
     */
    @Override
    public void onPause() {
        super.onPause();
        finish();
    }
}
