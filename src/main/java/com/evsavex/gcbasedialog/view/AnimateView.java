/*
 * Draws one of four loading indicators: a static bitmap, a bitmap turning about its centre, an arc
 * that circles while it grows, pauses and shrinks, or a horizontal progress line. startAnimation
 * picks the mode, stores the bitmap and starts the handler. onMeasure sizes the view and swaps the
 * source bitmap for a copy scaled to the view height. In modes 1 and 2 the handler sets
 * needsUpdate and invalidates every interval milliseconds, and onDraw advances the angles once per
 * tick, so repaints from other causes leave the speed unchanged. release stops the ticks and
 * recycles the bitmaps and paints.
 */
package com.evsavex.gcbasedialog.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

public class AnimateView extends View {
	public int width;
	public int height;
	/**
	 * Created by the first animated startAnimation call and kept, with that call's mode and
	 * interval, until release.
	 */
	public AnimateHandler handler = null;
	public Bitmap bitmap = null;
	/**
	 * Holds the bitmap given to startAnimation only until the next onMeasure scales it into bitmap
	 * and clears it.
	 */
	public Bitmap sourceBitmap = null;
	public boolean visible = true; // View is active or visible
	public int rotateAngle = 0; // 旋转角度
	public Matrix matrix = null;
	public int interval = 15;	// 动画时间间隔
	public Paint paint = null;
	public Paint progressPaint = null;
	public RectF arcRect = null;
	public int color = 0xfff74b1d;	// 描边颜色 
	public int strokeWidth = 6; // 描边宽度
	public int startAngle = 0; // 弧形开始播放的角度
	public int sweepAngle = 0; // 弧形播放的长度
	/**
	 * Arc state: 1 grows the sweep, 2 shrinks it, and 0 is the pause between them, where only the
	 * start angle moves.
	 */
	public int arcPhase = 1;
	public int phaseCounter = 0;
	public int centerX, centerY;
	
	public int mode;	// 动画类型，0：静态图；1：圆形旋形；2：圆环动画；3：进度条
	public int progress = 0;	// 设置进度条的进度，0~100
	/**
	 * The handler sets this on each tick and onDraw clears it, so one tick gives exactly one step.
	 */
	public boolean needsUpdate = false;
	public boolean running;

	public AnimateView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// running is false before startAnimation and after release, so nothing is drawn then.
		if (running) {
			switch (mode) {
			case 0:	// static bitmap
				if(bitmap != null) {
					canvas.drawBitmap(bitmap, 0, 0, null);
				}
				break;
			case 1:	// bitmap animation
				if(bitmap != null) {
					if (needsUpdate) {
						needsUpdate = false;
						rotateAngle += 8;
						if (rotateAngle >= 360) {
							rotateAngle -= 360;
						}
					}
					if(matrix == null) {
						matrix = new Matrix();
					}
					matrix.reset();
					// centerX and centerY come from the scaled bitmap in onMeasure, so the bitmap
					// turns about its own middle.
					matrix.setRotate(rotateAngle, centerX, centerY);
					canvas.drawBitmap(bitmap, matrix, null);
				}
				break;
			case 2:	// Circle animation
				if (needsUpdate) {
					needsUpdate = false;
					if(arcPhase == 1) {
						// 第一阶段：饶圆圈一周，并逐渐增大扫描面积至270度以上
						startAngle += 5;
						if(startAngle >= 360) {
							startAngle -= 360;
						}
						
						// 弧形扫描长度，达到270度后进入过渡阶段
						sweepAngle += 12;
						// Starting from 0, the sweep reaches 276 after 23 ticks (22 ticks give
						// only 264) and then pauses.
						if(sweepAngle >= 270) {
							arcPhase = 0; // 进入过渡阶段
						}
					}else if(arcPhase == 2){
						// 第二阶段：逐渐减少扫描面积
						startAngle += 17;
						sweepAngle -= 12;
						if(startAngle >= 360) {
							startAngle -= 360;
						}
						// A sweep of 276 falls to 12 after 22 ticks and to 0 on the next, which is
						// clamped to 10.
						if(sweepAngle <= 10) {
							arcPhase = 0;
							sweepAngle = 10; // 保持一个基本面积，不能小于10度
						}
					}else {
						// 两个阶段之间的过渡：旋转18次后切换阶段
						startAngle += 5;
						if(startAngle >= 360) {
							startAngle -= 360;
						}
						phaseCounter++;
						if(phaseCounter >= 18) {
							phaseCounter = 0;
							arcPhase = 2;
							// After shrinking, the sweep sits at 10, so the pause leads back to
							// growing; after growing it is above 10, so the pause leads to
							// shrinking.
							if(sweepAngle <= 10) {
								arcPhase = 1;
							}

						}
					}
				}

				// Worked once from the size at first draw and cleared only by release. With width
				// 240 and height 300: radius 20, cxc 100, rect (20, 50, 220, 250), a 200-pixel
				// square inset so the stroke fits, and a stroke of 20 clamped to 12.
				if(arcRect == null) {
					// 根据控件的大小设置动画的区域(宽高相等，选取短的那一边做填充直径)
					float cx = width;
					float cy = height;
					float radius = cx/12;
					float cxc = cx/2 - radius;
					if(width > height) {
						radius = cy/12;
						cxc = cy/2 - radius;
					}
					strokeWidth = (int) radius;
					
					// 设置区间
					if(strokeWidth < 6) {
						strokeWidth = 6;
					}
					if(strokeWidth > 12) {
						strokeWidth = 12;
					}
					
					// 重新设置描边宽度
					if(paint != null) 
						paint.setStrokeWidth(strokeWidth);
					
					// 圆形区域
					arcRect = new RectF(cx/2 - cxc,
										cy/2 - cxc,
										width - (cx/2 - cxc),
										height - (cy/2 - cxc));
				}
				
				// When paint was null above, initPaint here picks up the clamped strokeWidth.
				if(paint == null) {
					initPaint();
				}
				canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);
				break;
			case 3:	// 进度条动画
				if(paint == null) {
					initPaint();
				}
				// Progress 40 on a width of 500 ends the coloured line at x = 200.
				float endX = (float) progress * width / 100f;
				canvas.drawLine(0, centerY, endX, centerY, paint);
				
				// The grey rest of the track is drawn only while progress is under 100; its stroke
				// width is fixed when progressPaint is first made.
				if(width > endX) {
					if(progressPaint == null) {
						progressPaint = new Paint();
						progressPaint.setStyle(Paint.Style.STROKE);
						progressPaint.setStrokeWidth(strokeWidth);
						progressPaint.setAntiAlias(true);
						progressPaint.setColor(0xFFC3C3C3);
						progressPaint.setStrokeCap(Paint.Cap.ROUND);
					}
					canvas.drawLine(endX, centerY, width, centerY, progressPaint);
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int mWidthSize = MeasureSpec.getSize(widthMeasureSpec);
		int mHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		int mHeightSize = MeasureSpec.getSize(heightMeasureSpec);
		// A mode of 0 is UNSPECIFIED. With no exact size, the view takes the bitmap's size (the
		// scaled one once the source is spent), or 100 when there is no bitmap.
		if(mWidthMode == MeasureSpec.AT_MOST || mWidthMode == 0) {
			width = sourceBitmap != null ? sourceBitmap.getWidth() : bitmap != null ? bitmap.getWidth() : 100;
		}else if(mWidthMode == MeasureSpec.EXACTLY) {
			width = mWidthSize;
		}
		
		if(mHeightMode == MeasureSpec.AT_MOST || mHeightMode == 0) {
			height = sourceBitmap != null ? sourceBitmap.getHeight() : bitmap != null ? bitmap.getHeight() : 100;
		}else if(mHeightMode == MeasureSpec.EXACTLY) {
			height = mHeightSize;
		}
		
		// 设置测量的大小
		setMeasuredDimension(width, height); 
		
		// 进度条画在垂直中线上
		centerY = 0;
		// Heights of 6 or less put the line at y = 0. When a bitmap is scaled below, its centre
		// replaces this value.
		if(height > 6) {
			centerY = height / 2;
		}
		
		if(sourceBitmap != null) {
			// A 48-pixel-high source in a 96-pixel-high view gives rate 2, so the drawn bitmap is
			// twice as large.
			float rate = height / (float)sourceBitmap.getHeight();
			bitmap = scaleBitmap(sourceBitmap, rate);
			// At rate 1 scaleBitmap hands back the source itself, which is drawn from now on.
			if (bitmap != sourceBitmap) {
				sourceBitmap.recycle();
			}
			// With the source cleared, later measures take their size from the scaled bitmap and
			// do not scale again.
			sourceBitmap = null;
			centerX = bitmap.getWidth() / 2;
			centerY = bitmap.getHeight() / 2;
		}
		
	}
	
	/**
	 * Once active is false, the handler stops rescheduling, so switching back on must queue a new
	 * tick.
	 */
	public void setAnimateStatus(boolean isVisible) {
		visible = isVisible;
		if(handler != null) {
			handler.active = visible;
			if(visible) {
				handler.sendEmptyMessageDelayed(mode, interval);
			}
		}
	}

	@Override
	public void setVisibility(int visibility) {
    	super.setVisibility(visibility);
    	visible = (visibility == VISIBLE);
    	if(handler != null) {
    		handler.active = visible;
    		if(visible) {
    			handler.sendEmptyMessageDelayed(mode, interval);
    		}
    	}
    	// This queues a second tick beside the one above; the handler drops pending messages of
    	// the same what when a tick runs.
    	if(visible && handler != null && mode != 0) {
    		handler.sendEmptyMessageDelayed(mode, interval);
    	}
    }
	
	public static class AnimateHandler extends Handler {
		/**
		 * Held weakly so queued messages do not keep the view alive; ticks end once it is gone.
		 */
		public WeakReference<AnimateView> viewRef;
		public int messageWhat;
		public int delay;
		public boolean active = true;
		
		public AnimateHandler(AnimateView view, int code, int delay) {
			this.viewRef = new WeakReference<AnimateView>(view);
			this.messageWhat = code;
			this.delay = delay;
		}

		@Override
		public void handleMessage(Message msg) {
			if(viewRef == null) {
				return ; 
			}
			AnimateView targetView = viewRef.get();
			if(targetView == null) {
				return ; 
			}
			switch (msg.what) {
			case 1:
			case 2:
				// Clearing queued duplicates first keeps a single chain of ticks even after
				// setVisibility or setAnimateStatus queued extra ones.
				removeMessages(msg.what);
				if(active) {
					targetView.needsUpdate = true;
					targetView.postInvalidate();
					sendEmptyMessageDelayed(messageWhat, delay);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * A null bitmap with isAnimate chooses the arc (mode 2), a bitmap chooses rotation (mode 1),
	 * and isAnimate false shows the bitmap still. The first tick waits 220 ms.
	 */
	public void startAnimation(Bitmap bitmap, boolean isAnimate, int duration) {
		sourceBitmap = bitmap;
		mode = 0;
		if(duration > 0) {
			// At 8 degrees per tick a turn takes 45 ticks, so a duration of 1800 gives an interval
			// of 40 and one turn in about 1800 ms.
			interval = duration * 8 / 360;
		}
		if(isAnimate) {
			mode = 1;
			if(this.sourceBitmap == null) {
				mode = 2;
			}
			if(handler == null) {
				handler = new AnimateHandler(this, mode, interval);
			}
			handler.sendEmptyMessageDelayed(mode, 220);
		}
		running = true;
		// The drawn bitmap is made in onMeasure, so a view already laid out is measured again.
		requestLayout();
		postInvalidate();
	}
	
	/**
	 * Drawing stops until startAnimation runs again, and that call builds a new handler with its
	 * own mode.
	 */
	public void release() {
		running = false;
		visible = false;
		if(matrix != null) {
			matrix.reset();
		}
		matrix = null;
		
		if(handler != null) {
			handler.removeMessages(mode);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if(paint != null) {
			paint.reset();
		}
		paint = null;
		if(progressPaint != null) {
			progressPaint.reset();
		}
		progressPaint = null;
		arcRect = null;
		// 释放源位图
		if(sourceBitmap != null) {
			if(!sourceBitmap.isRecycled()) {
				sourceBitmap.recycle();
			}
			sourceBitmap = null;
		}
		if(bitmap != null) {
			if(!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
		}
	}
	
	/**
	 * Rereads strokeWidth and color on each call, so setColor updates an existing paint too.
	 */
	public final void initPaint() {
		if(paint == null) {
			paint = new Paint();
			}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	public void setColor(int color) {
		this.color = color;
		initPaint(); // 初始化画笔
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}
	
	/**
	 * 缩放本地图片
	 * @param sourceBitmap 源图片
	 * @param rate 倍率
	 * @return 缩放后的bitmap
	 */
	private Bitmap scaleBitmap(Bitmap sourceBitmap, float rate) {
	    if (sourceBitmap == null) {
	        return null;
	    }
	    int width = sourceBitmap.getWidth();
	    int height = sourceBitmap.getHeight();
	    // 设置缩放比例
	    Matrix matrix = new Matrix();
	    matrix.preScale(rate, rate);
	    // 新的图片
	    Bitmap targetBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, false);
	    // When createBitmap hands back the source itself, it is returned as is; onMeasure compares
	    // against the source before recycling it.
	    if (targetBitmap.equals(sourceBitmap)) {
	        return sourceBitmap;
	    }
	    return targetBitmap;
	}


}
