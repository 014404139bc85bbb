/*
 * Shows the credit card section of a report. The fragment gets the whole report as a JSON string
 * through its arguments and reads the "creditCardRecords" object from it. That object fills four
 * summary counts, four totals and four lists of description lines. onCreate stores the string and
 * onCreateView looks up the views. onViewCreated then parses the string and fills those views, so
 * it depends on both earlier steps having run. The header's left button asks the hosting
 * ReportActivity to pop this fragment.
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
import org.json.JSONException;
import org.json.JSONObject;

public class RecordsCreditCardFragment extends Fragment {

    /**
     * Built from the class name, so each report fragment stores its string under its own key.
     * newInstance and onCreate must both use this same constant.
     */
    private static final String KEY_REPORT_DATA = RecordsCreditCardFragment.class.getName() + ".KEY_REPORT_DATA";

    private Header mHeader;

    private TextView mAccountsView;
    private TextView mHoldsView;
    private TextView mOverduesView;
    private TextView mGuaranteesView;

    private TextView mTotalOverduesTitleView;
    private TextView mTotalOverduesView;
    private TextView mTotalSixtyOverduesTitleView;
    private TextView mTotalSixtyOverduesView;
    private TextView mTotalTimelyView;
    private TextView mTotalGuaranteesView;

    private LinearLayout mListViewOne;
    private LinearLayout mListViewTwo;
    private LinearLayout mListViewThree;
    private LinearLayout mListViewFour;

    /**
     * Raw report JSON copied from the arguments in onCreate. It stays null when there are no
     * arguments or no string under the key.
     */
    private String mReportData;

    /**
     * Puts the report string into the arguments Bundle rather than a constructor parameter. The
     * framework keeps that Bundle when it re-creates the fragment, so onCreate can always read the
     * string back.
     */
    public static RecordsCreditCardFragment newInstance(String data) {
        RecordsCreditCardFragment fragment = new RecordsCreditCardFragment();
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.kc_pcr_fragment_records_credit_card, container, false);
        mHeader = (Header) view.findViewById(R.id.kc_pcr_header);

        mAccountsView = (TextView) view.findViewById(R.id.kc_pcr_accounts);
        mHoldsView = (TextView) view.findViewById(R.id.kc_pcr_holds);
        mOverduesView = (TextView) view.findViewById(R.id.kc_pcr_overdues);
        mGuaranteesView = (TextView) view.findViewById(R.id.kc_pcr_guarantees);


        mTotalOverduesTitleView = (TextView) view.findViewById(R.id.kc_pcr_total_overdues_title);
        mTotalOverduesView = (TextView) view.findViewById(R.id.kc_pcr_total_overdues);
        mTotalSixtyOverduesTitleView = (TextView) view.findViewById(R.id.kc_pcr_total_sixty_overdues_total);
        mTotalSixtyOverduesView = (TextView) view.findViewById(R.id.kc_pcr_total_sixty_overdues);
        mTotalTimelyView = (TextView) view.findViewById(R.id.kc_pcr_total_timely);
        mTotalGuaranteesView = (TextView) view.findViewById(R.id.kc_pcr_total_guarantees);

        // onViewCreated fills these lists in this order: overduesDesc, severityOverduesDesc,
        // timelyDesc, then guaranteesDesc. Each array entry becomes one row.
        mListViewOne = (LinearLayout) view.findViewById(R.id.kc_pcr_list_one);
        mListViewTwo = (LinearLayout) view.findViewById(R.id.kc_pcr_list_two);
        mListViewThree = (LinearLayout) view.findViewById(R.id.kc_pcr_list_three);
        mListViewFour = (LinearLayout) view.findViewById(R.id.kc_pcr_list_four);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 添加返回按钮点击事件
        mHeader.setLeftOnClickListener(new View.OnClickListener() {
            // The host activity must be a ReportActivity; any other host makes this cast throw
            // when the button is tapped.
            @Override
            public void onClick(View view) {
                ((ReportActivity) getActivity()).popFragment();
            }
        });

        // Stays null if parsing fails. The error dialog is then shown and no view is filled.
        JSONObject jsonObject = null;

        // An input of "{}" parses but has zero keys, so it gets the same error dialog as text that
        // is not JSON at all. Both paths return before any view is touched.
        try {
            jsonObject = new JSONObject(mReportData);
            if(0 == jsonObject.length()){
                DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                        getString(R.string.kc_pcr_report_data_error)).show(getFragmentManager(), null);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                    getString(R.string.kc_pcr_report_data_error)).show(getFragmentManager(), null);
            return;
        }


        // The first missing key or non-integer value throws here, and the catch only logs it.
        // Every view after that point keeps its layout default. For example, with no "timelyDesc"
        // array the overdue totals are already set, but the timely and guarantee totals stay
        // unset.
        try {
            mAccountsView.setText(String.format(getString(R.string.kc_pcr_accounts_number),
                    String.valueOf(jsonObject.getJSONObject("creditCardRecords").getInt("accounts"))));
            mHoldsView.setText(String.format(getString(R.string.kc_pcr_holds_number),
                    String.valueOf(jsonObject.getJSONObject("creditCardRecords").getInt("holds"))));
            // A positive overdue count picks the _red string variant, otherwise the plain one.
            // Both go through Html.fromHtml, so either resource may hold markup.
            if (jsonObject.getJSONObject("creditCardRecords").getInt("overdues") > 0) {
                mOverduesView.setText(Html.fromHtml(String.format(getString(R.string.kc_pcr_overdues_number_red),
                        String.valueOf(jsonObject.getJSONObject("creditCardRecords").getInt("overdues")))));
            } else {
                mOverduesView.setText(Html.fromHtml(String.format(getString(R.string.kc_pcr_overdues_number),
                        String.valueOf(jsonObject.getJSONObject("creditCardRecords").getInt("overdues")))));
            }
            mGuaranteesView.setText(String.format(getString(R.string.kc_pcr_guarantees_number),
                    String.valueOf(jsonObject.getJSONObject("creditCardRecords").getInt("guarantees"))));

            // These totals are array lengths, not the integer fields above. For example, three
            // entries in overduesDesc turn both the title and the count red and show "3". An empty
            // array leaves the laid-out colors and shows "0".
            if (jsonObject.getJSONObject("creditCardRecords").getJSONArray("overduesDesc").length() > 0) {
                mTotalOverduesTitleView.setTextColor(getResources().getColor(R.color.kc_pcr_c_red_1));
                mTotalOverduesView.setTextColor(getResources().getColor(R.color.kc_pcr_c_red_1));
            }
            mTotalOverduesView.setText(String.valueOf(jsonObject.getJSONObject("creditCardRecords")
                    .getJSONArray("overduesDesc").length()));

            if (jsonObject.getJSONObject("creditCardRecords").getJSONArray("severityOverduesDesc").length() > 0) {
                mTotalSixtyOverduesTitleView.setTextColor(getResources().getColor(R.color.kc_pcr_c_red_1));
                mTotalSixtyOverduesView.setTextColor(getResources().getColor(R.color.kc_pcr_c_red_1));
            }
            mTotalSixtyOverduesView.setText(String.valueOf(jsonObject.getJSONObject("creditCardRecords")
                    .getJSONArray("severityOverduesDesc").length()));

            // Only the count turns green here; the title keeps its color. guaranteesDesc has no
            // color rule at all.
            if (jsonObject.getJSONObject("creditCardRecords").getJSONArray("timelyDesc").length() > 0) {
                mTotalTimelyView.setTextColor(getResources().getColor(R.color.kc_pcr_c_green_1));
            }
            mTotalTimelyView.setText(String.valueOf(jsonObject.getJSONObject("creditCardRecords")
                    .getJSONArray("timelyDesc").length()));

            mTotalGuaranteesView.setText(String.valueOf(jsonObject.getJSONObject("creditCardRecords")
                    .getJSONArray("guaranteesDesc").length()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 逾期
        try {
            // Each list has its own try, so a missing or malformed array leaves only its own list
            // empty and the other three are still filled. A row is added before its text is set,
            // and rows already added stay if a later entry throws.
            JSONArray jsonArray = jsonObject.getJSONObject("creditCardRecords").getJSONArray("overduesDesc");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each row is inflated from kc_pcr_records_item with no parent and then appended.
                // Its text view is looked up inside that row, because every row reuses the same
                // id.
                View listViewItem = LayoutInflater.from(mListViewOne.getContext())
                        .inflate(R.layout.kc_pcr_records_item, null);
                mListViewOne.addView(listViewItem);
                TextView itemView = (TextView) listViewItem.findViewById(R.id.kc_pcr_item);
                itemView.setText(jsonArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 账户60天以上严重逾期
        try {
            // Same row-building steps as the overdue list, here for severityOverduesDesc into the
            // second list.
            JSONArray jsonArray = jsonObject.getJSONObject("creditCardRecords").getJSONArray("severityOverduesDesc");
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

        // 准时还款
        try {
            // Same steps for timelyDesc into the third list.
            JSONArray jsonArray = jsonObject.getJSONObject("creditCardRecords").getJSONArray("timelyDesc");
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

        // 为他人担保
        try {
            // Same steps for guaranteesDesc into the fourth list. The lists come from the layout
            // inflated in onCreateView, so they hold only the rows this call adds.
            JSONArray jsonArray = jsonObject.getJSONObject("creditCardRecords").getJSONArray("guaranteesDesc");
            for (int i = 0; i < jsonArray.length(); i++) {
                View listViewItem = LayoutInflater.from(mListViewFour.getContext())
                        .inflate(R.layout.kc_pcr_records_item, null);
                mListViewFour.addView(listViewItem);
                TextView itemView = (TextView) listViewItem.findViewById(R.id.kc_pcr_item);
                itemView.setText(jsonArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
