/*
 * Collects one free-text answer; the requestCode extra selects the title, hint, keyboard and
 * checks. initData reads the code and title, and initView sets a digit keyboard for number and
 * phone codes. fillData prefills the current value, and confirm trims and validates the text
 * before calling onConfirmed. Subclasses override onConfirmed to act on the value; the base
 * version returns it as result and closes.
 */
package com.ixtetix.flashloanpre.mine.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.utils.CheckPhone;
import com.ixtetix.flashloanpre.utils.IdcardValidator;

/**
 * 填写一项资料：extra "requestCode" 决定是哪一项（标题、键盘和校验），"content" 是当前值。
 * 确定后以 "result" 返回填写的文字。
 */
public class InformationEdittextActivity extends BaseActivity {
    /**
     * A code with no entry gets the generic title "请填写".
     */
    private static final SparseArray<String> TITLES = new SparseArray<>();
    /**
     * These codes only switch the keyboard to digits; their input is not checked as a number on
     * confirm.
     */
    private static final int[] NUMBER_CODES = {4, 12, 13, 35, 44, 45, 540, 46, 47, 51, 52, 53, 102, 107, 111, 344, 345, 410, 541, 544};
    /**
     * Phone codes get a digit keyboard and a mobile-number check on confirm.
     */
    private static final int[] PHONE_CODES = {24, 40, 542};
    private static final int ID_CARD = 27;

    static {
        String[] titles = {"4:银行卡号", "8:单位名称", "12:月收入", "13:其他收入", "23:紧急联系人姓名", "24:紧急联系人电话",
                "26:姓名", "27:身份证号", "31:单位地址", "32:学校名称", "34:居住地址", "40:联系人电话",
                "43:联系人地址", "44:借款金额", "45:借款期限", "46:工作年限", "47:信用卡额度", "51:每月还款额", "52:还款期数",
                "53:借款金额", "540:借款金额", "35:其他贷款", "39:联系人姓名", "344:借款金额", "101:居住地址", "102:其他贷款", "107:信用卡额度", "111:工作年限", "345:借款期限（天）",
                "410:信用卡卡号", "541:借款期限", "542:手机号", "544:QQ号", "545:宿舍地址", "548:职位名称", "549:生活地址"};
        for (String t : titles) {
            String[] parts = t.split(":");
            TITLES.put(Integer.parseInt(parts[0]), parts[1]);
        }
    }

    protected int requestCode;
    protected String title;
    private EditText contentEdit;

    @Override
    public void initData() {
        super.initData();
        // Without the extra, the screen behaves as code 34.
        requestCode = getIntent().getIntExtra("requestCode", 34);
        title = TITLES.get(requestCode, "请填写");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_information_edittext;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText(title);
        contentEdit = (EditText) findViewById(R.id.et_content);
        contentEdit.setHint("请输入" + title);
        // TYPE_CLASS_NUMBER without the decimal flag accepts no decimal point.
        if (contains(NUMBER_CODES, requestCode) || contains(PHONE_CODES, requestCode)) {
            contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    @Override
    public void initListener() {
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button) findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the text is trimmed, input made only of spaces counts as empty.
                confirm(contentEdit.getText().toString().trim());
            }
        });
    }

    @Override
    public void fillData() {
        CharSequence content = getIntent().getCharSequenceExtra("content");
        // The index is requestCode - 50. Code 51 reads contentRepayAmount, 52 reads contentMonths
        // and 53 reads contentAmount. Slot 0 is never read.
        String[] planExtras = {null, "contentRepayAmount", "contentMonths", "contentAmount"};
        // The range check keeps the index between 1 and 3. When the matching extra is present, it
        // replaces content.
        if (requestCode >= 51 && requestCode <= 53 && getIntent().hasExtra(planExtras[requestCode - 50])) {
            // get returns any type, so a number extra such as 12 becomes the text "12".
            content = String.valueOf(getIntent().getExtras().get(planExtras[requestCode - 50]));
        }
        if (content != null) {
            contentEdit.setText(content);
            // Puts the cursor after the prefilled text.
            contentEdit.setSelection(contentEdit.length());
        }
    }

    private void confirm(String value) {
        if (TextUtils.isEmpty(value)) {
            showToast("请输入" + title);
        } else if (requestCode == ID_CARD && !new IdcardValidator().isValid(value)) {
            showToast("请输入正确的身份证号");
        } else if (contains(PHONE_CODES, requestCode) && !CheckPhone.isMobileNo(value)) {
            showToast("请输入正确的手机号");
        } else {
            onConfirmed(value);
        }
    }

    /** 返回填写的内容 */
    protected void onConfirmed(String value) {
        setResult(RESULT_OK, new Intent().putExtra("result", value));
        finish();
    }

    private static boolean contains(int[] codes, int code) {
        for (int c : codes) {
            if (c == code) {
                return true;
            }
        }
        return false;
    }
}
