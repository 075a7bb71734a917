/*
 * Vertical scroll view that adds a draggable fast-scroll thumb on its right edge, and whose
 * touchEnabled flag stops it from intercepting child touches. The thumb's vertical position,
 * thumbOffset, is kept in view coordinates and is the shared state. onScrollChanged and
 * onSizeChanged derive it from the scroll position, a drag sets it and derives the scroll from it,
 * and draw places the thumb by it. Callers switch the thumb on or off with updateFastScroll, which
 * depends on the content height.
 */
package com.velsaren;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class OnOffScrollView extends ScrollView
{
	public boolean touchEnabled = true;
	private Drawable thumb;
	private int thumbWidth;
	private int thumbHeight;
	private int thumbOffset = 0;
	private boolean dragging = false;
	
	public OnOffScrollView(Context context)
	{
		super(context);
		initThumb();
	}
	
	public OnOffScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initThumb();
	}
	
	public OnOffScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initThumb();
	}
	
	private void initThumb()
	{
		{
			Resources r = getContext().getResources();
			// Loads the platform's scrollbar handle drawable by resource name; its intrinsic size
			// fixes the thumb size.
			thumb = r.getDrawable(Resources.getSystem().getIdentifier("android:drawable/scrollbar_handle_accelerated_anim2", null, null));
			thumbWidth = thumb.getIntrinsicWidth();
			thumbHeight = thumb.getIntrinsicHeight();
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e)
	{
		// The thumb's bounds are set only in draw, so before the first draw they are empty and no
		// touch hits them. A hit takes the gesture away from the children.
		if (fastScrollEnabled && e.getAction() == MotionEvent.ACTION_DOWN)
			if (thumb.getBounds().contains((int) e.getX(), (int) e.getY()))
			{
				dragging = true;
				return true;
			}
		
		return touchEnabled ? super.onInterceptTouchEvent(e) : false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		if (fastScrollEnabled)
			if (e.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (thumb.getBounds().contains((int) e.getX(), (int) e.getY()))
				{
					dragging = true;
					return true;
				}
			}
			else if (e.getAction() == MotionEvent.ACTION_UP)
			{
				if (dragging)
				{
					dragging = false;
					return true;
				}
			}
			else if (e.getAction() == MotionEvent.ACTION_MOVE)
			{
				if (dragging)
				{
					int vHeight = getHeight();
					int range = getChildAt(0).getHeight() - vHeight;
					// Centres the thumb on the finger, clamps it into [0, vHeight - thumbHeight]
					// and maps it linearly to a scroll. With vHeight 1000, thumbHeight 100 and a
					// 5000 px child, range is 4000, so y 550 gives offset 500 and scrollY
					// 4000*500/900 = 2222.
					thumbOffset = (int) e.getY() - thumbHeight / 2;
					if (thumbOffset < 0)
						thumbOffset = 0;
					else if (thumbOffset + thumbHeight > vHeight)
						thumbOffset = vHeight - thumbHeight;
					
					scrollTo(getScrollX(), (int) (range * (float) thumbOffset / (vHeight - thumbHeight)));
					return true;
				}
			}
		
		return super.onTouchEvent(e);
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		
		if (fastScrollEnabled)
		{
			int scrolly = getScrollY();
			int width = getWidth();
			thumb.setBounds(width - thumbWidth, thumbOffset, width, thumbOffset + thumbHeight);
			// The canvas is in scrolled content coordinates, so translating by scrollY keeps the
			// thumb fixed at thumbOffset on screen. This matches the unscrolled view coordinates
			// that touch events use.
			canvas.translate(0, scrolly);
			thumb.draw(canvas);
			canvas.translate(0, -scrolly);
			invalidate(width - thumbWidth, thumbOffset + scrolly, width, scrolly + thumbOffset + thumbHeight);
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		
		{
			int vHeight = getHeight();
			int range = getChildAt(0).getHeight() - vHeight;
			
			// Inverse of the drag mapping: in the example above, scrollY 2222 gives thumbOffset
			// 900*2222/4000 = 499. With nothing to scroll, the thumb stays at the top.
			if (range > 0)
				thumbOffset = (int) ((vHeight - thumbHeight) * (float) t / range);
			else
				thumbOffset = 0;
		}
	}
	
	private boolean fastScrollEnabled = true;
	
	public final void updateFastScroll()
	{
		int vHeight = getHeight();
		int range = getChildAt(0).getHeight() - vHeight;
		// Enabled only when the scroll range exceeds three view heights, e.g. a 1000 px view needs
		// a child taller than 4000 px. Disabling also ends any drag in progress.
		if (range > getHeight() * 3)
			fastScrollEnabled = true;
		else
		{
			fastScrollEnabled = false;
			dragging = false;
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		int range = getChildAt(0).getHeight() - h;
		
		// Recomputes the thumb position for the new height h, using the same proportion as
		// onScrollChanged.
		if (thumb != null)
		{
			if (range > 0)
				thumbOffset = (int) ((float) getScrollY() * (h - thumbHeight) / range);
			else
				thumbOffset = 0;
		}
	}
}
