// Stand-in for the IM UI kit's SelectTextHelper: text selection on a TextView. A long click selects
// the whole text (highlighted with the selected colour) and tells the listener; reset clears it.
package io.rong.imkit.widget.selecttext;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

public class SelectTextHelper {
    public interface OnSelectListener {
        void onClick(View v);
        void onLongClick(View v);
        void onTextSelected(CharSequence content);
        void onDismiss();
        void onClickUrl(String url);
        void onSelectAll();
        void onReset();
        void onScrolling();
        void showSelectTextWindow();
        void onDismissAllPop();
        void onDismissSelectPop();
    }

    public static class Builder {
        private final TextView textView;
        private int selectedColor = 0x663399FF;

        public Builder(TextView textView) { this.textView = textView; }
        /**
         * In this stub each option setter except setSelectedColor ignores its argument and only
         * returns the builder, unlike the kit's helper, which applies these options to its cursor
         * handles, magnifier and pop-ups.
         */
        public Builder setCursorHandleColor(int color) { return this; }
        public Builder setCursorHandleSizeInDp(float dp) { return this; }
        public Builder setSelectedColor(int color) { this.selectedColor = color; return this; }
        public Builder setSelectAll(boolean selectAll) { return this; }
        public Builder setScrollShow(boolean show) { return this; }
        public Builder setSelectedAllNoPop(boolean noPop) { return this; }
        public Builder setMagnifierShow(boolean show) { return this; }
        public SelectTextHelper build() { return new SelectTextHelper(textView, selectedColor); }
    }

    private final TextView textView;
    private final int selectedColor;
    private OnSelectListener listener;
    private BackgroundColorSpan span;

    private SelectTextHelper(TextView textView, int selectedColor) {
        this.textView = textView;
        this.selectedColor = selectedColor;
        // A long click here always highlights the whole text and draws no handles, unlike the
        // kit's helper, which shows cursor handles that let the user change the selected range.
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (listener != null) listener.onLongClick(v);
                selectAll();
                return true;
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (span != null) reset();
                else if (listener != null) listener.onClick(v);
            }
        });
    }

    public void setSelectListener(OnSelectListener listener) { this.listener = listener; }

    public void selectAll() {
        CharSequence text = textView.getText();
        Spannable s = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        clearSpan(s);
        span = new BackgroundColorSpan(selectedColor);
        s.setSpan(span, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (s != text) textView.setText(s);
        if (listener != null) {
            listener.onSelectAll();
            listener.onTextSelected(text.toString());
            listener.showSelectTextWindow();
        }
    }

    public void reset() {
        resetNoCallback();
        if (listener != null) listener.onReset();
    }

    public void resetNoCallback() {
        CharSequence text = textView.getText();
        if (text instanceof Spannable) clearSpan((Spannable) text);
        span = null;
    }

    private void clearSpan(Spannable s) {
        if (span != null) s.removeSpan(span);
    }
}
