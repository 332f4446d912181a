/*
 * Draws a bitmap strip that the user drags horizontally by changing the scroll offset, and records
 * which item page is showing. setup must run first: it stores the bitmap and item geometry and
 * creates the Scroller that the touch and snap code use. The first measure scrolls the strip to
 * its right end and then back by extraItems items. Drags are bounded by scrollLimit on the left
 * and by the bitmap's right edge. On release, a fast fling goes to SliderScroller; otherwise
 * snapToPage aligns to an item and computes currentPage.
 */
package galmevel.MediaPlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

public class Slider extends View {
	private Bitmap background;
	private Rect clipRect;
	private Paint paint;
	private int clipWidth = 40, clipHeight = 60, currentPage;
	private int lastX = 0, downX;
	Scroller scroller;
	private boolean needsInitialScroll;
	int contentWidth;
	private int contentHeight;
	private int offset = 0;
	int itemWidth = 64;
	private int itemCount = 4, lastPage = 0, maxFlingVelocity;
	private int extraItems = 2;
	/**
	 * The leftmost allowed scrollX is -scrollLimit, where scrollLimit is width - itemCount *
	 * itemWidth - offset. For example, a width of 480 with 4 items of 64 and offset 0 gives 224,
	 * so drags stop once scrollX reaches -224.
	 */
	int scrollLimit;
	int touchState = 0;
	private long downTime = 0, upTime = 0;
	private Marker listener;

	public Slider(Context context) {
		super(context);
	}

	public Slider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Slider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setOffset(int off) {
		offset = off;
		// Reads the measured width, so calling this before measurement computes the limit from a
		// width of 0.
		scrollLimit = getMeasuredWidth() - itemCount * itemWidth - offset;

	}

	/**
	 * Sets needsInitialScroll, so calling setup again repeats the initial scroll on the next
	 * measure.
	 */
	public final void setup(Bitmap value, int itemWidth, int itemCount) {
		this.background = value;
		this.itemWidth = itemWidth;
		this.itemCount = itemCount;
		scrollLimit = getMeasuredWidth() - this.itemCount * this.itemWidth
				- offset;
		this.contentWidth = this.background.getWidth();
		this.contentHeight = this.background.getHeight();
		this.scroller = new Scroller(getContext());
		this.clipRect = new Rect();
		setClickable(true);
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setColor(0x44FF0000);

		this.clipRect.set(0, 0, clipWidth, clipHeight);

		this.needsInitialScroll = true;

		maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w, h;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// EXACTLY takes the given size, UNSPECIFIED takes the bitmap size, and AT_MOST takes the
		// smaller of the two. Before setup, the bitmap sizes are 0.
		switch (widthMode) {
		case MeasureSpec.EXACTLY:
			w = widthSize;
			break;
		case MeasureSpec.UNSPECIFIED:
			w = contentWidth;
			break;
		default:
			w = Math.min(contentWidth, widthSize);
			break;
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		switch (heightMode) {
		case MeasureSpec.EXACTLY:
			h = heightSize;
			break;
		case MeasureSpec.UNSPECIFIED:
			h = contentHeight;
			break;
		default:
			h = Math.min(contentHeight, heightSize);
			break;
		}
		setMeasuredDimension(w, h);
		// For example, with contentWidth 640, width 480, offset 0, items of 64 and extraItems 2,
		// the first scrollBy lands at scrollX 160 and the second at 32.
		if (needsInitialScroll && canScroll()) {
			needsInitialScroll = false;
			scrollBy(contentWidth - getScrollX() - getMeasuredWidth() + offset,
					0);
			scrollBy(-extraItems * itemWidth, 0);
			scrollLimit = getMeasuredWidth() - offset - itemCount * itemWidth;
		}
	}

	private boolean canScroll() {
		// False exactly at the position the initial scroll reaches. With the numbers above, 640 -
		// 32 = 480 - 0 + 128 = 608, so the initial scroll does not run again and that position
		// blocks flings.
		return contentWidth - getScrollX() != getMeasuredWidth() - offset
				+ extraItems * itemWidth;
	}

	public final void setListener(Marker value) {
		this.listener = value;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int currentX = (int) event.getX();
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			if (!scroller.isFinished())
				scroller.abortAnimation();
			lastX = currentX;
			// touchState 1 marks a drag in progress; MOVE events are ignored without it.
			touchState = 1;

			downX = currentX;
			downTime = System.currentTimeMillis();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (touchState != 1)
				break;
			int deltaX = lastX - currentX;
			lastX = currentX;
			// A negative delta means the finger moved right, so scrollX decreases while it is
			// still above -scrollLimit, and the gesture is marked backward.
			if (deltaX < 0) {
				if (getScrollX() > -scrollLimit) {
					setDirection(false, true);
					scrollBy(deltaX, 0);
				}
			} else if (deltaX > 0) {
				// A leftward drag is capped at the bitmap's right edge. For example, 640 - 32 -
				// 480 + 0 leaves 128 px, so a 200 px move scrolls only 128.
				int availableToScroll = contentWidth - getScrollX()
						- getWidth() + offset;
				if (availableToScroll > 0) {
					setDirection(true, false);
					scrollBy(Math.min(availableToScroll, deltaX), 0);

				}
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			upTime = System.currentTimeMillis();
			VelocityTracker velocityTracker = this.velocityTracker;
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int initialVelocity = (int) velocityTracker.getXVelocity();

			// Velocity is in px per second. A fling happens only when the speed exceeds 500 in the
			// direction the drag last went: positive pairs with backward, negative with forward.
			// Everything else snaps.
			if ((initialVelocity > 500) && canScroll() && backward) {
				new SliderScroller(this).fling(initialVelocity);
			} else if ((initialVelocity < -500) && canScroll() && forward) {
				new SliderScroller(this).fling(initialVelocity);
			} else {
				snapToPage(forward, backward);
			}
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			break;
		}
		}
		return true;
	}

	boolean forward, backward;

	private void setDirection(boolean f, boolean b) {
		forward = f;
		backward = b;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (background != null)
			canvas.drawBitmap(background, 0, 0, null);
	}

	private VelocityTracker velocityTracker;
	int scrollState;

	final void setPage(int page) {
		if (page != lastPage) {
			lastPage = page;
		}
	}

	// Aligns the scroll position to a whole item, then records the resulting page
	final void snapToPage(boolean forward, boolean backward) {
		scroller.computeScrollOffset();
		// The misalignment is measured from the left limit. For example, scrollX 40 with
		// scrollLimit 224 and items of 64 gives 264 % 64 = 8, so a forward-only drag scrolls on by
		// 56 and anything else scrolls back by 8.
		int move = (getScrollX() + scrollLimit) % itemWidth;
		if (move != 0) {
			if (forward && !backward)
				scrollBy((itemWidth - move), 0);
			else
				scrollBy(-move, 0);
		}
		scroller.computeScrollOffset();
		int availableToScroll = contentWidth - getScrollX()
				- getWidth() + offset;
		// The page is the number of whole items still to the right. For example, scrollX 96 with
		// content 640, width 480 and offset 0 leaves 64 px, which is page 1.
		currentPage = availableToScroll / itemWidth;
	}

	public final int getCurrentPage() {
		return currentPage;
	}
}
