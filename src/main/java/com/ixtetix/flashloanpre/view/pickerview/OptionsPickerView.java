/*
 * Shows a dialog with up to three number-picker wheels whose labels come from nested lists, and
 * reports the chosen indexes on confirm. setPicker fills the first wheel; fillLinked then fills
 * the second from the first wheel's value, and fillThird fills the third from both. When linkage
 * is on, value-change listeners rerun this chain. A wheel with no items is hidden and pinned to 0,
 * so the callback gets 0 for unused columns, and data must be set before show or all wheels stay
 * hidden.
 */
package com.ixtetix.flashloanpre.view.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 底部选项选择器：一到三列滚轮，确定后回调选中的下标。
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Dialog dialog;
    private final TextView titleView;
    /**
     * All three wheels exist from the start; fill shows or hides each one depending on whether it
     * has items.
     */
    private final NumberPicker[] wheels = new NumberPicker[3];
    private ArrayList<T> options1;
    private ArrayList<ArrayList<T>> options2;
    private ArrayList<ArrayList<ArrayList<T>>> options3;
    private boolean linkage;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        titleView = new TextView(context);
        Button submit = new Button(context);
        submit.setText("确定");
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        LinearLayout wheelRow = new LinearLayout(context);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setVisibility(View.GONE);
            wheelRow.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Changing the first column refills both lower columns; an index past a new
                // group's end is pulled back to that group's last item.
                if (linkage) {
                    fillLinked();
                }
            }
        });
        wheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkage) {
                    fillThird();
                }
            }
        });
        root.addView(wheelRow);
        dialog.setContentView(root);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // The dialog closes before the listener runs; the three values index options1,
                    // the chosen options2 group and the chosen options3 group.
                    listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue());
                }
            }
        });
    }

    public void setPicker(ArrayList<T> options1) {
        setPicker(options1, null, null, false);
    }

    /** linkage 为 false 时第二、三列始终取第一组 */
    public void setPicker(ArrayList<T> options1, ArrayList<ArrayList<T>> options2,
                          ArrayList<ArrayList<ArrayList<T>>> options3, boolean linkage) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        this.linkage = linkage;
        fill(wheels[0], options1);
        fillLinked();
    }

    private void fillLinked() {
        int first = linkage ? wheels[0].getValue() : 0;
        // Math.min clamps the index: if options1 has 5 items but options2 has only 3 groups,
        // choosing item 4 shows group 2.
        fill(wheels[1], options2 == null || options2.isEmpty() ? null : options2.get(Math.min(first, options2.size() - 1)));
        fillThird();
    }

    private void fillThird() {
        // Without linkage both indexes are 0, so the third column shows options3.get(0).get(0).
        int first = linkage ? wheels[0].getValue() : 0;
        int second = linkage ? wheels[1].getValue() : 0;
        ArrayList<ArrayList<T>> third = options3 == null || options3.isEmpty() ? null
                : options3.get(Math.min(first, options3.size() - 1));
        fill(wheels[2], third == null || third.isEmpty() ? null : third.get(Math.min(second, third.size() - 1)));
    }

    private void fill(NumberPicker wheel, ArrayList<T> items) {
        if (items == null || items.isEmpty()) {
            wheel.setVisibility(View.GONE);
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(0);
            return;
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            // String.valueOf makes each item's toString its label; a null item shows as null.
            labels[i] = String.valueOf(items.get(i));
        }
        // The old labels are cleared before the range changes, so the range and the label array
        // are never out of step.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        // For 4 items the range is 0 to 3, so a wheel value is directly an index into items.
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setVisibility(View.VISIBLE);
    }

    public void setSelectOptions(int option1) {
        // setValue does not fire the change listener, so with linkage the lower columns are
        // refilled here by hand.
        wheels[0].setValue(option1);
        if (linkage) {
            fillLinked();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCyclic(boolean cyclic) {
        for (NumberPicker wheel : wheels) {
            // Wrapping is applied to all three wheels, hidden ones included.
            wheel.setWrapSelectorWheel(cyclic);
        }
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
