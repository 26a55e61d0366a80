/*
 * Shows QMUI tip dialogs with five icon types and a given message, and lets callers dismiss or
 * query the dialog. Each show method builds a new dialog and overwrites the single dialog field
 * without closing the earlier one. As a result, dismissDialog and isDialogShowing act only on the
 * most recent dialog.
 */
package com.elsatec.maximus.util;

import android.content.Context;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public class SmartDialogBuilder {

    private Context context;
    /**
     * Null until the first show call; dismissDialog and isDialogShowing both handle that case.
     */
    private QMUITipDialog dialog;

    public SmartDialogBuilder(Context context){
        this.context = context;
        this.dialog = null;
    }

    /**
     * Loading tip. Nothing in this class closes it except dismissDialog, so callers pair this with
     * a later dismiss.
     */
    public void loadingDialog(String tipWord){

        dialog = new QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(tipWord)
                .create();
        dialog.show();
    }

    public void failedDialog(String tipWord){

        dialog = new QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(tipWord)
                .create();
        dialog.show();
    }

    public void successDialog(String tipWord){

        dialog = new QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord(tipWord)
                .create();
        dialog.show();
    }

    public void infoDialog(String tipWord){

        dialog = new QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(tipWord)
                .create();
        dialog.show();
    }

    public void nothingDialog(String tipWord){

        dialog = new QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING)
                .setTipWord(tipWord)
                .create();
        dialog.show();
    }

    public void dismissDialog(){
        // The null check covers calls made before any dialog was shown, and the isShowing check
        // lets repeated dismiss calls do nothing.
        if(dialog!=null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * True while the most recently created dialog is shown.
     */
    public boolean isDialogShowing(){
        return dialog != null && dialog.isShowing();
    }
}
