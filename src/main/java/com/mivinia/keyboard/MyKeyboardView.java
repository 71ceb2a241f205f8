/*
 * Types into one bound EditText through key layouts loaded from XML: ordered digits, shuffled
 * digits, number-only with shuffled digits, letters and symbols. Key handling exists only after
 * attach, which stores the EditText, the hosting PopupWindow and the mode, installs the key
 * listener and shows the first layout. Presses reach onKey, where custom key codes switch layouts,
 * toggle case, fire the confirm callback, close the popup or delete, and any other code is
 * inserted as a character at the cursor. onDraw repaints the function keys using the shifted and
 * loginEnabled flags.
 */
package com.mivinia.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.util.List;
import java.util.Random;

/**
 * description:自定义键盘
 */
public class MyKeyboardView extends KeyboardView {
    //键盘类型
    public static final int KEYBOARD_TYPE_NUMBER = 0;
    /**
     * Type values passed to attach and setKeyBoardType; each selects one of the cached Keyboard
     * fields.
     */
    public static final int KEYBOARD_TYPE_SHUFFLED_NUMBER = 1;
    public static final int KEYBOARD_TYPE_ABC = 2;
    public static final int KEYBOARD_TYPE_SYMBOL = 4;
    public static final int KEYBOARD_TYPE_ONLY_NUMBER = 5;
    //登录按钮是否可用
    private boolean loginEnabled;
    //1  数子键盘
    private Keyboard shuffledNumberKeyboard;
    //2 字母键盘
    private Keyboard abcKeyboard;
    //0 数字键盘
    private Keyboard numberKeyboard;
    //4 符号键盘
    private Keyboard symbolKeyboard;
    //5 数子键盘
    private Keyboard onlyNumberKeyboard;
    //输入框
    private EditText editText;
    //键盘类型
    private int editMode;
    //转大写状态
    public boolean shifted = false;
    //字母集合
    private final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    //乱序
    public boolean shuffleEnabled = true;
    //    点击回调
    private OnKeyboardButtonClickListener clickListener;
    //包含键盘的容器窗口
    private PopupWindow popupWindow;
    private Rect previewRect = new Rect();

    /**
     * Null until attach has bound an input field.
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * 自定义按键的外观
     */
    @Override
    public void onDraw(Canvas canvas) {
        // The default rendering draws every key first; the loop then paints over the delete,
        // shift, layout-switch and confirm keys.
        super.onDraw(canvas);
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.keyboard_keybg_function);
                int[] drawableState = key.getCurrentDrawableState();
                // In this branch the code is the delete code, never 0, so the pressed or normal
                // state is always copied onto the background.
                if (key.codes[0] != 0) {
                    drawable.setState(drawableState);
                }
                drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                drawable.draw(canvas);
                //先确定位移量　
                int shiftX = key.x + (key.width - key.icon.getIntrinsicWidth()) / 2;
                // Centers the icon: for key.x 0 and width 100 with a 40 px icon, shiftX is 30 and
                // the icon spans 30 to 70; shiftY does the same vertically.
                int shiftY = key.y + (key.height - key.icon.getIntrinsicHeight()) / 2;
                key.icon.setBounds(shiftX, shiftY, shiftX + key.icon.getIntrinsicWidth(), shiftY + key.icon.getIntrinsicHeight());
                key.icon.draw(canvas);
            } else if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                // The shift key's look follows the shifted flag that toggleShift flips.
                if (shifted) {
                    //大写状态
                    Drawable drawable = getContext().getResources().getDrawable((R.drawable.keyboard_shift_super_layerlist));
                    drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    drawable.draw(canvas);
                } else {
                    Drawable drawable = getContext().getResources().getDrawable((R.drawable.keyboard_shift_layerlist));
                    drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    drawable.draw(canvas);
                }

            } else if (key.codes[0] == 123123 || key.codes[0] == 789789 || key.codes[0] == 456456) {
                //键盘切换的功能键
                Rect bounds = new Rect();
                Paint paint = new Paint();
                // Codes 123123 and 456456 get 18 dp labels; 789789 gets 14 dp.
                if (key.codes[0] == 123123 || key.codes[0] == 456456) {
                    paint.setTextSize(dpToPx(getContext(), 18));
                } else if (key.codes[0] == 789789) {
                    paint.setTextSize(dpToPx(getContext(), 14));
                }
                paint.setTextAlign(Paint.Align.CENTER);
                paint.getTextBounds(key.label.toString(), 0, key.label.toString().length(), bounds);
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.keyboard_keybg_function);
                int[] drawableState = key.getCurrentDrawableState();
                if (key.codes[0] != 0) {
                    drawable.setState(drawableState);
                }
                drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                drawable.draw(canvas);
                if (key.label != null) {
                    // Align.CENTER centers the text horizontally, and the baseline sits half the
                    // measured text height below the key's middle: y 0, height 80 and text height
                    // 20 put it at 50.
                    canvas.drawText(key.label.toString(), key.x + (key.width / 2), key.y
                            + (key.height / 2) + (bounds.height() / 2), paint);
                }
            } else if (key.codes[0] == 890890) {
                Rect bounds = new Rect();
                Paint paint = new Paint();
                paint.setTextSize(dpToPx(getContext(), 18));
                paint.setTextAlign(Paint.Align.CENTER);
                paint.getTextBounds(key.label.toString(), 0, key.label.toString().length(), bounds);
                // The confirm key (890890) is drawn blue with white text when loginEnabled is
                // true, and otherwise gray with the normal text color.
                if (loginEnabled) {
                    //登录
                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.keyboard_key_login_blue);
                    drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    drawable.draw(canvas);
                    paint.setColor(getResources().getColor(R.color.keyboard_white_color));
                    if (key.label != null) {
                        canvas.drawText(key.label.toString(), key.x + (key.width / 2), key.y
                                + (key.height / 2) + (bounds.height() / 2), paint);
                    }
                } else {
                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.keyboard_key_operate_gray);
                    drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    drawable.draw(canvas);
                    paint.setColor(getResources().getColor(R.color.keyboard_text_color));
                    if (key.label != null) {
                        canvas.drawText(key.label.toString(), key.x + (key.width / 2), key.y
                                + (key.height / 2) + (bounds.height() / 2), paint);
                    }
                }
            }
        }
    }

    public void setKeyBoardType(int editMode) {
        // Each layout is inflated from XML on first use and then reused; an unknown mode leaves
        // the current keyboard in place.
        switch (editMode) {
            case KEYBOARD_TYPE_NUMBER:
                if (numberKeyboard == null) {
                    numberKeyboard = new Keyboard(getContext(), R.xml.keyboard_number);
                }
                setKeyboard(numberKeyboard);
                break;
            case KEYBOARD_TYPE_SHUFFLED_NUMBER:
                if (shuffledNumberKeyboard == null) {
                    // This is a separate instance from numberKeyboard, although both come from
                    // keyboard_number, so shuffling here leaves the ordered number layout
                    // untouched.
                    shuffledNumberKeyboard = new Keyboard(getContext(), R.xml.keyboard_number);
                }
                // The digits are shuffled again on every selection, so each switch to this layout
                // shows a new order.
                shuffleDigits(shuffledNumberKeyboard);
                setKeyboard(shuffledNumberKeyboard);
                break;
            case KEYBOARD_TYPE_ABC:
                if (abcKeyboard == null) {
                    abcKeyboard = new Keyboard(getContext(), R.xml.keyboard_abc);
                }
                setKeyboard(abcKeyboard);
                break;
            case KEYBOARD_TYPE_SYMBOL:
                if (symbolKeyboard == null) {
                    symbolKeyboard = new Keyboard(getContext(), R.xml.keyboard_symbol);
                }
                setKeyboard(symbolKeyboard);
                break;
            case KEYBOARD_TYPE_ONLY_NUMBER:
                if (onlyNumberKeyboard == null) {
                    onlyNumberKeyboard = new Keyboard(getContext(), R.xml.keyboard_only_number);
                }
                shuffleDigits(onlyNumberKeyboard);
                setKeyboard(onlyNumberKeyboard);
                break;
            default:
                break;
        }
    }

    /**
     * 设置登录键的状态
     *
     * @param status true:可用，false:不可用
     */
    public void setLoginButtonStatus(boolean status) {
        // Only stores the flag; onDraw reads it, so the new look appears when the view next
        // redraws.
        loginEnabled = status;
    }

    /**
     * 按钮点击接口回调
     */
    public interface OnKeyboardButtonClickListener {
        /**
         * 确认按钮
         */
        void onConfirm();
    }

    /**
     * 设置确认按钮点击事件
     *
     * @param listener 回调
     */
    public void setOnKeyboardButtonClickListener(OnKeyboardButtonClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 绑定输入框
     *
     * @param editText 输入框
     */
    public void attach(EditText editText, PopupWindow window, int editMode) {
        this.editText = editText;
        this.popupWindow = window;
        this.editMode = editMode;
        // shuffleEnabled starts true and attach can only set it true, so the 123123 key leads to
        // the shuffled layout unless other code clears the public field.
        if (editMode == KEYBOARD_TYPE_SHUFFLED_NUMBER || editMode == KEYBOARD_TYPE_ONLY_NUMBER) {
            shuffleEnabled = true;
        }
        setEnabled(true);
        setPreviewEnabled(false);
        // The listener writes into the editText and dismisses the popupWindow stored above, which
        // is why those are assigned first.
        setOnKeyboardActionListener(keyActionListener);
        setKeyBoardType(editMode);
    }

    public MyKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 键盘点击事件
     */
    private KeyboardView.OnKeyboardActionListener keyActionListener = new OnKeyboardActionListener() {
        @Override
        public void onText(CharSequence text) {
        }

        /**
         * 触屏交互
         */
        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        /**
         * 键盘点击回调
         *
         * @param keyCode   ASCII
         */
        @Override
        public void onKey(int keyCode, int[] keyCodes) {
            Editable editable = editText.getText();
            // Inserts and deletes happen at the selection start, which is the cursor position.
            int start = editText.getSelectionStart();
            switch (keyCode) {
                //数字/字母键盘切换
                case 123123:
                    // 123123 returns to digits, shuffled or ordered depending on shuffleEnabled.
                    if (shuffleEnabled) {
                        setKeyBoardType(KEYBOARD_TYPE_SHUFFLED_NUMBER);
                    } else {
                        setKeyBoardType(KEYBOARD_TYPE_NUMBER);
                    }
                    break;
                //切换大小写
                case Keyboard.KEYCODE_SHIFT:
                    // toggleShift relabels the letter keys in place; setting the letters keyboard
                    // again makes the view redraw with the new labels and shift look.
                    toggleShift();
                    setKeyBoardType(KEYBOARD_TYPE_ABC);
                    break;
                //完成/确认按钮
                case 890890:
                    // Without a listener, the confirm key does nothing.
                    if (null != clickListener) {
                        clickListener.onConfirm();
                    }
                    break;
                //完成/取消，关闭键盘
                case -4:
                case -3:
                    popupWindow.dismiss();
                    break;
                //删除按键
                case Keyboard.KEYCODE_DELETE:
                    // Removes the one character before the cursor: text "abc" with the cursor at 2
                    // becomes "ac", and a cursor at 0 changes nothing.
                    if (editable != null && editable.length() > 0) {
                        if (start > 0) {
                            editable.delete(start - 1, start);
                        }
                    }
                    break;
                case 666666:
                    // Inserts a middle dot at the cursor.
                    editable.insert(start, "·");
                    break;
                //特殊符号键盘
                case 789789:
                    setKeyBoardType(KEYBOARD_TYPE_SYMBOL);
                    break;
                //返回字母键盘
                case 456456:
                    // Leaving the symbol layout resets the letters to lower case before showing
                    // them.
                    if (shifted) {
                        toggleShift();
                    }
                    setKeyBoardType(KEYBOARD_TYPE_ABC);
                    break;
                default:
                    //根据不同的KeyCode输入到输入框
                    char temp = (char) keyCode;
                    editable.insert(start, Character.toString(temp));
                    break;
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }
    };

    /**
     * 切换大小写
     */
    private void toggleShift() {
        // Letter keys switch case by moving their code 32 apart, the distance between 'a' (97) and
        // 'A' (65). The letter test is substring containment, so a label counts when its lowercase
        // form occurs in LETTERS.
        List<Keyboard.Key> keyList = abcKeyboard.getKeys();
        if (shifted) {
            for (Keyboard.Key key : keyList) {
                if (key.label != null && LETTERS.contains(key.label.toString().toLowerCase())) {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] = key.codes[0] + 32;
                }
            }
        } else {
            for (Keyboard.Key key : keyList) {
                if (key.label != null && LETTERS.contains(key.label.toString().toLowerCase())) {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] = key.codes[0] - 32;
                }
            }
        }
        // The flag is flipped only after relabeling; onDraw and the 456456 key read it.
        shifted = !shifted;
    }

    /**
     * 键盘乱序
     */
    public void shuffleDigits(Keyboard keyboard) {
        // Swaps each of the ten positions with a randomly chosen one, leaving a permutation of 0
        // to 9.
        int[] num = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        Random random = new Random();
        for (int i = 0; i < 10; i++) {
            int pos = random.nextInt(10);
            int temp = num[i];
            num[i] = num[pos];
            num[pos] = temp;
        }
        List<Keyboard.Key> keyList = keyboard.getKeys();
        int index = 0;
        for (int i = 0; i < keyList.size(); i++) {
            int keyValue = keyList.get(i).codes[0];
            // Codes 48 to 57 are the characters '0' to '9'. Digit keys get the shuffled digits in
            // key-list order, e.g. num[0] = 7 makes the first digit key show "7" with code 55.
            if (keyValue >= 48 && keyValue <= 57) {
                keyList.get(i).label = "" + num[index];
                keyList.get(i).codes[0] = num[index] + 48;
                index++;
            }
        }
    }

    //根据屏幕的dpi来设置px尺寸
    public int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        // Adds 0.5 before truncating so the result rounds: 18 dp at density 2.75 gives 49.5 + 0.5
        // = 50 px.
        return (int) ((dp * displayMetrics.density) + 0.5);
    }
}
