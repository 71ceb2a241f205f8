/*
 * A themed, rounded search box that turns typing into delayed search requests for a
 * SearchBarListener. The constructor inflates the layout, styles the icon, text field and clear
 * button, and wires every listener. The listener set through setSearchBarListener then gets
 * onSearchStart 800 ms after the last edit, onSoftSearchKeyClick from the keyboard search key or a
 * tap on the bar, and onClearButtonClick when clearSearchContent empties the field. The
 * searchContentCleared flag links clearSearchContent to the text watcher, so a clear is reported
 * only when the code empties the field, not when the user deletes characters.
 */
package io.rong.imkit.widget;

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

import io.rong.imkit.R;

import skin.support.content.res.SkinCompatResources;

public class SearchBarView extends RelativeLayout {
  private ImageView searchIV;
  private EditText editSearch;
  private ImageView clearBtn;
  private SearchBarListener listener;
  /**
   * Set only by clearSearchContent and reset by the text watcher once it has reported the clear.
   */
  private boolean searchContentCleared;
  /**
   * Created on the constructing thread's looper, which is normally the main thread, and used to
   * post and cancel the delayed search.
   */
  private Handler handler;

  public SearchBarView(final Context context, AttributeSet attrs) {
    super(context, attrs);

    setBackground(getResources().getDrawable(R.drawable.bg_corners_work_search));

    RelativeLayout.inflate(context, R.layout.rce_view_search_bar, this);
    searchIV = (ImageView) findViewById(R.id.iv_icon);
    editSearch = (EditText) findViewById(R.id.et_search);
    handler = new Handler();

    searchIV.setImageDrawable(SkinCompatResources.getDrawable(context, R.drawable.icon_search_base));

    editSearch.setTextColor(SkinCompatResources.getColor(context, R.color.search_text_color));
    editSearch.setHintTextColor(SkinCompatResources.getColor(context, R.color.search_hint_color));
    // 14sp, so it follows the user's font scale.
    editSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

    clearBtn = (ImageView) findViewById(R.id.iv_clear);

    clearBtn.setImageDrawable(SkinCompatResources.getDrawable(context, R.drawable.icon_search_clear_base));

    LayoutParams rl = (LayoutParams) clearBtn.getLayoutParams();

    // setMargins takes raw pixels, so this gap beside the clear button changes in physical size
    // with screen density.
    rl.setMargins(0, 0, 20, 0);
    clearBtn.setLayoutParams(rl);

    editSearch.addTextChangedListener(
        new TextWatcher() {
          // Holds the search posted by the latest edit so the next edit can cancel it; the watcher
          // keeps at most one search pending.
          Runnable searchRunnable = null;

          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Checks the untrimmed text, so a field holding only spaces still shows the clear
            // button.
            if (!TextUtils.isEmpty(s.toString()))
              SearchBarView.this.clearBtn.setVisibility(View.VISIBLE);
            else SearchBarView.this.clearBtn.setVisibility(View.GONE);
          }

          public void afterTextChanged(Editable s) {
            if (SearchBarView.this.listener == null) return;
            // drop the search still waiting from the previous keystroke
            if (searchRunnable != null) {
              handler.removeCallbacks(searchRunnable);
            }
            // Trimmed, so text of only spaces counts as empty: no search is posted, and the
            // pending one was already cancelled above.
            final String keywords = SearchBarView.this.editSearch.getText().toString().trim();
            if (!TextUtils.isEmpty(keywords)) {
              searchRunnable =
                  new Runnable() {
                    public void run() {
                      SearchBarView.this.listener.onSearchStart(keywords);
                    }
                  };

              // Debounce: typing "a" then "b" quickly posts a search for "a", cancels it on "b",
              // and only onSearchStart("ab") runs 800 ms after the last edit.
              handler.postDelayed(searchRunnable, 800L);
            } else {
              // Reports a clear only after clearSearchContent; the flag is reset so later emptying
              // by typing stays silent.
              if (SearchBarView.this.searchContentCleared) {
                SearchBarView.this.listener.onClearButtonClick();
                SearchBarView.this.searchContentCleared = false;
              }
            }
          }
        });
    editSearch.setOnFocusChangeListener(
        new View.OnFocusChangeListener() {
          public void onFocusChange(View arg0, boolean hasFocus) {
            if (!hasFocus) {
              TextUtils.isEmpty(SearchBarView.this.editSearch.getText().toString().trim());
            }
          }
        });
    editSearch.setOnEditorActionListener(
        new TextView.OnEditorActionListener() {
          public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                && SearchBarView.this.listener != null) {
              String keywords = SearchBarView.this.editSearch.getText().toString().trim();
              SearchBarView.this.listener.onSoftSearchKeyClick(keywords);
            }
            // Returning false lets the default editor-action handling still run after the listener
            // is told.
            return false;
          }
        });
    clearBtn.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View view) {
            SearchBarView.this.clearSearchContent();
          }
        });

    // A tap on the bar itself reports the trimmed text as a search-key click and forces the soft
    // keyboard up for the text field.
    setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View view) {
            String keywords;
            if (SearchBarView.this.listener == null) return;
            keywords = SearchBarView.this.editSearch.getText().toString().trim();
            SearchBarView.this.listener.onSoftSearchKeyClick(keywords);
            InputMethodManager im =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(editSearch, InputMethodManager.SHOW_FORCED);
          }
        });
  }

  public void clearSearchContent() {
    // The flag must be set before setText, because setText runs the text watcher at once and the
    // watcher reads the flag.
    searchContentCleared = true;
    editSearch.setText("");
  }

  public EditText getEditText() {
    return editSearch;
  }

  boolean isSearchTextEmpty() {
    // Compares the untrimmed text, so spaces alone make this false, unlike the trimmed checks in
    // the watcher.
    return editSearch.getText().toString().equals("");
  }

  public void setSearchBarListener(SearchBarListener listener) {
    this.listener = listener;
  }

  public void setSearchHint(String content) {
    editSearch.setHint(content);
  }

  void setSearchText(String searchText) {
    // Null or empty input only hides the clear button and keeps the current text; otherwise the
    // text is set, the cursor moves to its end, and the watcher posts a delayed search.
    if (TextUtils.isEmpty(searchText)) {
      clearBtn.setVisibility(GONE);
      return;
    }
    editSearch.setText(searchText);
    editSearch.setSelection(searchText.length());
    clearBtn.setVisibility(VISIBLE);
  }
}
