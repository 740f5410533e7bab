/*
 * Shows one of several small dialogs from a single DialogFragment, chosen by the tag passed to
 * show(). onCreateView inflates the layout for that tag using the title, notice text and password
 * set earlier through the setters. onStart then makes that view the dialog's content, makes the
 * background transparent and shrinks the window to its content width. Button clicks dismiss the
 * dialog and report the tag, the caller's notice type and a yes/no result to
 * OnDialogClickListener. The password dialog instead checks its fields and, on an error, opens a
 * second notice dialog.
 */
package com.syretra.ezledv2.dialog;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretra.ezledv2.AppApplication;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.entities.QueryState;
import com.syretra.ezledv2.util.Debug;
import com.syretra.ezledv2.util.Preferences;

public class FrmCommonDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Applied only when non-empty; otherwise the layout's own title text stays.
     */
    private String mTitle = null;
    private String mNotice;
    /**
     * Not read here, only handed back to the listener so the caller can tell which question was
     * answered.
     */
    private String mNoticeType;
    /**
     * Returned unchanged to the item listener along with the tapped position.
     */
    private String mSelectType;
    /**
     * Must be an Activity when the password change succeeds, because it is cast to Activity to
     * reach the application.
     */
    private Context mContext;
    private OnDialogItemClickListener mDialogItemClickListener;
    private OnDialogDismissListener mDialogDismissListener;
    private OnDialogClickListener mDialogListener;
    /**
     * Root view built in onCreateView; onStart installs it and onClick looks up child widgets in
     * it, so both depend on it being set first.
     */
    private View mView;
    /**
     * Compared with the typed current password, so it must be set through setCurrentPwd before the
     * change button is pressed.
     */
    private String mCurrentPwd;
    /**
     * Prefills and enables the current-password field only when true.
     */
    private boolean mCurrentPwdEnabled;

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tag given to show() picks the layout; each branch stores the view in mView for
        // onStart and onClick.
        String tag = getTag();
        // Must run before any content is added to the window, so it comes before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if(tag.equals("notice")) {
            mView = initNotice(inflater, container, null);
            return mView;
        }
        else if(tag.equals("confirm")) {
            mView = initConfirm(inflater, container);
            return mView;
        }
        else if(tag.equals("changePwd")) {
            mView = initChangePwd(inflater, container);
            return mView;
        }
        else if(tag.equals("LightNameChange")) {
            mView = initLightNameChange(inflater, container);
            return mView;
        }
        else if(tag.equals("DIALOG_TAG_TRANSFER_READY")) {
            // Reuses the plain notice layout with the OK button relabelled; pressing it still goes
            // through btn_ok_layout and reports true.
            mView = initNotice(inflater, container, getString(R.string.cancel));
            return mView;
        }
        else if(tag.equals("notice_choice")) {
            // This dialog and the qrcode one share the two-button layout and differ only in button
            // labels.
            mView = initNotice_selection(inflater, container, getString(R.string.exit), getString(R.string.avt_setting_title));
            return mView;
        }
        else if(tag.equals("qrcode")) {
            mView = initNotice_selection(inflater, container, getString(R.string.qr_exit), getString(R.string.qr_ok));
            return mView;
        }
        else if(tag.equals("query_fail")) {
            mView = initQueryfail(inflater, container, null);
            return mView;
        }


        // An unknown tag gives no view, and onStart then returns early because mView is null.
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }
        if(mView == null) return;

        // Returning false leaves every key to default handling, so Back follows the
        // setCancelable(false) set in the init methods.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });

        getDialog().setContentView(mView);

        // Lets the inflated layout's own background be the only visible frame.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);

        // Runs after setContentView so the view has parents to climb.
        forceWrapContent(mView);

    }

    /**
     * Walks up from v through every ancestor, centring horizontally any FrameLayout or
     * WindowManager params and setting each ancestor's width to WRAP_CONTENT. v's own params are
     * left alone. The loop stops at the view with no parent, which gets requestLayout; if v has no
     * parent, only v is re-laid out.
     */
    protected void forceWrapContent(View v) {
        // Start with the provided view
        View current = v;

        // Travel up the tree until fail, modifying the LayoutParams
        do {
            // Get the parent
            ViewParent parent = current.getParent();
            if(parent != null) {

                // Get the view
                try {
                    current = (View) parent;
                } catch (ClassCastException e) {
                    // This will probably not fail, but just in case.
                    break;
                }

                // Modify the layout
                try {
                    ViewGroup.LayoutParams currentLayoutParams = current.getLayoutParams();

                    if (currentLayoutParams instanceof FrameLayout.LayoutParams) {
                        ((FrameLayout.LayoutParams) currentLayoutParams).gravity = Gravity.CENTER_HORIZONTAL;

                    } else if (currentLayoutParams instanceof WindowManager.LayoutParams) {
                        ((WindowManager.LayoutParams) currentLayoutParams).gravity = Gravity.CENTER_HORIZONTAL;
                    }
                } catch(ClassCastException e) {
                    // Stop climbing the tree
                    break;
                }

                // Width is set for every ancestor reached, whatever type its params have.
                current.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        } while(current.getParent() != null);

        // Request layout
        current.requestLayout();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only the no-argument callback is used, and it fires on every dismissal, including those
        // caused by button clicks.
        if(mDialogDismissListener != null) {
            mDialogDismissListener.onDialogDismissListener();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Shared by the notice, transfer-ready and query_fail dialogs and by the confirm
            // dialog's OK button.
            case R.id.btn_ok_layout:
                if(getTag().equals("query_fail"))
                {
                    // Only the query_fail layout has this checkbox, so the lookup is guarded by
                    // the tag.
                    CheckBox checkbox = (CheckBox)mView.findViewById(R.id.btn_checkbox);
                    if(checkbox.isChecked() == true)
                    {
                        // Only ever set to true here; an unchecked box leaves the earlier value
                        // unchanged.
                        QueryState.getInstance().bDoNotShowAgain = true;
                    }
                }
                // The dialog is dismissed before the listener runs, so the dismiss callback fires
                // before the click callback.
                dismiss();
                performNoticeOK();
                break;

            case R.id.btn_cancel_layout:
                dismiss();
                performNoticeCancel();
                break;

            // Checks run in a fixed order and only the first failure is reported. First the
            // current password, then an empty new password, an empty confirmation, a mismatch, and
            // finally the length. For example, current correct with new and confirm both "123"
            // passes the match check and stops at the 4-digit message.
            case R.id.btn_change_pwd_layout: {

                EditText etCurrenPwd = (EditText)mView.findViewById(R.id.current_password);
                EditText etUserSetPwd = (EditText)mView.findViewById(R.id.new_password);
                EditText etUserSetPwdConfirm = (EditText)mView.findViewById(R.id.new_password_confirm);

                String current = etCurrenPwd.getText().toString();
                String userSet = etUserSetPwd.getText().toString();
                String userSetConfirm = etUserSetPwdConfirm.getText().toString();

                Debug.log("test", "checking current password");
                String message = "";
                if(!mCurrentPwd.equals(current)) {
                    message = getString(R.string.current_pwd_is_not_correct);
                }
                else {
                    if(userSet.length() == 0) {
                        message = getString(R.string.please_input_new_pwd);
                    }
                    else if(userSetConfirm.length() == 0) {
                        message = getString(R.string.please_input_new_pwd_confirm);
                    }
                    else if(!userSetConfirm.equals(userSet)) {
                        message = getString(R.string.please_check_new_password);
                    }
                    else {

                        // Only the character count is checked, so any four characters are
                        // accepted.
                        if(userSetConfirm.length() != 4) {
                            message = getString(R.string.please_input_password_4digit);
                        }
                        else {
                            // user change success
                            dismiss();
                            // controller change security
                            AppApplication application = (AppApplication)((Activity)mContext).getApplication();
                            // The new password goes to the controller first and is then stored
                            // under MAIN_PASSWORD.
                            application.getController().setSecurity(userSet, false);

                            // save key & userset
                            Preferences.putString(application, "MAIN_PASSWORD", userSet);
                            // Leaves the switch directly, so on success no notice is shown and no
                            // click listener is called.
                            break;
                        }
                    }
                }

                // Errors open a separate notice dialog while this one stays open, so the user can
                // correct the fields.
                if(!message.equals("")) {
                    showNotice(message);
                }
            }
            break;

            // Has no break, so it falls through to the exit case: it dismisses and reports false.
            case R.id.btn_light_name_change:
                Debug.log("");
            case R.id.btn_exit_layout:
                Debug.log("");
                dismiss();
                performNoticeExit();
                break;
            // Enter reports true, the opposite of Exit.
            case R.id.btn_enter_layout:
                Debug.log("");
                dismiss();
                performNoticeEnter();
                break;
            default: {
            }
            break;
        }
    }

    /**
     * The nested dialog has no listeners, so its OK button only dismisses it.
     */
    private void showNotice(String message) {
        FrmCommonDialog dialog = new FrmCommonDialog();
        dialog.setNotice(message);
        dialog.show(getFragmentManager(), "notice");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses, then reports the tag, mSelectType and the tapped position.
        dismiss();
        if(mDialogItemClickListener != null) {
            mDialogItemClickListener.onDialogItemClickListener(getTag(), mSelectType, position);
        }
    }

    /**
     * A null or empty btn keeps the layout's default OK label.
     */
    private View initNotice(LayoutInflater inf, ViewGroup container, String btn) {

        // Back cannot close the dialog, so the button is the only way out.
        getDialog().setCancelable(false);
        View v = inf.inflate(R.layout.dialog_notice, container);

        if(mTitle != null && mTitle.length() > 0) {
            TextView title = (TextView)v.findViewById(R.id.title);
            title.setText(mTitle);
        }
        TextView notice = (TextView)v.findViewById(R.id.notice);
        notice.setText(mNotice);

        LinearLayout lay = (LinearLayout)v.findViewById(R.id.btn_ok_layout);
        if(btn != null && btn.length() > 0) {
            TextView btn_ok = (TextView)v.findViewById(R.id.btn_ok);
            btn_ok.setText(btn);
        }
        lay.setOnClickListener(this);
        return v;
    }

    /**
     * Enter reports true and Exit reports false; labels that are null or empty keep the layout
     * text.
     */
    private View initNotice_selection(LayoutInflater inf, ViewGroup container, String btnExit, String btnEnter) {

        getDialog().setCancelable(false);
        View v = inf.inflate(R.layout.dlg_submodepopup, container);
        if(mTitle != null && mTitle.length() > 0) {
            TextView title = (TextView)v.findViewById(R.id.title);
            title.setText(mTitle);
        }
        TextView notice = (TextView)v.findViewById(R.id.notice);
        notice.setText(mNotice);

        LinearLayout lay_enter = (LinearLayout)v.findViewById(R.id.btn_enter_layout);
        LinearLayout lay_exit = (LinearLayout)v.findViewById(R.id.btn_exit_layout);
        if(btnExit != null && btnExit.length() > 0) {
            TextView btn_exit = (TextView)v.findViewById(R.id.btn_exit);
            btn_exit.setText(btnExit);
        }
        if(btnEnter != null && btnEnter.length() > 0) {
            TextView btn_enter = (TextView)v.findViewById(R.id.btn_enter);
            btn_enter.setText(btnEnter);
        }


        lay_enter.setOnClickListener(this);
        lay_exit.setOnClickListener(this);
        return v;
    }

    /**
     * Same as initNotice but uses the layout with a "do not show again" checkbox, which onClick
     * reads on OK.
     */
    private View initQueryfail(LayoutInflater inf, ViewGroup container, String btn) {

        getDialog().setCancelable(false);
        View v = inf.inflate(R.layout.dialog_notice_checkbox, container);

        if(mTitle != null && mTitle.length() > 0) {
            TextView title = (TextView)v.findViewById(R.id.title);
            title.setText(mTitle);
        }
        TextView notice = (TextView)v.findViewById(R.id.notice);
        notice.setText(mNotice);

        LinearLayout lay = (LinearLayout)v.findViewById(R.id.btn_ok_layout);
        if(btn != null && btn.length() > 0) {
            TextView btn_ok = (TextView)v.findViewById(R.id.btn_ok);
            btn_ok.setText(btn);
        }
        lay.setOnClickListener(this);
        return v;
    }



    /**
     * Has no title handling; only the notice text is set.
     */
    private View initConfirm(LayoutInflater inf, ViewGroup container) {
        getDialog().setCancelable(false);
        View v = inf.inflate(R.layout.dialog_notice_ok_cancel, container);

        TextView notice = (TextView)v.findViewById(R.id.notice);
        notice.setText(mNotice);

        LinearLayout lay_cancel = (LinearLayout)v.findViewById(R.id.btn_cancel_layout);
        LinearLayout lay_ok = (LinearLayout)v.findViewById(R.id.btn_ok_layout);
        lay_cancel.setOnClickListener(this);
        lay_ok.setOnClickListener(this);
        return v;
    }

    /**
     * The change button is routed to the validation branch in onClick, not to the plain OK
     * handling.
     */
    private View initChangePwd(LayoutInflater inf, ViewGroup container) {
        Debug.log("");
        getDialog().setCancelable(false);
        View v = inf.inflate(R.layout.dialog_change_pwd, container);

        EditText etCurrentPwd = (EditText)v.findViewById(R.id.current_password);
        // When the password is unknown or bEnable is false, the field keeps its layout default and
        // the user must type the current password.
        if(mCurrentPwd != null && mCurrentPwdEnabled == true) {
            etCurrentPwd.setText(mCurrentPwd);
            etCurrentPwd.setEnabled(mCurrentPwdEnabled);
        }

        LinearLayout lay_cancel = (LinearLayout)v.findViewById(R.id.btn_cancel_layout);
        LinearLayout lay_ok = (LinearLayout)v.findViewById(R.id.btn_change_pwd_layout);
        lay_cancel.setOnClickListener(this);
        lay_ok.setOnClickListener(this);
        return v;
    }

    /**
     * Must be called before show(), because initChangePwd reads these values during view creation.
     */
    public void setCurrentPwd(String pwd, boolean bEnable) {
        Debug.log("setCurrentPwd");
        mCurrentPwd = pwd;
        mCurrentPwdEnabled = bEnable;
    }

    /**
     * Its only button falls through to the exit handling, so it always reports false.
     */
    private View initLightNameChange(LayoutInflater inf, ViewGroup container) {
        Debug.log("");
        getDialog().setCancelable(false);
        View v = inf.inflate(R.layout.dlg_light_name_change, container);

        LinearLayout lay_ok = (LinearLayout)v.findViewById(R.id.btn_light_name_change);
        lay_ok.setOnClickListener(this);

        return v;
    }


    /**
     * OK and Enter report true; Cancel and Exit report false. All of them pass the tag and
     * mNoticeType.
     */
    private void performNoticeOK() {
        if(mDialogListener != null) {
            mDialogListener.onDialogClickListener(getTag(), mNoticeType, true);
        }
    }

    private void performNoticeCancel() {
        if(mDialogListener != null) {
            mDialogListener.onDialogClickListener(getTag(), mNoticeType, false);
        }
    }

    private void performNoticeExit() {
        if(mDialogListener != null) {
            mDialogListener.onDialogClickListener(getTag(), mNoticeType, false);
        }
    }

    private void performNoticeEnter() {
        if(mDialogListener != null) {
            mDialogListener.onDialogClickListener(getTag(), mNoticeType, true);
        }
    }

    /**
     * Uses the String overload of the listener instead of the boolean one.
     */
    private void performChangePwdOK(String changePwd) {
        if(mDialogListener != null) {
            mDialogListener.onDialogClickListener(getTag(), mNoticeType, changePwd);
        }
    }

    public void setSelectType(String type) {
        mSelectType = type;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setNotice(String notice) {
        mNotice = notice;
    }

    public void setNoticeType(String type) {
        mNoticeType = type;
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        mDialogListener = listener;
    }

    public void setOnDialogItemClickListener(OnDialogItemClickListener listener) {
        mDialogItemClickListener = listener;
    }

    public void setOnDialogDismissListener(OnDialogDismissListener listener) {
        mDialogDismissListener = listener;
    }

    /**
     * The button handlers here call the boolean overload.
     */
    public interface OnDialogClickListener {
        public void onDialogClickListener(String tag, String noticeType);
        public void onDialogClickListener(String tag, String noticeType, boolean OK);
        public void onDialogClickListener(String tag, String noticeType, String strData);
    }

    public interface OnDialogItemClickListener {
        public void onDialogItemClickListener(String tag, String selectType, int position);
    }

    /**
     * onDismiss calls only the no-argument method.
     */
    public interface OnDialogDismissListener {
        public void onDialogDismissListener();
        public void onDialogDismissListener(boolean success);
    }
}
