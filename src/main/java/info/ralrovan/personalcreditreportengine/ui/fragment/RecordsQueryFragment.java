/*
 * Shows the query-records section of a credit report that arrives as a JSON string. newInstance
 * stores the string in the arguments bundle, onCreate reads it back, onCreateView binds the views,
 * and onViewCreated parses the JSON under "queryRecords" to fill two totals. It then hands the
 * "listOrganizationQuery" and "listPersonalQuery" arrays to two list adapters, each of which
 * renders one row per array element with date, operator and reason text. The header's left button
 * pops this fragment through the host activity, which must be a ReportActivity or the cast fails.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.customview.Header;
import info.ralrovan.personalcreditreportengine.ui.ReportActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RecordsQueryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RecordsQueryFragment extends Fragment {
    /**
     * The key is prefixed with the class name so it stays distinct from keys built the same way by
     * other classes sharing a bundle.
     */
    private static final String KEY_REPORT_DATA = RecordsQueryFragment.class.getName() + "." + "KEY_REPORT_DATA";

    /**
     * The raw report JSON, parsed in onViewCreated; it stays null if the fragment was created
     * without arguments.
     */
    private String mReportData;
    private Header mHeader;
    private TextView mOrganizationQueryTotalView;
    private TextView mPersonalQueryTotalView;
    private ListView mListViewOne;
    private ListView mListViewTwo;
    /**
     * The block holding the first list; its layout weight is changed when the organization list is
     * empty.
     */
    private LinearLayout mViewBlockOne;

    public RecordsQueryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param reportData json string
     * @return A new instance of fragment RecordsQueryFragment.
     */
    public static RecordsQueryFragment newInstance(String reportData) {
        // Passing the data through setArguments rather than a constructor lets the framework hand
        // it back after it recreates the fragment with the empty constructor.
        RecordsQueryFragment fragment = new RecordsQueryFragment();
        Bundle args = new Bundle();
        args.putString(KEY_REPORT_DATA, reportData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read here in onCreate, so the string is available by the time onViewCreated parses
            // it.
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
        View view = inflater.inflate(R.layout.kc_pcr_fragment_records_query, container, false);

        mHeader = (Header) view.findViewById(R.id.kc_pcr_header);
        mOrganizationQueryTotalView = (TextView) view.findViewById(R.id.kc_pcr_organization_query_total);
        mPersonalQueryTotalView = (TextView) view.findViewById(R.id.kc_pcr_personal_query_total);
        mListViewOne = (ListView) view.findViewById(R.id.kc_pcr_list_one);
        mListViewTwo = (ListView) view.findViewById(R.id.kc_pcr_list_two);
        mViewBlockOne = (LinearLayout) view.findViewById(R.id.kc_pcr_block_one);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mHeader.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReportActivity)getActivity()).popFragment();
            }
        });
        // Any exception while parsing is only logged and leaves report null, so the inflated
        // layout is shown with nothing filled in.
        JSONObject report = null;
        try {
            report = new JSONObject(mReportData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != report) {
            // All steps share one try block, so the first missing key or wrong type stops the
            // rest; for example, a missing "organizationQueryTotal" leaves both totals and both
            // lists unset.
            try {
                mOrganizationQueryTotalView.setText(String.valueOf(report.getJSONObject("queryRecords")
                        .getInt("organizationQueryTotal")));
                // This total is read with getString while the other uses getInt, so a numeric
                // value here is shown as its text form.
                mPersonalQueryTotalView.setText(String.valueOf(report.getJSONObject("queryRecords")
                        .getString("personalQueryTotal")));

                JSONArray listOrganizationQuery = report.getJSONObject("queryRecords")
                        .getJSONArray("listOrganizationQuery");
                ListViewOneAdapter adapterOne = new ListViewOneAdapter(listOrganizationQuery);
                mListViewOne.setAdapter(adapterOne);
                // With no organization queries, the first block's weight is set to 10 on its
                // existing params object, which changes the share of the parent's space it takes.
                if (listOrganizationQuery.length() == 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewBlockOne.getLayoutParams();
                    layoutParams.weight = 10f;
                }

                JSONArray listPersonalQuery = report.getJSONObject("queryRecords")
                        .getJSONArray("listPersonalQuery");
                ListViewTwoAdapter adapterTwo = new ListViewTwoAdapter(listPersonalQuery);
                mListViewTwo.setAdapter(adapterTwo);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Display-only adapter: getItem returns null and every id is 0, so rows carry no selectable
     * data.
     */
    public class ListViewOneAdapter extends BaseAdapter {
        JSONArray jsonArray;

        public ListViewOneAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false for every position makes all rows non-clickable.
            return false;
        }

        @Override
        public int getCount() {
            // The row count follows the array length, so an empty array shows no rows.
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflating with a null parent drops the layout params declared on the row
                // layout's root element.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kc_pcr_organization_item, null);
                holder = new ViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.kc_pcr_query_date);
                holder.operatorView = (TextView) convertView.findViewById(R.id.kc_pcr_query_operator);
                holder.reasonView = (TextView) convertView.findViewById(R.id.kc_pcr_query_reason);
                // The holder is stored as the view's tag so a recycled row reuses its found views
                // instead of searching again.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // If a field is missing, it shows as empty text and the other fields are still set.
            try {
                // If the element is not a JSON object, getJSONObject throws, and a recycled row
                // then keeps the text it showed before.
                holder.dateView.setText(jsonArray.getJSONObject(position).optString("queryDate"));
                holder.operatorView.setText(jsonArray.getJSONObject(position).optString("queryOperator"));
                holder.reasonView.setText(jsonArray.getJSONObject(position).optString("queryReason"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        private class ViewHolder {
            TextView dateView;
            TextView operatorView;
            TextView reasonView;
        }
    }

    /**
     * Same structure as ListViewOneAdapter, but it inflates the personal-query row layout while
     * using the same three view ids.
     */
    public class ListViewTwoAdapter extends BaseAdapter {
        JSONArray jsonArray;

        public ListViewTwoAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kc_pcr_personal_item, null);
                holder = new ViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.kc_pcr_query_date);
                holder.operatorView = (TextView) convertView.findViewById(R.id.kc_pcr_query_operator);
                holder.reasonView = (TextView) convertView.findViewById(R.id.kc_pcr_query_reason);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                holder.dateView.setText(jsonArray.getJSONObject(position).optString("queryDate"));
                holder.operatorView.setText(jsonArray.getJSONObject(position).optString("queryOperator"));
                holder.reasonView.setText(jsonArray.getJSONObject(position).optString("queryReason"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        private class ViewHolder {
            TextView dateView;
            TextView operatorView;
            TextView reasonView;
        }
    }
}
