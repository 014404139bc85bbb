/*
 * Holds the state of a credit report query in a lazily created singleton and opens the query or
 * report screens. The getPersonalCreditReport overloads and showPersonalCreditReport store the
 * context and listener, then start an activity in a new task. Those screens can read the id
 * number, effect day, custom color and listener back through getInstance(). Setters normalize
 * their input: effect days below 1 become -1, and colors are checked with Color.parseColor.
 */
package info.ralrovan.personalcreditreportengine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import info.ralrovan.personalcreditreportengine.ui.MainActivity;
import info.ralrovan.personalcreditreportengine.ui.ReportActivity;

import java.util.regex.Pattern;

/**
 * 征信查询SDK
 */
public class PersonalCreditReportEngine {

    /**
     * Created on the first getInstance call and kept afterwards, so values set on it persist
     * between queries.
     */
    private static PersonalCreditReportEngine instance;
    private String mIdNumber = "";
    private String mCustomColor = "";
    private int mEffectDay = -1;
    private Context mContext;
    private PersonalCreditReportListener mListener;

    public static PersonalCreditReportEngine getInstance() {
        if (instance == null) {
            instance = new PersonalCreditReportEngine();
        }
        return instance;
    }

    /**
     * 查询征信报告(默认使用蓝色主题颜色)
     *
     * @param context             application context
     * @param idNumber            身份证号码可为空， 当为空时由用户自己录入身份证信息
     * @param personalCreditReportListener 回调接口
     */
    public void getPersonalCreditReport(Context context, String idNumber, int effectDay, PersonalCreditReportListener personalCreditReportListener) {

        // Delegates with the BLUE color type.
        getPersonalCreditReport(context, idNumber, effectDay, ViewColorType.BLUE, personalCreditReportListener);
    }

    /**
     * 查询征信报告
     *
     * @param context             application context
     * @param idNumber            身份证号码可为空， 当为空时由用户自己录入身份证信息
     * @param colorType           颜色主题 目前只支持蓝色主题颜色BLUE ，如需修改其他颜色在后面使用 ：{@link #setCustomColor}
     * @param personalCreditReportListener 回调接口
     */
    public void getPersonalCreditReport(Context context, String idNumber, int effectDay, ViewColorType colorType, PersonalCreditReportListener personalCreditReportListener) {
        if (context == null) {
            Log.e("PersonalCreditReport", "please set the Context");
        }
        mContext = context;
        mListener = personalCreditReportListener;
        switch (colorType) {
            case BLUE: {

            }
            break;
            default: {

            }
        }


        if (!TextUtils.isEmpty(idNumber)) {
            // Accepts 15 characters (14 digits plus one letter or digit) or 18 characters (17
            // digits plus one); a mismatch is only logged and the number is still stored.
            if (!Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])").matcher(idNumber).matches()) {
                Log.e("PersonalCreditReport", "id number is not correct");
            }
            mIdNumber = idNumber;
        } else {
            mIdNumber = "";
        }
        // A zero or negative day count is stored as -1: 0 becomes -1, while 7 stays 7.
        if (effectDay < 1) {
            effectDay = -1;
        }
        mEffectDay = effectDay;

        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets the activity start from a non-activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * 显示征信报告
     *
     * @param context      application context
     * @param report       报告内容
     * @param personalCreditReportListener 回调接口
     */
    public void showPersonalCreditReport(Context context, String report, PersonalCreditReportListener personalCreditReportListener) {
        if (context != null) {
            mContext = context;
            mListener = personalCreditReportListener;
            mIdNumber = "123";
            Intent intent = new Intent(context, ReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The report text and onlyShowReport set to true are passed to ReportActivity as
            // extras.
            intent.putExtra("display_report", report);
            intent.putExtra("onlyShowReport", true);
            context.startActivity(intent);
        }
    }

    /**
     * 深度自定义颜色
     * 如果想自定义颜色， 请使用customColor 传参，否则默认使用蓝色主题颜色
     *
     * @param color 可转换为Color的颜色字符串，如 #ffffff，
     */
    public void setCustomColor(String color) {
        // Null or empty clears the custom color. Otherwise the string must parse with
        // Color.parseColor, and any parse failure becomes an IllegalArgumentException, leaving the
        // previous color unchanged.
        if (TextUtils.isEmpty(color)) {
            mCustomColor = "";
        } else {
            try {
                Color.parseColor(color);
                mCustomColor = new String(color);
            } catch (Exception e) {
                throw new IllegalArgumentException("请设置正确的颜色参数，可转换为Color，如#ffffff，");
            }
        }
    }

    public String getCustomColor() {
        return mCustomColor;
    }

    /***
     * 查询征信报告  身份证号设置
     * @param idNumber 要设置的身份证号码
     */
    public void setIdNumber(String idNumber) {
        // A null idNumber throws NullPointerException here, whereas getPersonalCreditReport maps
        // empty input to an empty string.
        mIdNumber = new String(idNumber);
    }


    /***
     * 查询征信报告  身份证号获取
     * @return 设置的身份证号码
     */
    public String getIdNumber() {
        return mIdNumber;
    }

    /***
     * 查询征信报告生效天数
     * @param EffectDay 设置的生效天数
     */
    public void setEffectDay(int EffectDay) {
        // Same normalization as in getPersonalCreditReport: anything below 1 becomes -1.
        if (EffectDay < 1) {
            EffectDay = -1;
        }
        mEffectDay = EffectDay;
    }


    /***
     * 查询征信报告生效天数获取
     * @return 设置的生效天数
     */
    public int getEffectDay() {
        return mEffectDay;
    }



    public String getVersion() {
        return "V1.3.3691";
    }

    public Context getContext() {
        return mContext;
    }

    public PersonalCreditReportListener getListener() {

        // Falls back to a listener that ignores both callbacks, so callers never get null; it is
        // stored, so later calls return the same instance.
        if (mListener == null) {
            mListener = new PersonalCreditReportListener() {
                @Override
                public void onSucceed(String s) {

                }

                @Override
                public void onFailed(BackType backType) {

                }
            };
        }
        return mListener;
    }

    public enum ViewColorType {
        BLUE
    }
}
