/*
 * Declares a PopupWindow subclass that only forwards its constructors to PopupWindow and adds no
 * behaviour. It also nests its own LinedEditText, which paints a ruled line under each text line
 * like the editor in NotesPopupWindow.
 */
package com.velsaren;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alrevia.R;

public class NotesPopupWindow2 extends PopupWindow
{
	public NotesPopupWindow2()
	{
		super();
	}
	
	public NotesPopupWindow2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public NotesPopupWindow2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public static class LinedEditText extends EditText
	{

		public LinedEditText(Context context)
		{
			super(context);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(context.getResources().getColor(R.color.gray));
		}
		
		private Rect mRect = new Rect();
		private Paint mPaint = new Paint();
		
		@Override
		protected void onDraw(Canvas canvas)
		{
			// Each rule is drawn 2 px below the line's baseline, across the bounds that
			// getLineBounds fills in. This happens before super.onDraw so the text lands on top.
			final int linesHeightOffset = 2;
			
			int count = getLineCount();
			Rect r = mRect;
			Paint paint = mPaint;
			
			for (int i = 0; i < count; i++)
			{
				int baseline = getLineBounds(i, r);
				
				canvas.drawLine(r.left, baseline + linesHeightOffset, r.right, baseline + linesHeightOffset, paint);
			}
			
			super.onDraw(canvas);
		}
	}
}
