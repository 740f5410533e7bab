/*
 * Shows a non-cancelable, untitled receive dialog whose password area starts hidden and whose OK
 * button starts disabled until the host calls setReceiveEnable. The host passes a Context with
 * setContext and, once the view exists, a device name with setDeviceName. onStart places the
 * inflated view in the dialog window and makes its ancestors wrap their content. A cancel tap
 * reports (false, null) and an OK tap reports (true, trimmed password) through
 * OnDialogClickListener, each after dismissing.
 */
package com.syretra.ezledv2.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretra.ezledv2.R;

public class DlgDataReceive extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "DataTransferReceive";

    private View            mView;
    private Context         mContext;
    /**
     * Optional; with no listener set, either button still dismisses the dialog but nothing is
     * reported.
     */
    private OnDialogClickListener mDialogListener;


    public interface OnDialogClickListener {
        /**
         * ok is false with null data for cancel, and true with the trimmed password text for OK.
         */
        void onDialogClickListener(boolean ok, String data);
    }

    public void setContext( Context context ) {
        mContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String tag = getTag();

        Window window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);

        getDialog().setCancelable(false);        //cancel 를 못하게 함.

        // mView is kept so onClick and the public setters can find child views; setDeviceName and
        // setReceiveEnable read it, so they only work after this has run.
        mView = inflater.inflate(R.layout.dlg_datatransfer_receive, container );

        //비밀번호 입력 영역은 처음엔 숨겨 놓는다.
        View loPasswordInput = mView.findViewById(R.id.loPasswordInput);
        loPasswordInput.setVisibility(View.GONE);

        //취소버튼
        LinearLayout vCancel = (LinearLayout) mView.findViewById( R.id.btn_cancel_layout );
        vCancel.setOnClickListener(this);

        //확인버튼 (처음엔 비활성화 해놓는다.)
        LinearLayout okBtn = (LinearLayout) mView.findViewById(R.id.btn_ok_layout);
        // OK gets no click listener here; it is attached in setReceiveEnable, so before that call
        // a tap on OK does nothing.
        okBtn.setEnabled(false);


        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if ( getDialog() == null )
            return;

        // Returning false leaves every key event to the dialog's default handling;
        // setCancelable(false) keeps the back key from closing it.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });

        // The content view is set before forceWrapContent so that mView has the window's views as
        // ancestors to walk.
        getDialog().setContentView(mView);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);
        forceWrapContent(mView);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        switch ( id ) {
            case R.id.btn_cancel_layout:
                // The dialog is dismissed before the listener is told, in both branches.
                dismiss();
                if ( mDialogListener != null )
                    mDialogListener.onDialogClickListener(false, null );

                break;

            case R.id.btn_ok_layout:
                dismiss();
                if ( mDialogListener != null ) {
                    // mView still holds the inflated views after dismiss, so the typed text can be
                    // read here; surrounding spaces are trimmed and an empty field gives "".
                    EditText vMainPassword = (EditText) mView.findViewById(R.id.et_main_password);
                    mDialogListener.onDialogClickListener(true, vMainPassword.getText().toString().trim());
                }

                break;

        }
    }

    public void setOnDialogClickListener ( OnDialogClickListener listener ) {
        mDialogListener = listener;
    }


    /**
     * Walks up from v. Each ancestor that is a View gets horizontal-center gravity when its params
     * are FrameLayout or WindowManager params, and always gets width WRAP_CONTENT. The walk stops
     * at a null parent or at a ViewParent that is not a View, and the last View reached gets
     * requestLayout. If v has no parent yet, nothing is changed and only v is laid out again.
     */
    protected void forceWrapContent(View v) {

        View parent = v;
        do {
            ViewParent p = parent.getParent();
            if (p != null) {
                try {
                    // A ViewParent that is not a View throws here, ending the walk with parent
                    // still on the last View.
                    parent = (View) p;
                } catch (ClassCastException e) {
                    break;
                }
            } else {
                break;
            }
            try {
                ViewGroup.LayoutParams lp = parent.getLayoutParams();
                if (lp instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams)lp).gravity = Gravity.CENTER_HORIZONTAL;
                }else if (lp instanceof WindowManager.LayoutParams) {
                    ((WindowManager.LayoutParams)lp).gravity = Gravity.CENTER_HORIZONTAL;
                }
            } catch (ClassCastException e) {
                break;
            }
            // Applied to every View ancestor, whatever its params type.
            parent.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;

        } while ( parent.getParent() != null );

        parent.requestLayout();
    }


    public void setDeviceName( String deviceName ) {
        // mContext must already be set through setContext, and mView must exist.
        String strFormat = mContext.getString( R.string.transfer_send_device );
        // deviceName fills the format specifier of the string resource, so a resource with one %s
        // yields that text with the name in its place.
        String  strDeviceInfo = String.format( strFormat, deviceName );

        TextView vDeviceInfo = (TextView) mView.findViewById(R.id.tv_transfer_send_device);
        vDeviceInfo.setText( strDeviceInfo );
    }


    /**
     * Reveals the password area on every call; only enable decides whether OK accepts taps, so
     * calling it with false shows the field while keeping OK off.
     */
    public void setReceiveEnable(boolean enable) {

        //비밀번호 입력 영역을 보여준다.
        View loPasswordInput = mView.findViewById(R.id.loPasswordInput);
        loPasswordInput.setVisibility(View.VISIBLE);

        //확인버튼
        LinearLayout okBtn = (LinearLayout) mView.findViewById(R.id.btn_ok_layout);
        okBtn.setOnClickListener(this);
        okBtn.setEnabled(enable);
    }
}
