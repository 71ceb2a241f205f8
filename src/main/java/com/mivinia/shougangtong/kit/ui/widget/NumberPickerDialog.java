/*
 * Shows a titled wheel picker over a list of strings with confirm and cancel buttons, and reports
 * the chosen list index. Builder gathers the texts, list and starting index and passes them to the
 * private constructor; the button listeners are then set on the built dialog. onCreate turns the
 * list into picker values 0 to size-1, and each button hands picker.getValue() to its listener
 * before dismissing.
 */
package com.mivinia.shougangtong.kit.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.widget.numberpicker.NumberPicker;

import java.util.List;

public class NumberPickerDialog extends AlertDialog {
    private String title;
    private NumberPicker picker;
    private String positiveText;
    private String negativeText;
    private OnNumberSelectedListener positiveListener;
    private OnNumberSelectedListener negativeListener;

    private int initialIndex;
    /**
     * Must be set before the dialog is shown: onCreate calls values.size(), so a null list fails
     * there.
     */
    private List<String> values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width comes from a dimension resource rather than the screen; the height follows the
        // content.
        getWindow().setLayout(getContext().getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_300), ViewGroup.LayoutParams.WRAP_CONTENT);
        //将布局设置给Dialog
        setContentView(R.layout.rce_picker_dialog);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvPositive = findViewById(R.id.tv_positive);
        TextView tvNegative = findViewById(R.id.tv_negative);

        picker = findViewById(R.id.picker);
        picker.setMinValue(0);
        // Picker values are indices and the strings are only labels: for values ["5", "10", "15"]
        // the range is 0..2, and choosing "10" yields 1.
        picker.setMaxValue(values.size() - 1);
        picker.setDisplayedValues(values.toArray(new String[0]));
        // initialIndex is a position in values, not a label; it stays 0 when the builder never
        // sets it.
        picker.setValue(initialIndex);
        picker.setSelectedTextSize(R.dimen.rce_text_size_18);
        picker.setSelectedTextColorResource(R.color.color_primary);
        picker.setTextSize(R.dimen.rce_text_size_15);
        picker.setTextColorResource(R.color.rce_conference_avatar_stroke);
        picker.setDividerColor(Color.TRANSPARENT);
        // Without wrapping, the first and last entries are hard ends of the wheel.
        picker.setWrapSelectorWheel(false);
        picker.setFadingEdgeEnabled(false);

        tvTitle.setText(title);
        tvPositive.setText(positiveText);
        tvNegative.setText(negativeText);

        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    // Reports the index under the selector, not the displayed string; the label is
                    // values.get(position).
                    positiveListener.onClick(picker.getValue());
                }
                dismiss();
            }
        });

        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel also passes the current index.
                if (negativeListener != null) {
                    negativeListener.onClick(picker.getValue());
                }
                dismiss();
            }
        });
    }


    public static class Builder{
        private Context context;
        private String title;
        private String positiveText;
        private String negativeText;
        private List<String> values;
        private int initialIndex;

        public Builder(Context context) {
            this.context = context;
        }
        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setValues(List<String> values) {
            this.values = values;
            return this;
        }

        public Builder setInitialIndex(int index) {
            this.initialIndex = index;
            return this;
        }

        /**
         * Each build makes a new dialog holding the same List reference that was given to
         * setValues.
         */
        public NumberPickerDialog build(){
            return new NumberPickerDialog(context, title, positiveText, negativeText, values, initialIndex);
        }

    }

    private NumberPickerDialog(Context context, String title, String positiveText, String negativeText, List<String> values, int initialIndex) {
        super(context);
        this.title = title;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.values = values;
        this.initialIndex = initialIndex;
    }

    public void setNegativeListener(OnNumberSelectedListener listener){
        this.negativeListener = listener;
    }

    /**
     * Listeners belong to the dialog, not the Builder, so they are set on the result of build();
     * either may stay null, and that button then only dismisses.
     */
    public void setPositiveListener(OnNumberSelectedListener listener){
        this.positiveListener = listener;
    }

    public interface OnNumberSelectedListener{
        void onClick(int position);
    }


}
