/*
 * Draws a 3 x 3 grid of dots, turns touch gestures into an ordered list of cells, and reports
 * progress through an OnPatternListener. A press resets and starts a pattern, moves add every cell
 * hit (including one the finger jumps over), lifting reports the finished pattern, and a cancel
 * clears it. The used grid and the pattern list change together, so no cell enters twice. onDraw
 * strokes a path through the cell centres and trails it to the finger while drawing. The display
 * mode only picks the colour, and each new press resets it to Correct.
 */
package com.melsalix.lockhelper.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 pattern lock grid. The cells are the equal division of the content area (inside the
 * padding); a touch within a third of the cell size of a cell's centre hits that cell.
 */
public class MaterialLockView extends View {

    private static final int COLOR_IDLE = Color.GRAY;
    private static final int COLOR_CORRECT = Color.rgb(0x4C, 0xAF, 0x50);
    private static final int COLOR_WRONG = Color.rgb(0xF4, 0x43, 0x36);

    /**
     * Holds the cells in the order entered. It always holds exactly the cells marked in used.
     */
    private final List<Cell> pattern = new ArrayList<>();
    /**
     * used[row][column] is true once that cell is in the pattern, so addCellAt skips it.
     */
    private final boolean[][] used = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    /**
     * This is true from a press until lift or cancel; while it is true, onDraw extends the path to
     * the last touch point.
     */
    private boolean drawing;
    private float touchX;
    private float touchY;

    public MaterialLockView(Context context) {
        this(context, null);
    }

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /**
     * Only recolours the view. The pattern stays until a new press or clearPattern.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * Makes onTouchEvent refuse touches; a pattern already drawn stays on screen.
     */
    public void disableInput() {
        inputEnabled = false;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    /**
     * resetPattern runs silently on every press; this method also tells the listener that the
     * pattern was cleared.
     */
    public void clearPattern() {
        resetPattern();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    private void resetPattern() {
        pattern.clear();
        used[0][0] = used[0][1] = used[0][2] = false;
        used[1][0] = used[1][1] = used[1][2] = false;
        used[2][0] = used[2][1] = used[2][2] = false;
        displayMode = DisplayMode.Correct;
        drawing = false;
        invalidate();
    }

    private float cellWidth() {
        // Cell width inside the padding. For example, a view 330 px wide with 15 px padding on
        // each side gives 100 px cells.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // In that example, column 1 is centred at 15 + 1.5 * 100 = 165.
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /** Returns the cell whose centre is within a third of the cell size of (x, y), or null. */
    private Cell hitCell(float x, float y) {
        // The hit radius uses the smaller cell side. With 100 x 120 cells it is about 33.3 px, so
        // touches in the gaps between dots hit nothing. The first cell in the scan order that
        // contains the touch wins.
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) {
                    return new Cell(r, c);
                }
            }
        }
        return null;
    }

    /** Adds the cell at (x, y) if it is unused, first adding an unused cell jumped over. */
    private void addCellAt(float x, float y) {
        Cell cell = hitCell(x, y);
        if (cell == null || used[cell.row][cell.column]) {
            return;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row;
            int dc = cell.column - last.column;
            // A jump of two rows and/or two columns passes exactly over a middle cell; from (0,0)
            // to (2,2) the middle is (1,1). Java's % keeps the sign, so -2 % 2 is 0 and backward
            // jumps count too. Neighbouring or knight-like moves have an odd difference and add
            // nothing.
            if (dr % 2 == 0 && dc % 2 == 0) {
                int midRow = last.row + dr / 2;
                int midColumn = last.column + dc / 2;
                if (!used[midRow][midColumn]) {
                    addCell(new Cell(midRow, midColumn));
                }
            }
        }
        addCell(cell);
    }

    private void addCell(Cell cell) {
        used[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            // The listener gets a copy of the list, so it cannot change the internal pattern.
            listener.onPatternCellAdded(new ArrayList<>(pattern), simplePattern());
        }
    }

    private String simplePattern() {
        // Numbers the cells 1 to 9 row by row: the pattern (0,0), (1,1), (2,2) becomes "159".
        StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            sb.append(cell.row * 3 + cell.column + 1);
        }
        return sb.toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here leaves the gesture to other views, and after a refused ACTION_DOWN
        // no further events of that gesture arrive.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every press starts afresh: the old pattern and any Wrong display are dropped
                // without calling onPatternCleared.
                resetPattern();
                drawing = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched since the last event are replayed first, so a fast swipe still
                // enters the cells it crossed in between.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                addCellAt(touchX, touchY);
                drawing = false;
                // A lift that touched no cell reports nothing.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern), simplePattern());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
            default:
                // Other actions, such as extra pointers, are consumed without a redraw.
                return true;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(cellWidth(), cellHeight());
        int activeColor = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

        if (!pattern.isEmpty()) {
            path.reset();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            if (drawing) {
                path.lineTo(touchX, touchY);
            }
            pathPaint.setColor(activeColor);
            // The stroke width and dot radii scale with the smaller cell side. A 100 px cell gives
            // an 8.3 px line, 12.5 px used dots and 8.3 px idle dots.
            pathPaint.setStrokeWidth(size / 12f);
            canvas.drawPath(path, pathPaint);
        }

        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                dotPaint.setColor(used[r][c] ? activeColor : COLOR_IDLE);
                canvas.drawCircle(centerX(c), centerY(r), used[r][c] ? size / 8f : size / 12f, dotPaint);
            }
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public static class Cell {
        public final int row;
        public final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /** Pattern callbacks; override the ones needed. */
    public static class OnPatternListener {
        public void onPatternStart() {
        }

        public void onPatternCleared() {
        }

        public void onPatternCellAdded(List<Cell> pattern, String simplePattern) {
        }

        public void onPatternDetected(List<Cell> pattern, String simplePattern) {
        }
    }
}
