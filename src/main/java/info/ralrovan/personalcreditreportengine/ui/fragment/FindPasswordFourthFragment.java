/*
 * Last find-password screen: a header and a finish button, both wired to one listener that ends
 * the hosting activity, so neither leads back into earlier steps.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.customview.Header;

/**
 * 找回密码完成：提示用新密码登录，关闭找回密码。
 */
public class FindPasswordFourthFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kc_pcr_fragment_find_password_fourth, container, false);
        ((Header) view.findViewById(R.id.kc_pcr_header)).setMidText(R.string.kc_pcr_title);
        // One listener instance is shared by the header back button and the finish button, so both
        // exits behave the same way.
        View.OnClickListener finish = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        };
        ((Header) view.findViewById(R.id.kc_pcr_header)).setLeftOnClickListener(finish);
        view.findViewById(R.id.kc_pcr_finish).setOnClickListener(finish);
        return view;
    }
}
