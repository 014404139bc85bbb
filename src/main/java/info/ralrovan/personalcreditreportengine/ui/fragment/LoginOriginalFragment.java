/*
 * Login page variant whose name field starts with the login name stored in AccessLoginInfo,
 * supplied through the initialLoginName hook.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import info.ralrovan.personalcreditreportengine.data.AccessLoginInfo;

/**
 * 用原来保存的登录名重新登录。
 */
public class LoginOriginalFragment extends LoginFragment {
    @Override
    protected String initialLoginName() {
        return AccessLoginInfo.readLoginName(getActivity());
    }
}
