/*
 * Shows a non-cancelable, untitled password prompt whose only wired button is OK. A non-empty
 * trimmed password dismisses the dialog and is passed to OnDialogClickListener, while an empty one
 * leaves the dialog open. Each dismissal runs the no-argument callback of OnDialogDismissListener
 * from onDismiss. onStart places the view in the dialog window and makes its ancestors wrap their
 * content.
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

import com.syretra.ezledv2.R;

public class DlgMainPassword extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "DlgMainPassword";

    public static final int     MODE_MAIN = 0x1;
    public static final int     MODE_SUB = 0x2;

    private View            mView;
    private Context         mContext;
    private OnDialogClickListener mDialogListener;
    /**
     * Called from onDismiss, so it also fires when OK dismisses the dialog, not only on other
     * dismissals.
     */
    private OnDialogDismissListener mDialogDismissListener;


    public interface OnDialogClickListener {
        void onDialogClickListener(String password);
    }

    public interface OnDialogDismissListener {
        void onDialogDismissListener();
        void onDialogDismissListener(boolean agree);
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

        // mView is kept because onClick reads the password field through it.
        mView = inflater.inflate(R.layout.dlg_main_password, container );

        //확인버튼
        LinearLayout okBtn = (LinearLayout) mView.findViewById(R.id.btn_ok_layout);
        // This is the only click listener the layout gets, so OK is the only way out through this
        // code.
        okBtn.setOnClickListener(this);


        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if ( getDialog() == null )
            return;

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves key events to default handling; setCancelable(false)
                // stops the back key from closing the dialog.
                return false;
            }
        });

        getDialog().setContentView(mView);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);
        // Runs after setContentView so the walk starts from a view that has window ancestors.
        forceWrapContent(mView);
    }


    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        if ( mDialogDismissListener != null )
            mDialogDismissListener.onDialogDismissListener();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        switch ( id ) {

            case R.id.btn_ok_layout:
                // With no click listener set, OK is ignored and the dialog stays open.
                if ( mDialogListener == null )
                    break;

                //비밀번호가 비어 있으면 무시한다.
                EditText vMainPassword = (EditText) mView.findViewById(R.id.et_main_password);
                // For example "  1234 " becomes "1234", while "   " becomes "" and is rejected
                // below, keeping the dialog open.
                String strPassword = vMainPassword.getText().toString().trim();
                if ( strPassword.length() == 0 )
                    break;

                // The dialog is dismissed before the password is handed over.
                dismiss();
                mDialogListener.onDialogClickListener(strPassword);

                break;

        }
    }

    public void setOnDialogClickListener ( OnDialogClickListener listener ) {
        mDialogListener = listener;
    }


    /**
     * Walks from v up through each View ancestor, setting horizontal-center gravity where the
     * params are FrameLayout or WindowManager params and WRAP_CONTENT width on all of them. A null
     * parent or a ViewParent that is not a View ends the walk, and the top View reached is laid
     * out again.
     */
    protected void forceWrapContent(View v) {

        View parent = v;
        do {
            ViewParent p = parent.getParent();
            if (p != null) {
                try {
                    // A non-View ViewParent throws here and stops the walk.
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
            parent.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;

        } while ( parent.getParent() != null );

        parent.requestLayout();
    }

    /**
     * The listener's no-argument method is called on each dismissal.
     */
    public void setOnDialogDismissListener ( OnDialogDismissListener listener ) {
        mDialogDismissListener = listener;
    }

}
