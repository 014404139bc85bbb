/*
 * Base for the app's fragments. onCreateView hands inflation to the subclass's createView. Once
 * the host activity is created, initViews and then loadData run, so loading happens after the
 * views are set up. Two helpers show a centered short toast and a message dialog with a single
 * confirm button.
 */
package com.ixtetix.flashloanpre.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Whatever createView returns becomes the fragment's view; returning null leaves the
        // fragment without a UI.
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews comes before loadData so that data can be bound to views that are already
        // prepared.
        initViews();
        loadData();
    }


    /**
     * 创建布局文件
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 初始化控件
     */
    public abstract void initViews();

    /**
     * 加载数据
     */
    public abstract void loadData();

    public void showToast(String s) {
        // The fragment must be attached, because the toast is built on getActivity().
        Toast toast = Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 提示框，只有一个确定按钮
     */
    public void showSubmittedDialog(String message) {
        // With a null listener, the button only dismisses the dialog.
        new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton("确定", null).show();
    }
}
