/*
 * Entry screen of the credit report flow, with two buttons. One opens SignInActivity for a first
 * report. The other goes to a login fragment chosen by whether the engine already holds an ID
 * number. When the view is created, it tells MainActivity that no report is ready and sets the
 * back type to cancel. onResume turns back-press handling off, and the help action and both
 * buttons turn it back on before leaving.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.PersonalCreditReportListener;
import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.customview.Header;
import info.ralrovan.personalcreditreportengine.ui.MainActivity;
import info.ralrovan.personalcreditreportengine.ui.SignInActivity;

public class MainFragment extends Fragment {

    /**
     * Read when the fragment object is constructed. An empty value keeps the layout colours;
     * otherwise it must be a string that Color.parseColor accepts, or that call throws.
     */
    private String color = PersonalCreditReportEngine.getInstance().getCustomColor();
    private Header mHeader;
    private Button mFirstCredit;
    private Button mAccountLogin;

    public MainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kc_pcr_fragment_main, container, false);

        mHeader = (Header) view.findViewById(R.id.kc_pcr_header);
        mFirstCredit = (Button) view.findViewById(R.id.kc_pcr_first_credit);
        mAccountLogin = (Button) view.findViewById(R.id.kc_pcr_account_login);
        if (!TextUtils.isEmpty(color)) {
            mFirstCredit.setBackgroundColor(Color.parseColor(color));
            mAccountLogin.setTextColor(Color.parseColor(color));
        }
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mHeader.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).setCanBackPressed(true);
                ((MainActivity) getActivity()).replaceHelp();
            }
        });

        mHeader.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).finishPersonalCreditReport();
            }
        });


        setCallBack();

        mFirstCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).setCanBackPressed(true);
                Intent intent = new Intent(getActivity(), SignInActivity.class);
                startActivity(intent);
            }
        });

        mAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).setCanBackPressed(true);
                // A known ID number leads to the ID-number login fragment. A missing one leads to
                // the other login fragment.
                if (!idNumberIsEmpty())
                    ((MainActivity) getActivity()).replaceLoginIdNumberFragment();
                else
                    ((MainActivity) getActivity()).replaceLoginFragment();
            }
        });
    }

    /**
     * Returns true when the engine's ID number is null or empty, as TextUtils.isEmpty treats both
     * the same.
     */
    public boolean idNumberIsEmpty() {
        if (TextUtils.isEmpty(PersonalCreditReportEngine.getInstance().getIdNumber()))
            return true;
        else
            return false;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning to this screen turns back-press handling off again,
        // even after a navigation action turned it on.
        super.onResume();
        ((MainActivity) getActivity()).setCanBackPressed(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Unlike the logged-report screen, this marks no report as ready, passes no report string, and
     * sets the back type to KC_PCR_CANCEL.
     */
    private void setCallBack() {
        ((MainActivity) getActivity()).setIsCallBack(true);
        ((MainActivity) getActivity()).setIsReportOk(false);
        ((MainActivity) getActivity()).setBackType(PersonalCreditReportListener.BackType.KC_PCR_CANCEL);
    }

}
