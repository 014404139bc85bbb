/*
 * Shows the signed-in user's profile. It fetches the profile from the "/user/info" endpoint and
 * parses the JSON reply into an inner UserInfo holder, then fills the text views from it. The same
 * screen also starts a location check through the shared GFDAgent location client and reports the
 * outcome in onMLocation. That callback only reaches this screen while GFDAgent.onMLocation points
 * at it, which is set in onResume and cleared in onStop. Taps on the email or Ds rows open a
 * shared ListActivity when the user has more than one entry. An OK result for request code 109
 * hides the upload row.
 */
package com.zalvotro.gongfudai.user;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsanex.gfd.tools.DialogHelper;
import com.galsanex.gfd.tools.PreferenceUtils;
import com.galsanex.gfd.tools.StringUtils;
import com.galsanex.gfd.tools.ToastUtils;
import com.galsanex.gfd.tools.ViewUtils;
import com.galsanex.gfd_sdk.R;
import com.galsanex.sdk.DsApi;
import com.galsanex.sdk.GFDAgent;
import com.galsanex.sdk.IOnMLocation;
import com.galsanex.sdk.MDTDTools;
import com.galsanex.sdk.activity.ListActivity;
import com.galsanex.sdk.activity.base.BaseActivity;
import com.galsanex.sdk.model.KeyValueModel;
import com.galsanex.sdk.net.CustomStringRequest;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements IOnMLocation {
    CheckBox dsCheckBox;
    TextView dsAccountView;
    CheckBox emailCheckBox;
    TextView emailView;
    TextView idNumberView;
    TextView contactView;
    LinearLayout uploadPicLayout;
    TextView nameView;
    TextView phoneView;
    TextView titleView;
    /**
     * Stays null until the first successful parse in onSuccess. The list openers return early
     * while it is null, so taps before the reply arrives do nothing.
     */
    UserInfo userInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infocomp_user_info);
        initViews();
        bindClickListeners();
    }

    /**
     * Each listener keeps a reference to this activity and calls back into one of its public
     * methods. The upload-picture row therefore triggers a location request rather than an upload.
     */
    private void bindClickListeners() {
        findViewById(R.id.ibtn_back).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.llyt_uploadpic).setOnClickListener(new LocationClickListener(this));
        findViewById(R.id.llyt_ds).setOnClickListener(new DsListClickListener(this));
        findViewById(R.id.llyt_yx).setOnClickListener(new EmailListClickListener(this));
    }

    /**
     * All views must be looked up before requestUserInfo runs, because the reply handler writes
     * into these fields and would fail on null views.
     */
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        dsAccountView = (TextView) findViewById(R.id.tv_user_dszh);
        emailView = (TextView) findViewById(R.id.tv_user_email);
        idNumberView = (TextView) findViewById(R.id.tv_user_idcard);
        contactView = (TextView) findViewById(R.id.tv_user_jjlxr);
        nameView = (TextView) findViewById(R.id.tv_user_name);
        phoneView = (TextView) findViewById(R.id.tv_user_phone);
        emailCheckBox = (CheckBox) findViewById(R.id.chckbx_yx);
        dsCheckBox = (CheckBox) findViewById(R.id.chckbx_ds);
        uploadPicLayout = (LinearLayout) findViewById(R.id.llyt_uploadpic);
        titleView.setText(R.string.infocomp_user_info);
        requestUserInfo();
    }

    public void startLocation() {
        requestLocation();
    }

    /**
     * check point where the phone is
     */
    private void requestLocation() {
        PreferenceUtils.setPrefString(GFDAgent.getInstance().getAppContext(), "location_extra", "WithCard2");
        showLoading(getString(R.string.infocomp_loacatioin_dialog_message), true, false, false);
        GFDAgent.mLocationClient.requestLocation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code with RESULT_OK counts as a successful upload. Other results fall
        // through to the base class with no visible change.
        if (resultCode == RESULT_OK && requestCode == 109) {
            ViewUtils.setGone(uploadPicLayout, true);
            DialogHelper.alert(this, getString(R.string.infocomp_user_setting_uploadpic_success), null).show();
        }
    }

    /**
     * Opens a list only when there are two or more addresses, because a single address is already
     * shown inline by showUserInfo. For example, ["a@x", "b@x"] becomes two KeyValueModel items
     * with those keys, passed as "extras_list" under the email title.
     */
    public void openEmailList() {
        if (userInfo == null) return;
        if (userInfo.getEmails() == null || userInfo.getEmails().length <= 1) return;
        ArrayList<KeyValueModel> list = new ArrayList<KeyValueModel>();
        for (String s : userInfo.getEmails()) {
            KeyValueModel model = new KeyValueModel();
            model.setKey(s);
            list.add(model);
        }
        Intent intent = new Intent(this, ListActivity.class);
        intent.putExtra("extras_title", getString(R.string.infocomp_user_info_pass_email));
        intent.putParcelableArrayListExtra("extras_list", list);
        startActivity(intent);
    }

    /**
     * Mirrors openEmailList for the ecommerce entries. It does nothing for null, empty or
     * single-entry arrays, and otherwise sends each entry as the key of a KeyValueModel to
     * ListActivity.
     */
    public void openDsList() {
        if (userInfo == null) return;
        if (userInfo.getEcommerce() == null || userInfo.getEcommerce().length <= 1) return;
        ArrayList<KeyValueModel> list = new ArrayList<KeyValueModel>();
        for (String s : userInfo.getEcommerce()) {
            KeyValueModel model = new KeyValueModel();
            model.setKey(s);
            list.add(model);
        }
        Intent intent = new Intent(this, ListActivity.class);
        intent.putExtra("extras_title", getString(R.string.infocomp_user_info_pass_ds));
        intent.putParcelableArrayListExtra("extras_list", list);
        startActivity(intent);

    }


    /**
     * The loading dialog is always dismissed first. A blank retType is ignored entirely. A failure
     * shows an alert for any non-blank type, while a success only logs event "18" when the type
     * matches the marker set in requestLocation.
     */
    @Override
    public void onMLocation(boolean isSuccess, String retType) {
        dismiss();//隐藏进度框
        if (StringUtils.isNotTrimBlank(retType)) {
            if (!isSuccess) {
                DialogHelper.alert(this, getString(R.string.infocomp_location_failed2), null).show();
            } else if ("WithCard2".equals(retType)) {
                MDTDTools.onEvent("18");
            }
        }
    }


    /**
     * The endpoint path is formatted into DsApi.apiUrlFormat and then gets the common query
     * parameters appended. onSuccess parses the user info body.
     */
    private void requestUserInfo() {
        executeRequest(new CustomStringRequest(0, DsApi.appendCommonParams(String.format(DsApi.apiUrlFormat, "/user/info")), getRespListener()));
    }

    /**
     * Does nothing while userInfo is null. After onSuccess every array is non-null, possibly
     * empty, and an empty array leaves its view untouched.
     */
    private void showUserInfo() {
        if (userInfo != null) {
            nameView.setText(userInfo.getName());
            phoneView.setText(userInfo.getMobile());
            idNumberView.setText(userInfo.getIdNumber());
            if (userInfo.getEmails() != null && userInfo.getEmails().length > 0) {

                // With exactly one email the text view shows it. With more than one, the checkbox
                // is passed to ViewUtils.setGone with false instead, and the full list is reached
                // through openEmailList.
                if (userInfo.getEmails().length == 1) {
                    emailView.setText(userInfo.getEmails()[0]);
                } else {
                    ViewUtils.setGone(emailCheckBox, false);
                }
            }
            if (userInfo.getEcommerce() != null && userInfo.getEcommerce().length > 0) {
                if (userInfo.getEcommerce().length == 1) {
                    dsAccountView.setText(userInfo.getEcommerce()[0]);
                } else {
                    ViewUtils.setGone(dsCheckBox, false);
                }
            }
            // Joins the ice entries with commas and no spaces, so ["A", "B"] becomes "A,B". The
            // dot flag keeps a comma from preceding the first item. The result is appended to any
            // text the view already holds.
            if (userInfo.getIce() != null && userInfo.getIce().length > 0) {
                boolean dot = false;
                StringBuilder sb = new StringBuilder();
                for (String s : userInfo.getIce()) {
                    if (dot) {
                        sb.append(",");
                    }
                    sb.append(s);
                    dot = true;

                }
                contactView.append(sb.toString());
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen as the global location callback so onMLocation can dismiss the
        // dialog opened by requestLocation.
        GFDAgent.onMLocation = this;

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the global callback, so a location result arriving after this point is not
        // delivered here.
        GFDAgent.onMLocation = null;
    }

    /**
     * Builds a fresh UserInfo from the reply and replaces any earlier one, then refreshes the
     * views. Any exception, such as a body that is not valid JSON, only shows a data-error toast
     * and leaves the previous userInfo in place.
     */
    @Override
    public void onSuccess(String response, String action) {
        super.onSuccess(response, action);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt returns 0 for a missing or non-numeric field, so the upload row is only
            // passed to setGone with false when the server sends a non-zero value.
            int needsReUpload = jsonObject.optInt("needsReUpload");
            boolean showPicLayout = needsReUpload != 0;

            if (showPicLayout) {
                ViewUtils.setGone(uploadPicLayout, false);
            }
            userInfo = new UserInfo();
            userInfo.setIdNumber(jsonObject.optString("idNumber"));
            // A name that is blank or null after trimming is stored as an empty string. The other
            // scalar fields keep whatever optString returns.
            userInfo.setName(StringUtils.isTrimBlankNull(jsonObject.optString("name")) ? "" : jsonObject.optString("name"));
            userInfo.setMobile(jsonObject.optString("mobile"));
            // Each array field follows the same pattern. A missing or non-array key becomes an
            // empty JSONArray, so the resulting String[] has length 0 and is never null. optString
            // turns each element into text.
            JSONArray jsonArray = jsonObject.optJSONArray("ecommerce");
            if (jsonArray == null) jsonArray = new JSONArray();
            String[] arrays = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                arrays[i] = jsonArray.optString(i);
            }
            userInfo.setEcommerce(arrays);
            jsonArray = jsonObject.optJSONArray("ice");
            if (jsonArray == null) jsonArray = new JSONArray();
            arrays = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                arrays[i] = jsonArray.optString(i);
            }
            userInfo.setIce(arrays);
            jsonArray = jsonObject.optJSONArray("email");
            if (jsonArray == null) jsonArray = new JSONArray();
            arrays = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                arrays[i] = jsonArray.optString(i);
            }
            userInfo.setEmails(arrays);
            jsonArray = jsonObject.optJSONArray("operator");
            if (jsonArray == null) jsonArray = new JSONArray();
            arrays = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                arrays[i] = jsonArray.optString(i);
            }
            userInfo.setOperators(arrays);
            showUserInfo();
        } catch (Exception e) {
            ToastUtils.showShort(GFDAgent.getInstance().getAppContext(), R.string.infocomp_data_error);
        }
    }

    /**
     * Plain holder for one parsed profile. Its setters store the given arrays themselves, not
     * copies.
     */
    class UserInfo {
        private String name;
        private String idNumber;
        private String mobile;
        private String[] emails;
        private String[] operators;
        private String[] ecommerce;
        private String[] ice;

        public String[] getEcommerce() {
            return ecommerce;
        }

        public void setEcommerce(String[] ecommerce) {
            this.ecommerce = ecommerce;
        }

        public String[] getEmails() {
            return emails;
        }

        public void setEmails(String[] emails) {
            this.emails = emails;
        }

        public String[] getIce() {
            return ice;
        }

        public void setIce(String[] ice) {
            this.ice = ice;
        }

        public String getIdNumber() {
            return idNumber;
        }

        public void setIdNumber(String idNumber) {
            this.idNumber = idNumber;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOperators(String[] operators) {
            this.operators = operators;
        }

        /**
         * Joins all seven fields with commas, and prints the arrays in Arrays.toString form, for
         * example "[a, b]". It includes the operators, which have no getter.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(name).append(",")
                    .append(idNumber).append(",")
                    .append(mobile).append(",")
                    .append(Arrays.toString(emails)).append(",")
                    .append(Arrays.toString(operators)).append(",")
                    .append(Arrays.toString(ecommerce)).append(",")
                    .append(Arrays.toString(ice));
            return builder.toString();

        }

    }
}
