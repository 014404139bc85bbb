/*
 * Holds the four pre-withdrawal step statuses in one shared instance and, when asked, opens the
 * dialog for the earliest step whose status is not 1. MainFragment's withdraw check writes the
 * statuses with putData and then calls checkActivity, and logout resets them all to 0. The final
 * confirmation dialog appears only when every status is 1. PPDHomeActivity uses isComplete to
 * decide whether that dialog's positive button submits a withdrawal.
 */
package com.daldetec.loan.common;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.daldetec.loan.R;
import com.daldetec.loan.v3.fragment.dialog.ConfirmDialog;
import com.daldetec.loan.v3.fragment.dialog.MobileServiceSelectorDialog;
import com.daldetec.loan.v3.fragment.dialog.QQNumberInputDialog;
import com.daldetec.loan.v3.fragment.dialog.UploadIdCardHandHintDialog;

/**
 * 提现前的认证步骤：手机认证、手持身份证照片、人脸识别、人工审核（补充 QQ）；状态 1 表示已完成。
 * checkActivity 打开第一个没完成的步骤，全部完成时请用户确认提现。
 */
public class WithdrawalsNavManager {
    private static final WithdrawalsNavManager instance = new WithdrawalsNavManager();
    /**
     * A step counts as done only when its status is exactly 1. A status of 0, -1 or any other
     * value keeps that step open.
     */
    private int bindStatus, photoStatus, faceAuthStatus, manuakkyStatus;

    public static WithdrawalsNavManager getInstance() {
        return instance;
    }

    public void putData(int bindStatus, int photoStatus, int faceAuthStatus, int manuakkyStatus) {
        this.bindStatus = bindStatus;
        this.photoStatus = photoStatus;
        this.faceAuthStatus = faceAuthStatus;
        this.manuakkyStatus = manuakkyStatus;
    }

    public void reset() {
        putData(0, 0, 0, 0);
    }

    public void checkActivity(Activity activity) {
        // The dialogs need a support fragment manager. So a plain Activity, a null activity or an
        // activity that is finishing is ignored.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return;
        }
        FragmentActivity host = (FragmentActivity) activity;
        // The order of these checks sets the order of the steps. For example, bind=1, photo=0,
        // face=0 shows only the photo hint and never the face dialog.
        if (bindStatus != 1) {
            MobileServiceSelectorDialog.showDialog(host.getSupportFragmentManager());
        } else if (photoStatus != 1) {
            UploadIdCardHandHintDialog.showDialog(host.getSupportFragmentManager())
                    .setOnPositiveBtnClickListener(new UploadIdCardHandHintDialog.OnPositiveBtnClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog) {
                            dialog.dismiss();
                        }
                    });
        } else if (faceAuthStatus != 1) {
            ConfirmDialog.showDialog(host.getSupportFragmentManager(), host.getString(R.string.ppd_string_face_auth));
        } else if (manuakkyStatus != 1) {
            QQNumberInputDialog.show(host.getSupportFragmentManager());
        } else {
            ConfirmDialog.showDialog(host.getSupportFragmentManager(), host.getString(R.string.ppd_string_confirm_withdraw));
        }
    }

    /** 所有步骤都已完成 */
    public boolean isComplete() {
        return bindStatus == 1 && photoStatus == 1 && faceAuthStatus == 1 && manuakkyStatus == 1;
    }
}
