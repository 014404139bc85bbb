/*
 * Holds the fixed option lists for the application forms. Each list is built by options(), so keys
 * run 1, 2, 3 in the order the names are written. The questionnaire lists start empty and are
 * filled by initOptions, which clears each one first, so repeated calls add no duplicates. All
 * lists are shared static ArrayLists, and reordering names changes the key sent for an existing
 * choice.
 */
package com.ixtetix.flashloanpre.main.utils;

import com.ixtetix.flashloanpre.mine.bean.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请资料各项的选项。key 是提交给服务器的值，从 1 开始。
 */
public class InformationUtil {

    public static final List<Option> educationOptions = options("硕士及以上", "本科", "大专", "高中/中专", "初中及以下");
    public static final List<Option> sexOptions = options("男", "女");
    /** 1 学生，2、3 上班族和企业主 */
    public static final List<Option> identityTypeOptions = options("学生", "上班族", "企业主");
    public static final List<Option> companyTypeOptions = options("机关事业单位", "国有企业", "民营企业", "外资企业", "个体经营");
    public static final List<Option> professionOptions = options("普通员工", "中层管理", "高层管理", "企业负责人");
    public static final List<Option> occupationOptions = options("上班族", "个体户", "企业主", "学生", "自由职业");
    public static final List<Option> marriageOptions = options("未婚", "已婚", "离异", "丧偶");
    public static final List<Option> childStatusOptions = options("有子女", "无子女");
    public static final List<Option> relationshipOptions = options("父母", "配偶", "子女", "兄弟姐妹", "朋友", "同事");
    public static final List<Option> loanUsageOptions = options("日常消费", "装修", "教育", "旅游", "经营周转", "其他");
    public static final List<Option> registerTypeOptions = options("本地城镇", "本地农村", "外地城镇", "外地农村");
    public static final List<Option> carTypeOptions = options("无车", "有车无贷", "有车有贷");
    public static final List<Option> houseTypeOptions = options("无房", "有房无贷", "有房有贷", "租房");
    public static final List<Option> yesNoOptions = options("有", "无");
    public static final List<Option> fundTypes = options("有公积金", "无公积金");
    public static final List<Option> securityTypes = options("有社保", "无社保");
    /** 名称是金额和期数的数字 */
    public static final List<Option> loanAmountOptions = options("1000", "3000", "5000", "10000", "20000", "50000");
    /**
     * As in every list here, the key is the position, not the number in the name. Choosing "24"
     * submits key 5, not 24.
     */
    public static final List<Option> loanDeadlineOptions = options("3", "6", "9", "12", "24");

    /** 匹配问卷的选项，由 initOptions 填入 */
    public static final List<Option> typeList = new ArrayList<>();
    public static final List<Option> creditCardList = new ArrayList<>();
    public static final List<Option> loanMoneyList = new ArrayList<>();
    public static final List<Option> addressBookList = new ArrayList<>();
    public static final List<Option> phoneTimeList = new ArrayList<>();
    public static final List<Option> tbUserList = new ArrayList<>();

    public static void initOptions() {
        // typeList receives the same Option objects as identityTypeOptions, so both lists hold the
        // same instances.
        fill(typeList, identityTypeOptions);
        fill(creditCardList, options("有信用卡", "无信用卡"));
        fill(loanMoneyList, options("5000以下", "5000-1万", "1万-5万", "5万以上"));
        fill(addressBookList, options("可授权通讯录", "不授权通讯录"));
        fill(phoneTimeList, options("6个月以下", "6-12个月", "1年以上"));
        fill(tbUserList, options("有淘宝账号", "无淘宝账号"));
    }

    private static void fill(List<Option> target, List<Option> source) {
        // Clearing first keeps the list at exactly the source size, however many times initOptions
        // runs.
        target.clear();
        target.addAll(source);
    }

    private static List<Option> options(String... names) {
        List<Option> list = new ArrayList<>();
        // Keys start at 1. For example, options("男", "女") gives key 1 for the first name and key 2
        // for the second.
        for (int i = 0; i < names.length; i++) {
            list.add(new Option(i + 1, names[i]));
        }
        return list;
    }
}
