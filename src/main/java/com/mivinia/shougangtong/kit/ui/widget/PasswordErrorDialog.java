/*
 * Shows an error message with two buttons and reports which one was pressed through
 * PasswordErrorListener. The error and button texts are copied into the views only in onCreate, so
 * setErrorText and setKnowText must be called before the first show; later calls change the fields
 * but not what is displayed. The know button maps to onNegativeButtonClicked and the find button
 * to onPositiveButtonClicked, and both dismiss afterwards whether or not a listener is set.
 */
package com.mivinia.shougangtong.kit.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.mivinia.shougangtong.kit.R;

public class PasswordErrorDialog extends AlertDialog {
    private Context context;
    private String errorText;
    private String knowText;

    private TextView errorsView;
    private TextView knowView;
    private TextView findView;

    /**
     * May be null, or set at any time before a tap, since the click handlers read it when clicked.
     */
    private PasswordErrorListener listener;

    public PasswordErrorDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public String getErrorText() {
        return errorText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_dialog_error_pwd);
        errorsView = findViewById(R.id.rce_pwd_errors);
        knowView = findViewById(R.id.rce_pwd_know);
        findView = findViewById(R.id.rce_pwd_find);
        // A null text leaves the view empty.
        errorsView.setText(getErrorText());
        knowView.setText(getKnowText());

        knowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onNegativeButtonClicked();
                }
                // Dismissal follows the callback, so the listener runs while the dialog is still
                // showing.
                dismiss();
            }
        });

        findView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onPositiveButtonClicked();
                }
                dismiss();
            }
        });



    }

    public String getKnowText() {
        return knowText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public PasswordErrorDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setKnowText(String knowText) {
        this.knowText = knowText;
    }

    public void setListener(PasswordErrorListener listener) {
        this.listener = listener;
    }

    protected PasswordErrorDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public interface PasswordErrorListener{
        void onNegativeButtonClicked();
        void onPositiveButtonClicked();
    }
}
