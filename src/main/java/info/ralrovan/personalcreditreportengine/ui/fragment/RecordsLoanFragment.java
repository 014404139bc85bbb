/*
 * Shows the loan section of a report, read from the "loanRecords" object of the report JSON passed
 * in through the arguments. onCreate stores the string and onCreateView looks up the header, four
 * summary counts, three totals and three lists. onViewCreated parses the string and fills them.
 * Unlike the credit card screen there is no sixty-day overdue total or list. A string that does
 * not parse shows no dialog; the screen keeps its layout defaults.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.customview.Header;
import info.ralrovan.personalcreditreportengine.ui.ReportActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordsLoanFragment extends Fragment {

    /**
     * Built from the class name, so this fragment's argument key differs from the other report
     * fragments'. newInstance and onCreate must share it.
     */
    private static final String KEY_REPORT_DATA = RecordsLoanFragment.class.getName() + ".KEY_REPORT_DATA";

    private Header mHeader;

    private TextView mAccountsView;
    private TextView mHoldsView;
    private TextView mOverduesView;
    private TextView mGuaranteesView;

    private TextView mTotalOverduesTitleView;
    private TextView mTotalOverduesView;
    private TextView mTotalTimelyView;
    private TextView mTotalGuaranteesView;

    private LinearLayout mListViewOne;
    private LinearLayout mListViewTwo;
    private LinearLayout mListViewThree;

    /**
     * Raw report JSON from the arguments. It stays null when there are no arguments or no string
     * under the key.
     */
    private String mReportData;

    /**
     * Puts the report string into the arguments Bundle, which the framework keeps when it
     * re-creates the fragment, so onCreate can read it back.
     */
    public static RecordsLoanFragment newInstance(String data) {
        RecordsLoanFragment fragment = new RecordsLoanFragment();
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
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.kc_pcr_fragment_records_loan, container, false);
        mHeader = (Header) view.findViewById(R.id.kc_pcr_header);

        mAccountsView = (TextView) view.findViewById(R.id.kc_pcr_accounts);
        mHoldsView = (TextView) view.findViewById(R.id.kc_pcr_holds);
        mOverduesView = (TextView) view.findViewById(R.id.kc_pcr_overdues);
        mGuaranteesView = (TextView) view.findViewById(R.id.kc_pcr_guarantees);

        mTotalOverduesTitleView = (TextView) view.findViewById(R.id.kc_pcr_total_overdues_title);
        mTotalOverduesView = (TextView) view.findViewById(R.id.kc_pcr_total_overdues);
        mTotalTimelyView = (TextView) view.findViewById(R.id.kc_pcr_total_timely);
        mTotalGuaranteesView = (TextView) view.findViewById(R.id.kc_pcr_total_guarantees);

        // List one holds overduesDesc, list two timelyDesc and list three guaranteesDesc. The
        // second list here takes timely rows, unlike the credit card layout where it takes the
        // sixty-day rows.
        mListViewOne = (LinearLayout) view.findViewById(R.id.kc_pcr_list_one);
        mListViewTwo = (LinearLayout) view.findViewById(R.id.kc_pcr_list_two);
        mListViewThree = (LinearLayout) view.findViewById(R.id.kc_pcr_list_three);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 添加返回按钮点击事件
        mHeader.setLeftOnClickListener(new View.OnClickListener() {
            // The host activity must be a ReportActivity, or this cast throws when the button is
            // tapped.
            @Override
            public void onClick(View view) {
                ((ReportActivity) getActivity()).popFragment();
            }
        });

        // Stays null when parsing throws, and the null check below then skips all filling. An
        // empty object "{}" still passes that check; each getJSONObject("loanRecords") then throws
        // inside its own try and is only logged.
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(mReportData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonObject != null) {
            // The first missing key or non-integer value stops the rest of this block. For
            // example, if "timelyDesc" is absent, the overdue total is set but the timely and
            // guarantee totals keep their layout text.
            try {
                mAccountsView.setText(String.format(getString(R.string.kc_pcr_accounts_number),
                        String.valueOf(jsonObject.getJSONObject("loanRecords").getInt("accounts"))));
                mHoldsView.setText(String.format(getString(R.string.kc_pcr_holds_number),
                        String.valueOf(jsonObject.getJSONObject("loanRecords").getInt("holds"))));
                // A count above zero selects the _red string variant. Both variants pass through
                // Html.fromHtml, so either may contain markup.
                if (jsonObject.getJSONObject("loanRecords").getInt("overdues") > 0) {
                    mOverduesView.setText(Html.fromHtml(String.format(getString(R.string.kc_pcr_overdues_number_red),
                            String.valueOf(jsonObject.getJSONObject("loanRecords").getInt("overdues")))));
                } else {
                    mOverduesView.setText(Html.fromHtml(String.format(getString(R.string.kc_pcr_overdues_number),
                            String.valueOf(jsonObject.getJSONObject("loanRecords").getInt("overdues")))));
                }
                mGuaranteesView.setText(String.format(getString(R.string.kc_pcr_guarantees_number),
                        String.valueOf(jsonObject.getJSONObject("loanRecords").getInt("guarantees"))));

                // These totals come from array lengths. For example, two overduesDesc entries turn
                // the title and count red and show "2", while an empty array shows "0" in the
                // default colors.
                if (jsonObject.getJSONObject("loanRecords").getJSONArray("overduesDesc").length() > 0) {
                    mTotalOverduesTitleView.setTextColor(getResources().getColor(R.color.kc_pcr_c_red_1));
                    mTotalOverduesView.setTextColor(getResources().getColor(R.color.kc_pcr_c_red_1));
                }
                mTotalOverduesView.setText(String.valueOf(jsonObject.getJSONObject("loanRecords")
                        .getJSONArray("overduesDesc").length()));

                // Only the count turns green; guaranteesDesc gets no color change.
                if (jsonObject.getJSONObject("loanRecords").getJSONArray("timelyDesc").length() > 0) {
                    mTotalTimelyView.setTextColor(getResources().getColor(R.color.kc_pcr_c_green_1));
                }
                mTotalTimelyView.setText(String.valueOf(jsonObject.getJSONObject("loanRecords")
                        .getJSONArray("timelyDesc").length()));

                mTotalGuaranteesView.setText(String.valueOf(jsonObject.getJSONObject("loanRecords")
                        .getJSONArray("guaranteesDesc").length()));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // 逾期
            try {
                // Each list is filled in its own try, so a bad array empties only its own list.
                // Rows are appended in array order.
                JSONArray jsonArray = jsonObject.getJSONObject("loanRecords").getJSONArray("overduesDesc");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each row is inflated without a parent, appended, then its text view is found
                    // inside the row, since every row shares the kc_pcr_item id.
                    View listViewItem = LayoutInflater.from(mListViewOne.getContext())
                            .inflate(R.layout.kc_pcr_records_item, null);
                    mListViewOne.addView(listViewItem);
                    TextView itemView = (TextView) listViewItem.findViewById(R.id.kc_pcr_item);
                    itemView.setText(jsonArray.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 准时还款
            try {
                // Same steps for timelyDesc into the second list.
                JSONArray jsonArray = jsonObject.getJSONObject("loanRecords").getJSONArray("timelyDesc");
                for (int i = 0; i < jsonArray.length(); i++) {
                    View listViewItem = LayoutInflater.from(mListViewTwo.getContext())
                            .inflate(R.layout.kc_pcr_records_item, null);
                    mListViewTwo.addView(listViewItem);
                    TextView itemView = (TextView) listViewItem.findViewById(R.id.kc_pcr_item);
                    itemView.setText(jsonArray.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 为他人担保
            try {
                // Same steps for guaranteesDesc into the third list.
                JSONArray jsonArray = jsonObject.getJSONObject("loanRecords").getJSONArray("guaranteesDesc");
                for (int i = 0; i < jsonArray.length(); i++) {
                    View listViewItem = LayoutInflater.from(mListViewThree.getContext())
                            .inflate(R.layout.kc_pcr_records_item, null);
                    mListViewThree.addView(listViewItem);
                    TextView itemView = (TextView) listViewItem.findViewById(R.id.kc_pcr_item);
                    itemView.setText(jsonArray.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
