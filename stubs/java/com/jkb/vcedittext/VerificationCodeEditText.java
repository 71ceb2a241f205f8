package com.jkb.vcedittext;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for VerificationCodeEditText (not served): an EditText for a numeric verification code; the
 * length is capped by the android:maxLength of the layout, else at 6 digits.
 */
public class VerificationCodeEditText extends EditText {

    public VerificationCodeEditText(Context context) {
        this(context, null);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setSingleLine(true);
        if (getFilters().length == 0) setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }
}
