/*
 * Shows one lending institution taken from cached loan-page JSON, and starts the matching
 * application form. fillData finds the institution by the intent id through findInstitution and
 * fills the header and condition list. When nothing matches, it disables the apply button. On
 * apply, a logged-out user (uid "0") goes to LoginActivity for a result, and onActivityResult
 * continues to apply once a uid exists. A logged-in user goes straight to apply, which picks the
 * form class and passes the institution's fields as extras.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.main.adapter.PartnerConditionAdapter;
import com.ixtetix.flashloanpre.main.bean.Institution;
import com.ixtetix.flashloanpre.main.bean.PartnerCondition;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 机构详情：extra "id" 是机构号，机构资料取自借款页缓存的列表（ShanDaiCachePre 的 "Institution"）。
 * 申请按钮按机构的 is_h5 / which_form 打开对应的申请表，未登录时先登录。
 */
public class PartnerDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to resume the apply flow after login.
     */
    private static final int REQUEST_LOGIN = 1;
    private int institutionId;
    private Institution institution;

    @Override
    public void initData() {
        super.initData();
        // Defaults to 0 when the extra is missing; since optInt gives 0 for a missing "id", that
        // can match an entry that has no id.
        institutionId = getIntent().getIntExtra("id", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_partner_details;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText("机构详情");
    }

    @Override
    public void initListener() {
        findViewById(R.id.title_back_iv).setOnClickListener(this);
        findViewById(R.id.btn_apply).setOnClickListener(this);
    }

    @Override
    public void fillData() {
        // An empty or malformed cache string makes findInstitution return null.
        institution = findInstitution(getSharedPreferences("ShanDaiCachePre", Context.MODE_PRIVATE)
                .getString("Institution", ""), institutionId);
        if (institution == null) {
            showToast("没有找到该机构");
            // Disabling apply keeps onClick and apply from reading fields of a null institution.
            findViewById(R.id.btn_apply).setEnabled(false);
            return;
        }
        // Name and logo are filled only when bank is present; otherwise those views keep their
        // layout defaults.
        if (institution.getBank() != null) {
            ((TextView) findViewById(R.id.tv_partner_name)).setText(institution.getBank().getName());
            ImageLoader.getInstance().displayImage(institution.getBank().getImg(), (ImageView) findViewById(R.id.iv_partner_logo));
        }
        ((TextView) findViewById(R.id.tv_partner_amount)).setText("额度：" + Math.round(institution.getLimit_min() * 10000.0F)
                + "-" + Math.round(institution.getLimit_max() * 10000.0F) + "元");
        ((TextView) findViewById(R.id.tv_partner_term)).setText("期限：" + institution.getTerm_quota());
        ((TextView) findViewById(R.id.tv_partner_rate)).setText("费用：" + institution.getRate_quota());
        ((TextView) findViewById(R.id.tv_partner_time)).setText("放款时间：" + institution.getGive_time());
        // Only non-empty texts become rows, in the order they are added below.
        List<PartnerCondition> conditions = new ArrayList<>();
        addCondition(conditions, "申请条件", institution.getApply());
        addCondition(conditions, "所需材料", institution.getStuff());
        addCondition(conditions, "认证项目", institution.getAuthentication());
        addCondition(conditions, "审核说明", institution.getExamine());
        addCondition(conditions, "还款方式", institution.getRepayment());
        ((ListView) findViewById(R.id.lv_conditions)).setAdapter(new PartnerConditionAdapter(this, conditions));
    }

    private static void addCondition(List<PartnerCondition> conditions, String title, String content) {
        if (!TextUtils.isEmpty(content)) {
            conditions.add(new PartnerCondition(title, content));
        }
    }

    /** 在缓存的借款页数据里按 id 找机构（匹配、推荐、其他三个列表） */
    static Institution findInstitution(String cached, int id) {
        // The search covers data.marry, then recommend, then rest, and returns the first element
        // whose id matches, converted by Gson into an Institution. A missing data object or list
        // is skipped, and no match or any parse error returns null. If id 7 appears in both
        // recommend and rest, the recommend entry is returned.
        try {
            JSONObject data = new JSONObject(cached).optJSONObject("data");
            for (String list : new String[]{"marry", "recommend", "rest"}) {
                JSONArray array = data == null ? null : data.optJSONArray(list);
                // Checking array != null in the loop condition skips an absent list without a
                // separate branch.
                for (int i = 0; array != null && i < array.length(); i++) {
                    if (array.getJSONObject(i).optInt("id") == id) {
                        return new Gson().fromJson(array.getJSONObject(i).toString(), Institution.class);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back_iv) {
            finish();
        } else if (v.getId() == R.id.btn_apply) {
            // uid "0" means logged out. The institution's id, is_h5, which_form and make_order are
            // forwarded to LoginActivity.
            if (NetConstantParams.getUid(this).equals("0")) {
                Intent login = new Intent(this, LoginActivity.class);
                login.putExtra("xd_id", institution.getId());
                login.putExtra("is_h5", institution.getIs_h5());
                login.putExtra("which_form", institution.getWhich_form());
                login.putExtra("make_order", institution.getMake_order());
                startActivityForResult(login, REQUEST_LOGIN);
            } else {
                apply();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies only when login returned RESULT_OK and a uid is now stored; a cancelled login
        // does nothing.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && !NetConstantParams.getUid(this).equals("0")) {
            apply();
        }
    }

    /**
     * is_h5 为 1 是合作方网页；否则按 which_form：3 给你花，4 积木盒子，5 量化派，6 拉卡拉，7、9 按天计期限的手机贷（订单详情按天显示），其余标准四步申请。
     */
    private void apply() {
        // Relies on institution being non-null, which the disabled apply button ensures.
        Class<?> form;
        if (institution.getIs_h5() == 1) {
            form = H5ApplyActivity.class;
        } else {
            // is_h5 equal to 1 ignores which_form completely. Otherwise which_form 9 opens
            // BaseInforShouJiDaiActivity, and an unlisted value such as 2 opens BaseInforActivity.
            switch (institution.getWhich_form()) {
                case 7:
                case 9:
                    form = BaseInforShouJiDaiActivity.class;
                    break;
                case 3:
                    form = GeiNiHuaActivity.class;
                    break;
                case 4:
                    form = JimuheziActivity.class;
                    break;
                case 5:
                    form = LiangHuaPaiActivity.class;
                    break;
                case 6:
                    form = LakalaActivity.class;
                    break;
                default:
                    form = BaseInforActivity.class;
                    break;
            }
        }
        Intent intent = new Intent(this, form);
        intent.putExtra("uid", NetConstantParams.getUid(this));
        intent.putExtra("xd_id", institution.getId());
        intent.putExtra("id", 0);
        // The title prefers the bank name and falls back to the institution name, and a null jump
        // url is sent as an empty string.
        intent.putExtra("title", institution.getBank() == null ? institution.getName() : institution.getBank().getName());
        intent.putExtra("url", institution.getActivity_jump_url() == null ? "" : institution.getActivity_jump_url());
        intent.putExtra("make_order", institution.getMake_order());
        intent.putExtra("is_h5", institution.getIs_h5());
        intent.putExtra("which_form", institution.getWhich_form());
        startActivity(intent);
    }
}
