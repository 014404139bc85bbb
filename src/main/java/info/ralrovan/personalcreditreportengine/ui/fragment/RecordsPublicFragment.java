/*
 * Shows the public records section of a report: five counts read from the "publicRecords" object
 * of the report JSON passed in through the arguments. onCreate stores the string, onCreateView
 * looks up the header and the five text views, and onViewCreated parses the string and fills them.
 * Each count selects a plain or a _red string resource depending on whether it is above zero. The
 * text is rendered with Html.fromHtml. The header's left button asks the hosting ReportActivity to
 * pop this fragment.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.customview.Header;
import info.ralrovan.personalcreditreportengine.ui.ReportActivity;

import org.json.JSONObject;

/**
 * 公共记录
 */
public class RecordsPublicFragment extends Fragment {

    /**
     * Built from the class name, so this key is distinct from the other report fragments'.
     * newInstance and onCreate must both use it.
     */
    private static final String KEY_REPORT_DATA = RecordsPublicFragment.class.getName() + ".KEY_REPORT_DATA";

    private Header mHeader;

    private TextView mTaxView;
    private TextView mCivilJudgementView;
    private TextView mEnforceView;
    private TextView mPunishmentView;
    private TextView mTeleconOwnView;

    /**
     * Report JSON from the arguments. It stays null when there are no arguments or no string under
     * the key.
     */
    private String mReportData;

    /**
     * Stores the string in the arguments Bundle, which survives fragment re-creation, so onCreate
     * can always read it back.
     */
    public static RecordsPublicFragment newInstance(String data) {
        RecordsPublicFragment fragment = new RecordsPublicFragment();
        Bundle args = new Bundle();
        args.putString(KEY_REPORT_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mReportData = getArguments().getString(KEY_REPORT_DATA);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container.
        View view = inflater.inflate(R.layout.kc_pcr_fragment_records_public, container, false);
        mHeader = (Header) view.findViewById(R.id.kc_pcr_header);

        mTaxView = (TextView) view.findViewById(R.id.kc_pcr_tax_records);
        mCivilJudgementView = (TextView) view.findViewById(R.id.kc_pcr_civil_judgement_records);
        mEnforceView = (TextView) view.findViewById(R.id.kc_pcr_enforce_records);
        mPunishmentView = (TextView) view.findViewById(R.id.kc_pcr_punishment_records);
        mTeleconOwnView = (TextView) view.findViewById(R.id.kc_pcr_telecon_own_records);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 添加返回按钮点击事件
        mHeader.setLeftOnClickListener(new View.OnClickListener() {
            // The host activity must be a ReportActivity, or this cast throws on tap.
            @Override
            public void onClick(View view) {
                ((ReportActivity) getActivity()).popFragment();
            }
        });

        // If parsing throws, this stays null. The first getJSONObject call below then throws a
        // NullPointerException, which the catch-all logs, so none of the five views gets text.
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(mReportData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All five counts share one try, so the first missing key or non-integer value stops the
        // rest. For example, if civilJudgementRecords is missing, the tax line is already set. The
        // civil judgement, enforcement, punishment and teleconOwn lines keep their layout
        // defaults.
        try {
            // Example: taxRecords 2 selects kc_pcr_tax_records_number_red and formats "2" into it.
            // A value of 0 or below selects the plain string.
            if (jsonObject.getJSONObject("publicRecords").getInt("taxRecords") > 0) {
                mTaxView.setText(Html.fromHtml(String.format(getString(R.string.kc_pcr_tax_records_number_red),
                        String.valueOf(jsonObject.getJSONObject("publicRecords").getInt("taxRecords")))));
            } else {
                mTaxView.setText(Html.fromHtml(String.format(getString(R.string.kc_pcr_tax_records_number),
                        String.valueOf(jsonObject.getJSONObject("publicRecords").getInt("taxRecords")))));
            }
            if (jsonObject.getJSONObject("publicRecords").getInt("civilJudgementRecords") > 0) {
                mCivilJudgementView.setText(Html.fromHtml(String.format(getString(R.string.kc_pcr_civil_judgement_records_number_red),
                        String.valueOf(jsonObject.getJSONObject("publicRecords").getInt("civilJudgementRecords")))));
            } else {
                mCivilJudgementView.setText(Html.fromHtml(String.format(getString(R.string.kc_pcr_civil_judgement_records_number),
                        String.valueOf(jsonObject.getJSONObject("publicRecords").getInt("civilJudgementRecords")))));
            }
            if (jsonObject.getJSONObject("publicRecords").getInt("enforceRecords") > 0) {
                mEnforceView.setText(Html.fromHtml(String.format(getString(R.string.kc_pcr_enforce_records_number_red),
                        String.valueOf(jsonObject.getJSONObject("publicRecords").getInt("enforceRecords")))));
            } else {
                mEnforceView.setText(Html.fromHtml(String.format(getString(R.string.kc_pcr_enforce_records_number),
                        String.valueOf(jsonObject.getJSONObject("publicRecords").getInt("enforceRecords")))));
            }
            if (jsonObject.getJSONObject("publicRecords").getInt("punishmentRecords") > 0) {
                mPunishmentView.setText(Html.fromHtml(String.format(getString(R.string.kc_pcr_punishment_records_number_red),
                        String.valueOf(jsonObject.getJSONObject("publicRecords").getInt("punishmentRecords")))));
            } else {
                mPunishmentView.setText(Html.fromHtml(String.format(getString(R.string.kc_pcr_punishment_records_number),
                        String.valueOf(jsonObject.getJSONObject("publicRecords").getInt("punishmentRecords")))));
            }
            if (jsonObject.getJSONObject("publicRecords").getInt("teleconOwnRecords") > 0) {
                mTeleconOwnView.setText(Html.fromHtml(String.format(getString(R.string.kc_pcr_telecon_own_records_number_red),
                        jsonObject.getJSONObject("publicRecords").getInt("teleconOwnRecords"))));
            } else {
                mTeleconOwnView.setText(Html.fromHtml(String.format(getString(R.string.kc_pcr_telecon_own_records_number),
                        jsonObject.getJSONObject("publicRecords").getInt("teleconOwnRecords"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
