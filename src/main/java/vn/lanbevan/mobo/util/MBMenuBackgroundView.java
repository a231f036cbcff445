/*
 * Draws a white pill shape on a translucent SurfaceView, made of two circles whose diameter equals
 * the view height joined by a rectangle, and slides one end across the width to grow or shrink it.
 * A DrawThread keeps locking the surface canvas and calling onDraw, which paints the current shape
 * and moves the circles and rectangle by speed pixels per frame. runAnimation, showWithAnimation
 * and hideWithAnimation only set flags and start positions. When an end is reached, onDraw posts
 * to a Handler that calls the listener's doneAnimation. Positions mean something only after
 * surfaceChanged has stored the surface size.
 */
package vn.lanbevan.mobo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MBMenuBackgroundView extends SurfaceView implements
		SurfaceHolder.Callback {
	int framesCount = 0;
	int framesCountAvg = 0;
	long framesTimer = 0;
	long timePrev = 0;
	long timePrevFrame = 0;
	/**
	 * animationType is compared only with LEFT_TO_RIGHT, so any other value takes the
	 * right-to-left branches in onDraw.
	 */
	public static final int RIGHT_TO_LEFT = 1;
	public static final int LEFT_TO_RIGHT = 2;
	long timeNow;
	long now;
	/**
	 * isShow and isHide choose which block of onDraw moves the shape; with both false,
	 * runAnimation's collapse runs.
	 */
	boolean isShow = false;
	boolean isHide = false;
	/**
	 * Set in surfaceChanged; until then onDraw only clears the canvas and paints nothing.
	 */
	boolean isStarted = false;

	public Canvas mCanvas;

	public interface MBMenuDoneAniationListener {
		public void doneAnimation();
	}

	MBMenuDoneAniationListener listener;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the view, so
	 * doneAnimation runs there and not on DrawThread.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (null != listener)
				listener.doneAnimation();
		}
	};

	/**
	 * The view is not laid out yet, so getWidth and getHeight return 0 here and every derived
	 * position starts at 0 until surfaceChanged sets real values.
	 */
	int width = getWidth();
	int height = getHeight();
	int cirleY = height / 2;
	int leftCircleX = height / 2;
	int rightCircleX = height / 2;
	Paint paint = new Paint();
	/**
	 * Pixels moved per drawn frame; there is no frame timing, so the visible speed depends on how
	 * fast DrawThread loops.
	 */
	public int speed;
	boolean animationStarted;
	int animationType;
	boolean first;
	/**
	 * rectX is how far the rectangle's left edge sits to the right of the left radius, and
	 * rectWidth is how far its right edge sits to the left of the right radius.
	 */
	int rectX;
	int rectY;
	int rectWidth;
	int rectHeight;

	long timeDelta;

	private DrawThread thread;

	public MBMenuBackgroundView(Context context) {
		super(context);

		paint.setAntiAlias(true);

		getHolder().addCallback(this);

		setFocusable(true);

		speed = 35;

		animationStarted = false;

		// Created here but started in surfaceCreated, once a surface exists.
		thread = new DrawThread(getHolder(), this);

		// Translucent format lets the CLEAR drawing in onDraw show whatever lies behind the view.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// The locked surface canvas keeps the previous frame, so it is wiped before each redraw.
		canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
		canvas.drawARGB(0, 0, 0, 0);

		Paint clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.CLEAR));

		if (isStarted) {
			paint.setStyle(Style.FILL);
			paint.setColor(Color.WHITE);

			canvas.drawCircle(leftCircleX, cirleY, height / 2, paint);
			canvas.drawCircle(rightCircleX, cirleY, height / 2, paint);

			Rect rect = new Rect();

			// Example: canvas 400x60, rectX 0, rectWidth 0 gives a rectangle from 30 to 370, which
			// spans exactly between the two circle centres.
			int tempWidth = canvas.getWidth() - (rectWidth + canvas.getHeight() / 2);

			rect.set(canvas.getHeight() / 2 + rectX, 0, tempWidth,
					canvas.getHeight());

			canvas.drawRect(rect, paint);
		}
		if (animationStarted) {
			if (!(isHide) && !(isShow)) {
				if (animationType == LEFT_TO_RIGHT) {
					// Collapse toward the right end. With width 400, height 60 and speed 35, the
					// limit is 335: leftCircleX goes 30, 65, … 310, 345, then snaps to 370 with
					// rectX 340, so the rectangle runs from 370 to 370.
					if (leftCircleX < width - height / 2 - speed) {
						leftCircleX += speed;
						rectX += speed;
					} else if (leftCircleX >= width - height / 2 - speed) {
						leftCircleX = width - height / 2;
						rectX = width - height;
						animationStarted = false;

						this.sendhandler();

					}
				} else {
					// Mirror of the case above: the right circle moves left until it snaps to
					// height/2, and rectWidth grows to width - height, so the rectangle has zero
					// width.
					if (rightCircleX > height / 2 + speed) {
						rightCircleX -= speed;
						rectWidth += speed;

					} else if (rightCircleX <= height / 2 + speed) {
						rightCircleX = height / 2;
						rectWidth = width - height;
						animationStarted = false;

						this.sendhandler();
					}
				}
			}
			// Show grows the shape from the collapsed end that showWithAnimation placed, and the
			// inset shrinks back to 0 as the moving circle reaches the far end.
			if (isShow) {
				if (animationType == LEFT_TO_RIGHT) {
					if (rightCircleX < width - height / 2 - speed) {
						rightCircleX += speed;
						rectWidth -= speed;
					} else if (rightCircleX >= width - height / 2 - speed) {
						rightCircleX = width - height / 2;
						rectWidth = 0;
						animationStarted = false;
						first = false;

						this.sendhandler();
					}
				} else {
					if (leftCircleX > height / 2 + speed) {
						leftCircleX -= speed;
						rectX -= speed;
					} else if (leftCircleX <= height / 2 + speed) {
						leftCircleX = height / 2;
						rectX = 0;
						animationStarted = false;
						first = false;

						this.sendhandler();
					}
				}
			}

			// Hide does not move anything itself. It calls runAnimation in the opposite direction
			// to the last show, which clears isHide, so the collapse starts on the next frame.
			if (isHide) {
				animationStarted = false;
				if (animationType == LEFT_TO_RIGHT) {
					this.runAnimation(RIGHT_TO_LEFT, listener);
				} else {
					this.runAnimation(LEFT_TO_RIGHT, listener);
				}
			}
		}

	}

	public void sendhandler() {
		mhandler.sendEmptyMessage(0);
	}

	/**
	 * A Thread can be started only once, so after surfaceDestroyed has ended the old loop, a new
	 * DrawThread is made.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if (thread.getState() == Thread.State.NEW) {
			thread.start();
		}
		if (thread.getState() == Thread.State.TERMINATED) {
			thread = new DrawThread(getHolder(), this);
			thread.start();
		}
		thread.setRunning(true);
	}

	/**
	 * Resets to the fully shown shape: circles at both ends and both insets 0. This drops the
	 * position of any animation in progress.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		this.width = width;
		this.height = height;
		cirleY = height / 2;
		leftCircleX = height / 2;
		rightCircleX = this.width - height / 2;
		rectHeight = height;
		rectWidth = 0;
		rectX = 0;
		rectY = 0;

		isStarted = true;
	}

	/**
	 * Stops the loop and waits for the thread to finish so nothing draws after the surface is
	 * gone. An interrupted join is retried.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		thread.setRunning(false);
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				/* do nothing */}
		}
	}

	class DrawThread extends Thread {
		private SurfaceHolder surfaceHolder;
		private MBMenuBackgroundView drawView;
		/**
		 * volatile so that setRunning(false), called on another thread, is seen by the loop.
		 */
		private volatile boolean run = true;

		public DrawThread(SurfaceHolder surfaceHolder,
				MBMenuBackgroundView gameView) {
			this.surfaceHolder = surfaceHolder;

			this.drawView = gameView;
		}

		public void setRunning(boolean run) {
			this.run = run;

		}

		@SuppressLint("WrongCall")
		@Override
		public void run() {
			Canvas c;

			while (run) {

				// While the surface is invalid, the loop keeps spinning without drawing.
				if (surfaceHolder.getSurface().isValid()) {
					c = null;
					try {
						// Uses the same monitor as the synchronized animation methods, so their
						// state changes never land in the middle of a frame.
						synchronized (drawView) {
							c = surfaceHolder.lockCanvas(null);

							if (null != c)
								MBMenuBackgroundView.this.onDraw(c);

						}
					} finally {
						// Done in finally so a locked canvas is always posted, even if onDraw
						// throws.
						if (c != null) {
							surfaceHolder.unlockCanvasAndPost(c);

						}
					}

				}
			}
		}

	}

	/**
	 * Starts a collapse in the given direction. If the surface is already collapsed at that end,
	 * the first frame snaps and reports done at once.
	 */
	public synchronized void runAnimation(int type, MBMenuDoneAniationListener listener) {

		this.listener = listener;

		animationType = type;

		animationStarted = true;
		isShow = false;
		isHide = false;
	}

	/**
	 * Moves the shape to its collapsed form at the start end before growing: for LEFT_TO_RIGHT
	 * both circles sit at the left, for the other type both sit at the right.
	 */
	public synchronized void showWithAnimation(int type, MBMenuDoneAniationListener listener) {

		this.listener = listener;

		animationType = type;

		animationStarted = true;

		first = true;
		isShow = true;
		isHide = false;

		if (type == LEFT_TO_RIGHT) {
			rightCircleX = height / 2;

			rectWidth = width - height;
		} else {
			leftCircleX = width - height / 2;
			rectX = width - height;
		}

	}

	/**
	 * Keeps the animationType from the last call, which onDraw reverses.
	 */
	public synchronized void hideWithAnimation(MBMenuDoneAniationListener listener) {
		this.listener = listener;

		isShow = false;
		isHide = true;
		animationStarted = true;

	}

}
