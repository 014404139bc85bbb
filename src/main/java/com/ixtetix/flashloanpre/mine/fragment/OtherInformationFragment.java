/*
 * Shows and edits a borrower's loan usage, account type, marital status, children status,
 * emergency contact name, contact phone and relationship. On view creation it picks a
 * SharedPreferences file by package name, binds each row and its value text, then restores earlier
 * answers by parsing the stored "User" JSON and matching each stored integer key against the
 * option lists held statically in MyDataActivity. Tapping a row starts
 * ChangeSingleSelectedActivity or ChangeEdittextActivity for a result under request codes 19 to
 * 25. onActivityResult maps the code back to its field and updates both the Option and the text.
 * The save button logs an analytics event and closes the host activity.
 */
package com.ixtetix.flashloanpre.mine.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.main.activity.MyDataActivity;
import com.ixtetix.flashloanpre.mine.activity.ChangeEdittextActivity;
import com.ixtetix.flashloanpre.mine.activity.ChangeSingleSelectedActivity;
import com.ixtetix.flashloanpre.mine.bean.Option;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Description	:借款信息
 */
public class OtherInformationFragment extends Fragment implements View.OnClickListener {

    /**
     * Each row layout is the tap target and each matching TextView below shows that row's current
     * value; both are bound in initViews.
     */
    private RelativeLayout loanUsageLayout, accountTypeLayout, maritalStatusLayout, withoutChildrenLayout, emergencyContactNameLayout, contactPhoneLayout, withYouRelationshipLayout;//借款用途、账号类型、婚姻状况、有无子女、紧急联系人姓名、手机号、与我关系
    private TextView loanUsageText, accountTypeText, maritalStatusText, withoutChildrenText, emergencyContactNameText, contactPhoneText, withYouRelationshipText;
    private Button saveButton;
    /**
     * Current selections, set either by loadSavedOptions from stored data or by onActivityResult
     * from a picker; each stays null until one of those assigns it.
     */
    public Option loanUsageOption, accountTypeOption, maritalStatusOption, relationshipOption;

    private String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/flashloan";
    private String TAG = "OtherInformationFragment";
    private Gson gson = new Gson();
    private String tempPhotoFileName = "temp_photo.jpg";
    private int selectedIndex = -1;
    private Option childStatusOption;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private Context context;
    private String netParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // preferences must be assigned before loadSavedOptions, which reads the "User" entry from
        // it. Each package id uses its own preferences file, and an unlisted package falls back to
        // the same file as com.ixtetix.flashloan.
        View v = inflater.inflate(R.layout.fourth_page_view, container, false);
        // The host activity is kept as context because onClick later builds its intents and the
        // analytics call from it, so it must be set before any click can arrive.
        context = getActivity();
        switch (context.getPackageName()) {
            case "com.ixtetix.flashloan":
                preferences = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;

            case "com.ixtetix.flashloanpre":
                preferences = context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);

                break;

            case "com.ixtetix.flashloanhdk":
                preferences = context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                break;

            case "com.ixtetix.flashloanljq":
                preferences = context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                break;
            default:
                preferences = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
        }
        preferencesEditor = preferences.edit();
        initViews(v);
        // Must run after initViews, because it writes restored values straight into the TextViews
        // found there.
        loadSavedOptions();
        return v;
    }

    /**
     * Finds every row and value view in the inflated layout and makes this fragment the click
     * listener for the rows and the save button, so onClick can dispatch on the view id.
     */
    private void initViews(View v) {
        loanUsageLayout = (RelativeLayout) v.findViewById(R.id.loan_usage_rl);
        accountTypeLayout = (RelativeLayout) v.findViewById(R.id.account_type_rl);
        maritalStatusLayout = (RelativeLayout) v.findViewById(R.id.marital_status_rl);
        withoutChildrenLayout = (RelativeLayout) v.findViewById(R.id.without_children_rl);
        emergencyContactNameLayout = (RelativeLayout) v.findViewById(R.id.emergency_contact_person_name_rl);
        contactPhoneLayout = (RelativeLayout) v.findViewById(R.id.contact_phone_rl);
        withYouRelationshipLayout = (RelativeLayout) v.findViewById(R.id.with_you_relationship_rl);

        loanUsageText = (TextView) v.findViewById(R.id.loan_usage_tv);
        accountTypeText = (TextView) v.findViewById(R.id.account_type_tv);
        maritalStatusText = (TextView) v.findViewById(R.id.marital_status_tv);
        withoutChildrenText = (TextView) v.findViewById(R.id.without_children_tv);
        emergencyContactNameText = (TextView) v.findViewById(R.id.emergency_contact_person_name_tv);
        contactPhoneText = (TextView) v.findViewById(R.id.contact_phone_tv);
        withYouRelationshipText = (TextView) v.findViewById(R.id.with_you_relationship_tv);

        saveButton = (Button) v.findViewById(R.id.save_and_submit_btn);

        loanUsageLayout.setOnClickListener(this);
        accountTypeLayout.setOnClickListener(this);
        maritalStatusLayout.setOnClickListener(this);
        withoutChildrenLayout.setOnClickListener(this);

        contactPhoneLayout.setOnClickListener(this);
        withYouRelationshipLayout.setOnClickListener(this);
        emergencyContactNameLayout.setOnClickListener(this);
        contactPhoneLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);

    }

    /**
     * 加载选项
     */
    public void loadSavedOptions() {
        // An empty default means nothing was saved; the method then leaves every text as the
        // layout defines it.
        String userString = preferences.getString("User", "");
        if (!userString.equals("")) {
            // One try covers every field, so a failure while restoring one field skips all the
            // fields after it, while those already set keep their values.
            try {
                JSONObject jsonObject = new JSONObject(userString);
                // The fields are read from a nested "nameValuePairs" object; if that key is
                // missing, optJSONObject returns null, the toString call below throws, and the
                // catch leaves every field unrestored.
                JSONObject userObject = jsonObject.optJSONObject("nameValuePairs");
                Log.e("user=", userObject.toString());

                // optInt returns 0 when the key is missing or not numeric, so an absent usage
                // still matches an option whose key is 0, if the list holds one.
                int id = userObject.optInt("usage");
                Log.e("贷款用途=", id + "");
                // If MyDataActivity.usageOptions is null, size() throws and restoring stops here
                // through the catch below.
                List<Option> options1 = (List<Option>) MyDataActivity.usageOptions;
                // The scan has no break, so if two options share the stored key the later one is
                // the one kept and shown.
                for (int i = 0; i < options1.size(); i++) {
                    if (id == options1.get(i).getKey()) {
                        loanUsageOption = options1.get(i);
                        loanUsageText.setText(loanUsageOption.getName());
                        Log.e("贷款用途=", loanUsageOption.getName());
                    }
                }
                int register_type = userObject.optInt("register_type");
                List<Option> options2 = (List<Option>) MyDataActivity.registerTypeOptions;
                for (int i = 0; i < options2.size(); i++) {
                    if (register_type == options2.get(i).getKey()) {
                        accountTypeOption = options2.get(i);
                        accountTypeText.setText(accountTypeOption.getName());
                    }
                }
                int maritalStatus = userObject.optInt("marriage");
                List<Option> options3 = (List<Option>) MyDataActivity.marriageOptions;
                for (int i = 0; i < options3.size(); i++) {
                    if (maritalStatus == options3.get(i).getKey()) {
                        maritalStatusOption = options3.get(i);
                        maritalStatusText.setText(maritalStatusOption.getName());
                    }
                }


                // Children status is restored into childStatusOption, the private counterpart of
                // the public selection fields.
                int childStatus = userObject.optInt("child_status");
                Log.e(" 子女状况=", childStatus + "");
                List<Option> options4 = (List<Option>) MyDataActivity.hasChildOptions;
                for (int i = 0; i < options4.size(); i++) {
                    if (childStatus == options4.get(i).getKey()) {
                        childStatusOption = options4.get(i);
                        withoutChildrenText.setText(childStatusOption.getName());
                        Log.e(" 子女状况=", childStatusOption.getName());
                    }
                }


                // optString returns an empty string for a missing key, so an absent contact name
                // or phone clears the text rather than keeping the layout default.
                emergencyContactNameText.setText(userObject.optString("sos_name"));
                contactPhoneText.setText(userObject.optString("sos_phone"));

                // The relationship is matched by key against MyDataActivity.sosNexusOptions, the
                // same list offered when that row is tapped.
                int sosNexus = userObject.optInt("sos_nexus");
                List<Option> options5 = (List<Option>) MyDataActivity.sosNexusOptions;
                for (int i = 0; i < options5.size(); i++) {
                    if (sosNexus == options5.get(i).getKey()) {
                        relationshipOption = options5.get(i);
                        withYouRelationshipText.setText(relationshipOption.getName());
                    }
                }
            } catch (Exception e) {
                // Parse and lookup failures are only printed; the screen keeps whatever was
                // restored before the failure.
                e.printStackTrace();
            }
        }


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        netParams = NetConstantParams.getUid(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled picker returns here without changing any field.
        if (-1 == resultCode) {
            Log.i("返回数据", "");
            // The codes match those sent from onClick: 19 usage, 20 account type, 21 marital
            // status, 22 children, 23 contact name, 24 contact phone, 25 relationship.
            switch (requestCode) {
                case 19:// 贷款用途

                    // Single-select pickers return the chosen Option as a Serializable extra under
                    // "result"; the cast fails if another type is stored there.
                    loanUsageOption = (Option) data.getSerializableExtra("result");
                    loanUsageText.setText(loanUsageOption.getName());
                    break;

                case 20:// 主账号类型
                    accountTypeOption = (Option) data.getSerializableExtra("result");
                    accountTypeText.setText(accountTypeOption.getName());
                    break;
                case 21:// 婚姻状况
                    maritalStatusOption = (Option) data.getSerializableExtra("result");
                    maritalStatusText.setText(maritalStatusOption.getName());
                    break;
                case 22:// 有无子女
                    childStatusOption = (Option) data.getSerializableExtra("result");
                    withoutChildrenText.setText(childStatusOption.getName());
                    break;
                case 23:// 紧急联系人姓名
                    // Text editors return a String under the same "result" key, read from the
                    // extras bundle rather than as a Serializable.
                    String name1 = data.getExtras().getString("result");
                    emergencyContactNameText.setText(name1);
                    break;
                case 24:// 紧急联系人电话
                    String phone1 = data.getExtras().getString("result");
                    contactPhoneText.setText(phone1);

                    break;

                case 25:// 紧急联系人与我关系
                    relationshipOption = (Option) data.getSerializableExtra("result");
                    withYouRelationshipText.setText(relationshipOption.getName());
                    break;


                // Any other request code is ignored.
                default:
                    break;
            }
        }

    }


    /**
     * Starting pickers through the fragment's own startActivityForResult routes their results back
     * to this fragment's onActivityResult rather than only to the activity.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        // Every picker gets the row's current text as "content" and the same code both as the
        // "requestCode" extra and as the request code of the call.
        switch (v.getId()) {
            /**
             * 贷款用途
             */
            case R.id.loan_usage_rl:
                intent = new Intent(context, ChangeSingleSelectedActivity.class);
                intent.putExtra("content", loanUsageText.getText());
                // putExtra needs a Serializable here, so the option list's runtime type must
                // implement Serializable or this cast throws ClassCastException.
                intent.putExtra("options", (Serializable) MyDataActivity.usageOptions);
                intent.putExtra("requestCode", 19);
                startActivityForResult(intent, 19);
                break;

            /**
             * 婚姻状况
             */
            case R.id.marital_status_rl:
                intent = new Intent(context, ChangeSingleSelectedActivity.class);
                intent.putExtra("content", maritalStatusText.getText());
                intent.putExtra("options", (Serializable) MyDataActivity.marriageOptions);
                intent.putExtra("requestCode", 21);
                startActivityForResult(intent, 21);
                break;
            /**
             * 有无子女
             */
            case R.id.without_children_rl:
                intent = new Intent(context, ChangeSingleSelectedActivity.class);
                intent.putExtra("content", withoutChildrenText.getText());
                intent.putExtra("options", (Serializable) MyDataActivity.hasChildOptions);
                intent.putExtra("requestCode", 22);
                startActivityForResult(intent, 22);
                break;
            /**
             * 紧急联系人姓名
             */
            case R.id.emergency_contact_person_name_rl:
                // Free-text fields open ChangeEdittextActivity and pass no option list, only the
                // current text.
                intent = new Intent(context, ChangeEdittextActivity.class);
                intent.putExtra("content", emergencyContactNameText.getText());
                intent.putExtra("requestCode", 23);
                startActivityForResult(intent, 23);
                break;

            /**
             * 紧急联系人电话
             */
            case R.id.contact_phone_rl:
                intent = new Intent(context, ChangeEdittextActivity.class);
                intent.putExtra("content", contactPhoneText.getText());
                intent.putExtra("requestCode", 24);
                startActivityForResult(intent, 24);
                break;

            /**
             * 与我关系
             */
            case R.id.with_you_relationship_rl:
                intent = new Intent(context, ChangeSingleSelectedActivity.class);
                intent.putExtra("content", withYouRelationshipText.getText());
                intent.putExtra("options", (Serializable) MyDataActivity.sosNexusOptions);
                intent.putExtra("requestCode", 25);
                startActivityForResult(intent, 25);
                break;
            /**
             * 主账号类型
             */
            case R.id.account_type_rl:
                intent = new Intent(context, ChangeSingleSelectedActivity.class);
                intent.putExtra("content", accountTypeText.getText());
                intent.putExtra("options", (Serializable) MyDataActivity.registerTypeOptions);
                intent.putExtra("requestCode", 20);
                startActivityForResult(intent, 20);
                break;

            /**
             * 保存并提交
             */
            case R.id.save_and_submit_btn:
                // The selections are not written to preferences here. This step calls
                // MobclickAgent.onEvent with "10003", then finishes the host activity.
                MobclickAgent.onEvent(context, "10003");
                // Finishing the host activity closes this screen together with any other fragment
                // it holds.
                getActivity().finish();
                break;
            default:
                break;
        }
    }

}
