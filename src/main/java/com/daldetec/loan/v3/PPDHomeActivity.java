/*
 * Hosts the SDK home screen, swapping a loan tab and an account tab into one content container. It
 * is also the callback target for the dialogs that WithdrawalsNavManager opens. The confirm
 * dialog's positive button submits a withdrawal only when every step status is complete. A
 * successful QQ submission refreshes the loan tab, so its manual review status is fetched again.
 */
package com.daldetec.loan.v3;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.ESB.ESBHttpUtils;
import com.daldetec.loan.R;
import com.daldetec.loan.common.WithdrawalsNavManager;
import com.daldetec.loan.v3.fragment.AccountFragment;
import com.daldetec.loan.v3.fragment.MainFragment;
import com.daldetec.loan.v3.fragment.dialog.ConfirmDialog;
import com.daldetec.loan.v3.fragment.dialog.QQNumberInputDialog;

import java.util.HashMap;

/**
 * SDK 首页：借款页和账户页两个标签。也是提现步骤里各对话框的宿主。
 */
public class PPDHomeActivity extends FragmentActivity implements View.OnClickListener,
        ConfirmDialog.OnButtonsClickCallback, QQNumberInputDialog.DialogCallback {
    private MainFragment mainFragment;
    private AccountFragment accountFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_activity_home);
        // Both fragments are created once per activity and reused, so switching tabs puts the same
        // instances back into the container instead of new ones.
        mainFragment = new MainFragment();
        accountFragment = new AccountFragment();
        findViewById(R.id.ppd_tab_loan).setOnClickListener(this);
        findViewById(R.id.ppd_tab_account).setOnClickListener(this);
        show(mainFragment);
    }

    private void show(Fragment fragment) {
        // replace removes whichever tab is showing, so only one tab is attached at a time. The tab
        // being shown resumes and fetches its data again on each switch.
        getSupportFragmentManager().beginTransaction().replace(R.id.ppd_content, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        // Any click other than the account tab, including the loan tab, shows the loan page.
        show(v.getId() == R.id.ppd_tab_account ? accountFragment : mainFragment);
    }

    /** 全部认证完成时确认即提交提现；其他提示确认后关闭 */
    @Override
    public void onPositiveBtnClick(DialogFragment dialog) {
        if (WithdrawalsNavManager.getInstance().isComplete()) {
            // The withdrawal is sent with no form parameters. The success toast uses a string
            // resource, while an error shows the server's ResultMessage. When any step is
            // incomplete, this method does nothing.
            ESBHttpUtils.getInstance().httpPost(this, ESBApis.getApi().WITHDRAW_SUBMIT, new HashMap<String, String>(),
                    new ESBHttpUtils.OnSuccessListener() {
                        @Override
                        public void onSuccess(String result) {
                            Toast.makeText(PPDHomeActivity.this, R.string.ppd_string_withdraw_success, Toast.LENGTH_SHORT).show();
                        }
                    }, new ESBHttpUtils.OnErrorListener() {
                        @Override
                        public void onError(int code, String message) {
                            Toast.makeText(PPDHomeActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    public void onNegativeBtnClick(DialogFragment dialog) {
    }

    /** QQ 提交后人工审核状态会变，重新取 */
    @Override
    public void onSuccess() {
        if (mainFragment.isAdded()) {
            mainFragment.refresh();
        }
    }

    @Override
    public void onDismiss() {
    }
}
