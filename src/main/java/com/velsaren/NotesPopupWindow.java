/*
 * Shows a borderless, undimmed dialog with a lined, scrollable text editor for a note and reports
 * the outcome through OnTextSubmitListener. The static open methods build the whole view tree,
 * wire the buttons and show the dialog. The instance fields carry state between the button
 * handlers and the dismiss listener. In full mode a button row offers an optional delete button
 * plus clear, cancel and OK. With showOnlyButtonMenuCancel there is only a cancel button and
 * nothing is reported back. In full mode, closing the dialog any way other than a button asks
 * whether to save changed text.
 */
package com.velsaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alrevia.R;
import unnamed.HelpDisplay;
import unnamed.HelpStrings;

public final class NotesPopupWindow extends AlertDialog
{
	Activity activity;
	EditText editText;
	/**
	 * Set true on each open and false in the dismiss listener, so it tracks whether the most
	 * recently opened editor is still up; it is shared by all instances.
	 */
	public static boolean showing = false;
	/**
	 * Every closing button clears this before calling dismiss(), so the dismiss listener skips the
	 * save prompt. It stays true only when the dialog closes some other way, such as the back key.
	 */
	boolean promptOnDismiss = true;
	
	/** Receives the edited text, or null when the text is cleared. */
	public interface OnTextSubmitListener
	{
		public abstract void onSubmit(String text);
	}
	
	/**
	 * Stored only in full button mode, so in cancel-only mode neither the dismiss prompt nor any
	 * button ever calls it.
	 */
	OnTextSubmitListener callback = null;
	
	/**
	 * Private: instances are created only through open().
	 */
	private NotesPopupWindow(Context context)
	{
		super(context, R.style.Theme_TransparentDialog);
	}
	
	/**
	 * Full-mode shortcut that passes a null delFunc, so every button except delete is shown.
	 */
	public static final void open(final Activity activity, final String text, OnTextSubmitListener callback)
	{
		open(activity, text, false, callback, null);
	}
	
	public static final void open(final Activity activity, final String text, final boolean showOnlyButtonMenuCancel, 
		OnTextSubmitListener callback, final Runnable delFunc)
	{
		showing = true;
		final NotesPopupWindow window = new NotesPopupWindow(activity);
		// Removes the dim so the activity behind stays visible; ADJUST_RESIZE makes the dialog
		// shrink when the soft keyboard opens instead of being covered by it.
		window.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		window.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				showing = false;
				// Hides the keyboard that was requested for the editor.
				InputMethodManager imm = (InputMethodManager) window.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(window.editText.getWindowToken(), 0);
				
				// Prompts only when the dialog closed without a button, the initial text was
				// non-null and the text changed. For example, opening with "a" and leaving "ab"
				// asks, while opening with null never asks. Confirming submits the edited text.
				if (window.promptOnDismiss)
					if (text != null)
						if (!text.equals(window.editText.getText().toString()))
							HelpDisplay.showConfirmDialog(activity, HelpStrings.pickByLocale("Сохранить изменения?","Save changes?"), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									if (window.callback != null)
										window.callback.onSubmit(window.editText.getText().toString());
								}
							}, null);
			}
		});
		
		// The root is a scroll view so long notes scroll inside the dialog.
		ScrollView rootScrollView = new ScrollView(activity);
		rootScrollView.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		rootScrollView.setBackgroundColor(Color.WHITE);
		rootScrollView.setPadding(0, 0, 0, 0);
		
		LinearLayout container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(Integer.MAX_VALUE);
		container.setPadding(5, 5, 5, 5);
		
		rootScrollView.addView(container, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		window.editText = new LinedEditText(activity);
		// Width is three quarters of the activity's decor view, e.g. a 1080 px decor gives 810 px.
		window.editText.setWidth((int)(activity.getWindow().getDecorView().getWidth() * 0.75));
		window.editText.setText(text);
		// Places the caret after the last character.
		window.editText.setSelection(window.editText.length());
		// The keyboard request is posted so it runs after the dialog is shown below. It reads
		// window.activity, which is assigned only near the end of open(). In cancel-only mode no
		// keyboard is requested.
		window.editText.post(new Runnable()
		{
			public void run()
			{
				if (!showOnlyButtonMenuCancel)
				{
					InputMethodManager imm = (InputMethodManager) window.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(window.editText, 0);
				}
			}
		});
		container.addView(window.editText, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		if (!showOnlyButtonMenuCancel)
		{
			LinearLayout bl = new LinearLayout(activity);
			bl.setOrientation(LinearLayout.HORIZONTAL);
			bl.setGravity(Gravity.CENTER_VERTICAL);
			bl.setBackgroundColor(Color.LTGRAY);
			
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 50);
			p.setMargins(5, 0, 5, 10);
			
			container.addView(bl, p);
		}
		
		// Cancel-only mode: there is no prompt on dismiss and no callback, so nothing is reported
		// to the caller.
		if (showOnlyButtonMenuCancel)
		{
			window.promptOnDismiss = false;
			
			Button buttonMenuCancel = new Button(activity);
			buttonMenuCancel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_cancel, 0);
			buttonMenuCancel.getBackground().setAlpha(0xDF);
			buttonMenuCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					window.dismiss();
				}
			});
			container.addView(buttonMenuCancel, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		else
		{
			// The row holds delete (if given), clear, cancel and OK in that order, and OK takes
			// MATCH_PARENT width to fill the remaining space.
			LinearLayout bl = new LinearLayout(activity);
			bl.setOrientation(LinearLayout.HORIZONTAL);
			bl.setBackgroundColor(0xFFFFFF);
			bl.setPadding(0, 0, 0, 0);
			
			container.addView(bl, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			
			Button buttonMenuOk = new Button(activity);
			buttonMenuOk.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_ok, 0);
			buttonMenuOk.getBackground().setAlpha(0xDF);
			buttonMenuOk.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The flag is cleared before dismiss() so the dismiss listener does not prompt
					// as well. The callback receives the current text even if it is unchanged.
					window.promptOnDismiss = false;
					window.dismiss();
					if (window.callback != null)
						window.callback.onSubmit(window.editText.getText().toString());
				}
			});
			
			Button buttonMenuDelete = null;
			if (delFunc != null)
			{
				buttonMenuDelete = new Button(activity);
				buttonMenuDelete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_del, 0, 0, 0);
				buttonMenuDelete.getBackground().setAlpha(0xDF);
				buttonMenuDelete.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Delete closes without prompting and runs delFunc; the text callback is
						// not called.
						window.promptOnDismiss = false;
						window.dismiss();
						delFunc.run();
					}
				});
			}
			
			Button buttonMenuClear = new Button(activity);
			buttonMenuClear.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_clear, 0, 0, 0);
			buttonMenuClear.getBackground().setAlpha(0xDF);
			buttonMenuClear.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Clear asks for confirmation first. On confirm, the dialog closes and the
					// callback receives null rather than an empty string.
					HelpDisplay.showConfirmDialog(window.activity, HelpStrings.pickByLocale("Стереть текст?","Clear text?"), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							window.promptOnDismiss = false;
							window.dismiss();
							if (window.callback != null)
								window.callback.onSubmit(null);
						}
					}, null);
				}
			});
			
			Button buttonMenuCancel = new Button(activity);
			buttonMenuCancel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_cancel, 0, 0, 0);
			buttonMenuCancel.getBackground().setAlpha(0xDF);
			buttonMenuCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Cancel closes without a prompt and without calling the callback, so edits
					// are dropped.
					window.promptOnDismiss = false;
					window.dismiss();
				}
			});
			
			if (delFunc != null)
				bl.addView(buttonMenuDelete, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			bl.addView(buttonMenuClear, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			bl.addView(buttonMenuCancel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			bl.addView(buttonMenuOk, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.callback = callback;
		}
		
		// Must be set before the dismiss listener or the posted keyboard runnable run, since both
		// read it.
		window.activity = activity;
		// Zero spacing lets the scroll view fill the dialog window.
		window.setView(rootScrollView, 0, 0, 0, 0);
		window.show();
		
		// Orientation is judged from the display metrics. A display wider than tall, e.g.
		// 1920×1080, wraps the window to its content; otherwise the window spans the full width.
		// The layout is applied after show().
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm.widthPixels > dm.heightPixels) // landscape mode
			window.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		else
			window.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Editor that paints a ruled line under each text line. mRect and mPaint are field
	 * initializers, which run after super(context) and before the rest of the constructor, so
	 * mPaint is ready to configure there.
	 */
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
			// Rules sit 2 px below each baseline; e.g. a baseline at y 40 draws a line from r.left
			// to r.right at y 42.
			int linesHeightOffset = 2;
			
			int count = getLineCount();
			Rect r = mRect;
			Paint paint = mPaint;
			
			for (int i = 0; i < count; i++)
			{
				// getLineBounds fills r with the line's box and returns its baseline. One Rect is
				// reused for every line and every draw.
				int baseline = getLineBounds(i, r);
				
				canvas.drawLine(r.left, baseline + linesHeightOffset, r.right, baseline + linesHeightOffset, paint);
			}
			
			// super.onDraw runs last so the text is painted over the rules.
			super.onDraw(canvas);
		}
	}
}
