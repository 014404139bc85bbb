package com.daldetec.loan.listenter;

/**
 * ESB 请求的回调：state 是服务器的 Result（0 成功，网络或解析失败时 -1），s 是响应正文。
 */
public interface SystemProcessListenter {
    void divisionSystemProcess(int state, String s);
}
