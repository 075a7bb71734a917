/*
 * Horizontal scroll view whose gesture interception can be switched off through touchEnabled, so
 * child views keep receiving touches that would otherwise start a scroll.
 */
package com.velsaren;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class OnOffHorizontalScrollView extends HorizontalScrollView
{
	public boolean touchEnabled = true;
	
	public OnOffHorizontalScrollView(Context context)
	{
		super(context);
	}
	
	public OnOffHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public OnOffHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e)
	{
		// With touchEnabled false it never takes the gesture from its children.
		return touchEnabled ? super.onInterceptTouchEvent(e) : false;
	}
}
