/*
 * Hosts the sign-up steps as fragments in one container layout, starting at SignInFirstFragment;
 * popFragment walks back through the back stack and closes the activity once the stack is empty.
 */
package info.ralrovan.personalcreditreportengine.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.ui.fragment.SignInFirstFragment;

/**
 * 注册：实名信息、设置密码、绑定手机三步。
 */
public class SignInActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call comes before setContentView, because Android applies window features only if
        // they are requested before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kc_pcr_activity);
        FragmentsManager.addFragment(this, new SignInFirstFragment());
    }

    /** 回到上一步；已在第一步时关闭注册 */
    public void popFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            FragmentsManager.popFragment(this);
        } else {
            finish();
        }
    }
}
