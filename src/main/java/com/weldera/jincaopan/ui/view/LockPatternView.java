/*
 * Turns touches into a pattern of up to nine cells on a 3×3 grid and draws it. Each touch point is
 * tested against the cell circles. A newly hit cell is appended to mPattern and marked in
 * mPatternDrawLookup; when it lies two steps from the previous cell in a straight line or on a
 * diagonal, the cell between them is appended first. The listener hears when a pattern is cleared,
 * started, grown and finished. onDraw reads the same list and lookup, in the colour of the current
 * DisplayMode.
 */
package com.weldera.jincaopan.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码控件：手指经过的圆点依次连成图案，抬起时把图案交给OnPatternListener
 */
public class LockPatternView extends View {

	/**
	 * 九宫格中的一个点，row、column取值0~2
	 */
	public static class Cell {
		/**
		 * Nine shared instances built once, so Cell.of always returns the same object for a
		 * position; a row or column outside 0..2 throws ArrayIndexOutOfBoundsException.
		 */
		private static final Cell[][] sCells = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return sCells[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	/**
	 * 显示模式：Correct正常，Wrong错误(红色)
	 */
	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private OnPatternListener mOnPatternListener;
	/**
	 * Cells in the order they were hit; a cell appears at most once because checkForNewHit skips
	 * cells already marked in mPatternDrawLookup.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Indexed [row][column] and kept in step with mPattern by addCell and resetPattern; it makes
	 * the "already used" test constant-time.
	 */
	private final boolean[][] mPatternDrawLookup = new boolean[3][3];
	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	private boolean mPatternInProgress = false;
	/**
	 * Last finger position, used only to draw the trailing line from the last cell while a pattern
	 * is in progress.
	 */
	private float mInProgressX = -1;
	private float mInProgressY = -1;

	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private static final int COLOR_NORMAL = 0xFFCCCCCC;
	private static final int COLOR_CORRECT = 0xFF3FA9F5;
	private static final int COLOR_WRONG = 0xFFE53935;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke widths are given in dp and scaled by density, so a density of 2 gives a ring
		// stroke of 4 px and a path stroke of 8 px.
		float density = getResources().getDisplayMetrics().density;
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(2 * density);
		mDotPaint.setStyle(Paint.Style.FILL);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeWidth(4 * density);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		setClickable(true);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mPatternDisplayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		resetPattern();
	}

	/**
	 * Clears state without calling the listener; onTouchEvent reports onPatternCleared itself
	 * after calling this. Resetting also returns the display mode to Correct.
	 */
	private void resetPattern() {
		mPattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mPatternDrawLookup[i][j] = false;
			}
		}
		mPatternDisplayMode = DisplayMode.Correct;
		mPatternInProgress = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// Both sides take the smaller measured size, so the grid's cells stay square.
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerXForColumn(int column) {
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
	}

	private float centerYForRow(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
	}

	private float radius() {
		// The hit and ring radius is 30% of the smaller cell side; a 300 px view with no padding
		// has 100 px cells and a 30 px radius.
		return Math.min(cellWidth(), cellHeight()) * 0.3f;
	}

	/** 手指所在位置命中的点(圆内)，没有则返回null */
	private Cell checkForNewHit(float x, float y) {
		// Scans in row-major order and returns the first unused cell whose circle contains the
		// point; cells already in the pattern never match.
		float r = radius();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float dx = x - centerXForColumn(j);
				float dy = y - centerYForRow(i);
				if (dx * dx + dy * dy <= r * r && !mPatternDrawLookup[i][j]) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	/** 命中新的点时加入图案，跨过的中间点一并加入 */
	private Cell detectAndAddHit(float x, float y) {
		Cell cell = checkForNewHit(x, y);
		if (cell == null) {
			return null;
		}
		if (!mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = cell.getRow() - last.getRow();
			int dColumn = cell.getColumn() - last.getColumn();
			// A gap of two in both directions, or two in one and zero in the other, means a cell
			// was jumped. From (0,0) to (0,2) the difference is (0,2) and the middle is (0,1);
			// from (0,0) to (2,2) it is (1,1). A move such as (0,0) to (1,2) has a row difference
			// of 1 and adds nothing.
			if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
				Cell middle = Cell.of(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
				if (!mPatternDrawLookup[middle.getRow()][middle.getColumn()]) {
					addCell(middle);
				}
			}
		}
		addCell(cell);
		return cell;
	}

	private void addCell(Cell cell) {
		mPatternDrawLookup[cell.getRow()][cell.getColumn()] = true;
		mPattern.add(cell);
		if (mOnPatternListener != null) {
			// The listener gets a copy, so changes it makes don't reach mPattern.
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new touch discards the previous pattern. A pattern starts here only if the
			// press lands inside a circle; otherwise handleMove starts it later.
			resetPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			mInProgressX = x;
			mInProgressY = y;
			if (checkForNewHit(x, y) != null) {
				mPatternInProgress = true;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternStart();
				}
				detectAndAddHit(x, y);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Batched intermediate points are replayed first, so a fast swipe still hits every
			// cell it crossed, in order.
			for (int i = 0; i < event.getHistorySize(); i++) {
				handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			handleMove(x, y);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// Clearing mPatternInProgress stops the trailing line. The pattern and its lookup stay
			// in place, so it remains drawn until the next press, a cancel or clearPattern.
			if (!mPattern.isEmpty()) {
				mPatternInProgress = false;
				invalidate();
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			resetPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			return true;
		}
		return false;
	}

	private void handleMove(float x, float y) {
		mInProgressX = x;
		mInProgressY = y;
		// The first hit after a press that missed every cell fires onPatternStart once.
		if (checkForNewHit(x, y) != null) {
			if (!mPatternInProgress) {
				mPatternInProgress = true;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternStart();
				}
			}
			detectAndAddHit(x, y);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Lines, filled dots and the rings of used cells share one colour; unused rings are always
		// drawn in COLOR_NORMAL.
		int color = mPatternDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
		float r = radius();

		// 连线
		mPathPaint.setColor(color);
		// Consecutive cells are joined centre to centre, and the middle cells that detectAndAddHit
		// inserts give each jump its own segment.
		for (int i = 1; i < mPattern.size(); i++) {
			Cell a = mPattern.get(i - 1);
			Cell b = mPattern.get(i);
			canvas.drawLine(centerXForColumn(a.getColumn()), centerYForRow(a.getRow()),
					centerXForColumn(b.getColumn()), centerYForRow(b.getRow()), mPathPaint);
		}
		if (mPatternInProgress && !mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			canvas.drawLine(centerXForColumn(last.getColumn()), centerYForRow(last.getRow()),
					mInProgressX, mInProgressY, mPathPaint);
		}

		// 圆点
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float cx = centerXForColumn(j);
				float cy = centerYForRow(i);
				if (mPatternDrawLookup[i][j]) {
					mCirclePaint.setColor(color);
					mDotPaint.setColor(color);
					// A used cell gets a filled dot of one third of the radius inside its ring.
					canvas.drawCircle(cx, cy, r / 3f, mDotPaint);
				} else {
					mCirclePaint.setColor(COLOR_NORMAL);
				}
				canvas.drawCircle(cx, cy, r, mCirclePaint);
			}
		}
	}
}
