/*
 * Saves a choice from the single-select list as a profile field. The request code picks the server
 * field name from FIELDS, and the option's integer key is sent through
 * ChangeEdittextActivity.saveField. The whole Option comes back as result only after the server
 * accepts it.
 */
package com.ixtetix.flashloanpre.mine.activity;

import android.content.Intent;
import android.util.SparseArray;

import com.ixtetix.flashloanpre.mine.bean.Option;

/**
 * "我的资料"里修改一项选择类资料：先保存选中的 key 到服务器，成功后以 "result" 返回 Option。
 */
public class ChangeSingleSelectedActivity extends InformationSingleSelectedActivity {
    private static final SparseArray<String> FIELDS = new SparseArray<>();

    static {
        String[] fields = {"6:type", "7:company_type", "11:profession", "14:car_type", "15:house_type", "16:house_loan",
                "17:credit_card", "18:has_loan", "19:usage", "20:register_type", "21:marriage", "22:child_status",
                "25:sos_nexus", "28:education", "29:sex", "109:industry", "110:grade"};
        for (String f : fields) {
            String[] parts = f.split(":");
            FIELDS.put(Integer.parseInt(parts[0]), parts[1]);
        }
    }

    @Override
    protected void onSelected(Option option) {
        // A request code missing from FIELDS gives a null field. saveField then returns the option
        // without sending any request.
        ChangeEdittextActivity.saveField(this, FIELDS.get(requestCode), option.getKey(), new Intent().putExtra("result", option));
    }
}
