package com.mivinia.shougangtong.kit.lock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.lock.util.PatternUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern board. The finger joins cells; lifting it reports the joined cells to the
 * OnPatternListener. The board shows them in the current DisplayMode until the pattern is reset.
 */
public class LockPatternView extends View {

    public enum DisplayMode {
        /** Board reset: no cell selected. */
        DEFAULT,
        /** The drawn cells are shown in the error colour. */
        ERROR
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(List<Cell> pattern);
    }

    /**
     * One of the nine cells; index = row * 3 + column. There is one instance per cell, so lists of
     * cells compare by content.
     */
    public static final class Cell {
        private static final Cell[] CELLS = new Cell[9];

        static {
            for (int i = 0; i < 9; i++) {
                CELLS[i] = new Cell(i);
            }
        }

        private final int index;

        private Cell(int index) {
            this.index = index;
        }

        public static Cell of(int row, int column) {
            return CELLS[row * 3 + column];
        }

        public int getIndex() {
            return index;
        }

        public int getRow() {
            return index / 3;
        }

        public int getColumn() {
            return index % 3;
        }

        @Override
        public String toString() {
            return "Cell(" + getRow() + "," + getColumn() + ")";
        }
    }

    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[] selected = new boolean[9];
    private DisplayMode displayMode = DisplayMode.DEFAULT;
    private OnPatternListener listener;
    private boolean drawing;
    private float touchX;
    private float touchY;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor;
    private final int selectedColor;
    private final int errorColor;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            setPattern(DisplayMode.DEFAULT);
        }
    };

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalColor = ContextCompat.getColor(context, R.color.rce_lock_grey_a5a5a5);
        selectedColor = ContextCompat.getColor(context, R.color.color_primary);
        errorColor = ContextCompat.getColor(context, R.color.rce_lock_red_dd5e5e);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * density);
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /**
     * DEFAULT clears the board; ERROR shows the drawn cells in red.
     */
    public void setPattern(DisplayMode mode) {
        displayMode = mode;
        if (mode == DisplayMode.DEFAULT) {
            pattern.clear();
            for (int i = 0; i < selected.length; i++) {
                selected[i] = false;
            }
            drawing = false;
        }
        invalidate();
    }

    /** Clears the board after the given delay, unless cancelClearPattern comes first. */
    public void postClearPattern(long delayMillis) {
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, delayMillis);
    }

    public void cancelClearPattern() {
        removeCallbacks(clearRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int column) {
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (row + 0.5f);
    }

    /** The cell whose circle (a third of the cell size in radius) holds the point, or null. */
    private Cell hitCell(float x, float y) {
        float radius = cellSize() / 3;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (PatternUtils.distance(x, y, centerX(column), centerY(row)) < radius) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (cell == null || selected[cell.getIndex()]) {
            return;
        }
        // Passing straight over the middle cell of a row, column or diagonal joins it too.
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int rowSum = last.getRow() + cell.getRow();
            int columnSum = last.getColumn() + cell.getColumn();
            if (rowSum % 2 == 0 && columnSum % 2 == 0) {
                Cell middle = Cell.of(rowSum / 2, columnSum / 2);
                if (!selected[middle.getIndex()]) {
                    selected[middle.getIndex()] = true;
                    pattern.add(middle);
                }
            }
        }
        selected[cell.getIndex()] = true;
        pattern.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onPatternStart();
                }
                setPattern(DisplayMode.DEFAULT);
                drawing = true;
                addCell(hitCell(touchX, touchY));
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addCell(hitCell(event.getHistoricalX(i), event.getHistoricalY(i)));
                    }
                    addCell(hitCell(touchX, touchY));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    addCell(hitCell(touchX, touchY));
                    drawing = false;
                    invalidate();
                    if (!pattern.isEmpty() && listener != null) {
                        listener.onPatternComplete(new ArrayList<>(pattern));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPattern(DisplayMode.DEFAULT);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int activeColor = displayMode == DisplayMode.ERROR ? errorColor : selectedColor;
        float radius = cellSize() / 3;
        linePaint.setColor(activeColor);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), linePaint);
        }
        if (drawing && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), touchX, touchY, linePaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean on = selected[row * 3 + column];
                circlePaint.setColor(on ? activeColor : normalColor);
                canvas.drawCircle(centerX(column), centerY(row), radius, circlePaint);
                if (on) {
                    dotPaint.setColor(activeColor);
                    canvas.drawCircle(centerX(column), centerY(row), radius / 3, dotPaint);
                }
            }
        }
    }
}
