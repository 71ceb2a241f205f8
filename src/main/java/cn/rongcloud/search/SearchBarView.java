/*
 * Provides a skinned search box that reports debounced typing, the keyboard search key, taps on
 * the bar and clearing to a SearchBarListener. Each edit cancels the pending search and schedules
 * onSearchStart 800 ms later with the trimmed text. clearSearchContent sets a flag, so the
 * empty-text edit it causes fires onClearButtonClick. Emptying the field by hand does not fire it.
 * Until setSearchBarListener is called, edits only toggle the clear button, and the search key and
 * bar taps report nothing.
 */
package cn.rongcloud.search;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.contact.R;

import com.mivinia.shougangtong.lib.AppSession;

import skin.support.content.res.SkinCompatResources;

//搜索筛选类
public class SearchBarView extends RelativeLayout {

    private EditText editSearch;
    private ImageView searchIV;
    private ImageView clearBtn;

    private SearchBarListener listener;
    private Handler handler;
    /**
     * Set by clearSearchContent and consumed in afterTextChanged, so that only a programmatic
     * clear reports onClearButtonClick.
     */
    private boolean searchContentCleared;

    public SearchBarView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Background, icons and text colors are read from the skin resources, so they follow the
        // active skin.
        this.setBackgroundDrawable(SkinCompatResources.getDrawable(context, R.drawable.bg_corners_work_search));

        inflate(context, R.layout.rce_view_search_bar, this);

        searchIV = (ImageView) findViewById(R.id.iv_icon);
        searchIV.setImageDrawable(SkinCompatResources.getDrawable(context, R.drawable.icon_search_base));

        editSearch = (EditText) findViewById(R.id.et_search);
        handler = new Handler();
        editSearch.setTextColor(SkinCompatResources.getColor(context,R.color.search_text_color));
        editSearch.setHintTextColor(SkinCompatResources.getColor(context,R.color.search_hint_color));
        editSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);

        clearBtn = (ImageView) findViewById(R.id.iv_clear);
        clearBtn.setImageDrawable(SkinCompatResources.getDrawable(context, R.drawable.icon_search_clear_base));
        // setMargins takes raw pixels, so the right margin is 20 px regardless of screen density.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)clearBtn.getLayoutParams();
        params.setMargins(0,0,20,0);
        clearBtn.setLayoutParams(params);
        editSearch.addTextChangedListener(new TextWatcher() {
            // Holds the last scheduled search so the next edit can cancel it. One instance is
            // shared by all edits handled by this watcher.
            Runnable searchRunnable = null;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The clear button is shown only while the untrimmed text is non-empty.
                if (!charSequence.toString().isEmpty()) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (listener == null) {
                    return;
                }

                // cancel the search scheduled for the previous text
                if (searchRunnable != null) {
                    handler.removeCallbacks(searchRunnable);
                }
                // The text is trimmed, so input of only spaces counts as empty: it cancels the
                // previous search and schedules nothing. For example, typing "a" then "b" quickly
                // posts a search for "a", cancels it, and runs onSearchStart("ab") 800 ms after
                // the last keystroke.
                final String keywords = editSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(keywords)) {
                    searchRunnable = new Runnable() {
                        @Override
                        public void run() {
                            listener.onSearchStart(keywords);
                        }
                    };
                    handler.postDelayed(searchRunnable, 800);
                } else {
                    // Empty text reports a clear only after clearSearchContent. The flag is reset
                    // so later empty edits stay silent.
                    if (searchContentCleared){
                     listener.onClearButtonClick();
                        searchContentCleared = false;
                    }
                }
            }
        });

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search key records a non-empty keyword in the session history, then
                // reports the keyword even when it is empty. Returning true consumes the action.
                // Without a listener, false is returned and the action is left to the system.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (listener != null) {
                        String searchContent = editSearch.getText().toString().trim();
                        if (!TextUtils.isEmpty(searchContent)){
                            AppSession.getInstance().recordSearchKeyword(searchContent);
                        }

                        listener.onSoftSearchKeyClick(searchContent);
                        return true;
                    }
                }


                return false;
            }
        });
        clearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearchContent();
            }
        });

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // Tapping the bar reports the current trimmed text as a search, then forces the
                // soft keyboard up for the edit field.
                String searchContent = editSearch.getText().toString().trim();
                listener.onSoftSearchKeyClick(searchContent);
                InputMethodManager inputMethodManager=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editSearch,InputMethodManager.SHOW_FORCED);
            }
        });
    }

    public void clearSearchContent() {
        // The flag is set before setText because setText runs the watcher, which reads and resets
        // it.
        searchContentCleared = true;
        editSearch.setText("");
    }

    public EditText getEditText(){
        return editSearch;
    }

    boolean isSearchTextEmpty() {
        // Compares the untrimmed text, so whitespace counts as non-empty here, unlike in the
        // search paths.
        return editSearch.getText().toString().equals("");
    }

    public void setSearchBarListener(SearchBarListener listener) {
        this.listener = listener;
    }

    public void setSearchHint(String hint) {
        editSearch.setHint(hint);

    }

    void setSearchText(String text) {
        // Empty text only hides the clear button and leaves the field unchanged. Non-empty text
        // replaces the content, moves the cursor to the end, and through the watcher may schedule
        // a debounced search.
        if (TextUtils.isEmpty(text)){
            clearBtn.setVisibility(GONE);
        }else {
            editSearch.setText(text);
            editSearch.setSelection(text.length());
            clearBtn.setVisibility(VISIBLE);
        }

    }
}
