/*
 * Lets the user step an off-timer value up or down with two buttons. Each step re-renders the
 * message and sends the new value to the application's shared controller. The data listener
 * callbacks only log.
 */
package com.syretra.ezledv2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.syretra.ezledv2.AppApplication;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.listeners.DataListener;
import com.syretra.ezledv2.util.Debug;

public class AvtTimer extends Activity implements View.OnClickListener, DataListener{
    /**
     * Timer value in minutes, starting at 10; the step rules keep it within 1 to 180.
     */
    private int timerValue = 10;	// 초기값

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.avt_timer);
        ((TextView) findViewById(R.id.tvTimerMsg)).setText(Html.fromHtml(getString(R.string.ten_minute_off)));

        findViewById(R.id.btn_minus_layout).setOnClickListener(this);
        findViewById(R.id.btn_plus_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_minus_layout:
                timerValueDecrease();
                updateTimerMessage();
                break;

            case R.id.btn_plus_layout:
                timerValueIncrease();
                updateTimerMessage();
                break;
        }
    }

    /**
     * Steps by 1 below 10, by 10 from 10 to 60, and by 60 from 60 upward, e.g. 9→10→20…60→120→180.
     * At 180 no branch matches, so the value stays put.
     */
    private void timerValueIncrease() {
        if (timerValue < 10) {
            timerValue = timerValue + 1;
        } else if (timerValue >= 10 && timerValue < 60) {
            timerValue = timerValue + 10;
        } else if (timerValue >= 60 && timerValue <= 120) {
            timerValue = timerValue + 60;
        }
    }

    /**
     * Mirrors the increase steps: 10 drops to 9, 60 to 50, and 120 to 60. At 1 no branch matches,
     * so 1 is the minimum.
     */
    private void timerValueDecrease() {
        if (timerValue > 1 && timerValue <= 10) {
            timerValue = timerValue - 1;
        } else if (timerValue >= 10 && timerValue <=60) {
            timerValue = timerValue - 10;
        } else if (timerValue >= 60 && timerValue <=180) {
            timerValue = timerValue - 60;
        }
    }

    private void updateTimerMessage() {
        String msg = "";
        // Only values above 60 use the hour format, e.g. 120 gives 2 hours and 0 minutes; exactly
        // 60 is shown as 60 minutes.
        if (timerValue > 60) {
            msg = String.format(getString(R.string.a_few_hour_off), timerValue / 60, timerValue % 60);
        } else {
            msg = String.format(getString(R.string.a_few_minute_off), timerValue);
        }
        ((TextView) findViewById(R.id.tvTimerMsg)).setText(Html.fromHtml(msg));

        ((AppApplication) getApplication()).getController()
                .setTimerSetting(timerValue, null);
    }


    @Override
    public void dataReceived(int deviceId, byte[] data) {
        Debug.log("");
    }

    @Override
    public void UITimeout() {
        Debug.log("");
    }

    @Override
    public void dataGroupReceived(int deviceId) {
        Debug.log("");
    }

    @Override
    public void dataGroupReceivedEachDevice(int deviceId, byte[] data) {
        Debug.log("");
    }

}
