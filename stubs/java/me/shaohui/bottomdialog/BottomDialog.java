package me.shaohui.bottomdialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Stand-in for the bottomdialog library's BottomDialog (not served): a dialog fragment docked at the bottom
 * of the screen that inflates a layout and hands the view to a listener to bind.
 */
public class BottomDialog extends DialogFragment {

    /** Binds the inflated layout. */
    public interface ViewListener {
        void bindView(View v);
    }

    private FragmentManager fragmentManager;
    private float dimAmount = 0.2f;
    private int height = -1;
    private int layoutRes;
    private ViewListener viewListener;

    /** A bottom dialog to be shown through the given fragment manager. */
    public static BottomDialog create(FragmentManager manager) {
        BottomDialog dialog = new BottomDialog();
        dialog.fragmentManager = manager;
        return dialog;
    }

    /** Dim of the screen behind, 0..1. */
    public BottomDialog setDimAmount(float dim) {
        this.dimAmount = dim;
        return this;
    }

    /** Height of the panel in pixels. */
    public BottomDialog setHeight(int height) {
        this.height = height;
        return this;
    }

    /** Layout of the panel. */
    public BottomDialog setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public BottomDialog setViewListener(ViewListener listener) {
        this.viewListener = listener;
        return this;
    }

    /** Shows the panel. */
    public BottomDialog show() {
        show(fragmentManager, "bottom_dialog");
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(layoutRes, container, false);
        if (viewListener != null) viewListener.bindView(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = dimAmount;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
