/*
 * Shows a centered numeric keypad popup, starting from a given amount, and returns the entered
 * number through ValueCallback when OK is pressed. Only one popup is shown at a time: the static
 * current is replaced on each show and cleared on dismiss. The magnitude is edited as text in
 * editText, and the sign is kept separately as the "+" or "-" label of signButton. freshInput
 * decides whether the next digit replaces or extends the text. Every button vibrates for 20 ms
 * using the vibrator set at the end of show.
 */
package com.velsaren;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alrevia.R;

import unnamed.ColumnTable;

public class CalculatorPopupWindow extends PopupWindow {

	/**
	 * Receives the signed value when OK is pressed; it is not called when the popup is dismissed
	 * any other way.
	 */
	public interface ValueCallback {
		void onValue(double number);
	}

	ValueCallback callback = null;
	boolean useDecimals;
	int decimalPlaces;
	
	/**
	 * True while the shown value has not been typed over; the first digit then replaces the text
	 * instead of appending. Increment and decrement set it back to true.
	 */
	boolean freshInput = true;

	/**
	 * Returns 0.0 for any text Double.parseDouble rejects or for null. For example, "." gives 0.0
	 * and "12." gives 12.0.
	 */
	public static double parseAmount(String strValue) {
		double num = 0.0;
		try {
			num = Double.parseDouble(strValue);
		} catch (Exception e) {
		};
		return num;
	}

	Vibrator vibrator;

	public CalculatorPopupWindow() {
		super();
	}

	private CalculatorPopupWindow(View content) {
		super(content);
	}

	public CalculatorPopupWindow(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CalculatorPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The popup now on screen, or null. The dismiss listener resets it, and show dismisses any
	 * earlier one first.
	 */
	static CalculatorPopupWindow current = null;

	public EditText editText;
	public Button signButton;

	public static final void show(final Activity parent, double amount,
			final boolean useDecimals, final int decimalPlaces, final boolean allowNegative, final ValueCallback callback) {

		if (current != null) {
			current.dismiss();
		}

		LayoutInflater inflater = parent.getLayoutInflater();

		View view = inflater.inflate(R.layout.calculator_popup, null, false);

		final CalculatorPopupWindow window = new CalculatorPopupWindow(view);
		current = window;
		window.useDecimals = useDecimals;
		window.decimalPlaces = decimalPlaces;

		window.callback = callback;

		window.setBackgroundDrawable(new BitmapDrawable());
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);

		window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_MASK removes the pointer bits, so a touch outside the popup dismisses it
				// and the touch is consumed.
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});
		
		window.setOnDismissListener(new OnDismissListener() {
			@Override
			public final void onDismiss() {
				current = null;
			}
		});

		// The sign is split off. For example, -3.5 puts the formatted 3.5 in the text and "-" on
		// the sign button.
		boolean negative = false;
		if (amount < 0) {
			negative = true;
			amount = -amount;
		}

		window.editText = (EditText) view
				.findViewById(R.id.calculator_popup_edit_text);		
		window.editText
				.setText(ColumnTable.formatFixed(amount, useDecimals, decimalPlaces));

		Button b0 = (Button) view
				.findViewById(R.id.calculator_popup_button_digit_0);
		Button b1 = (Button) view
				.findViewById(R.id.calculator_popup_button_digit_1);
		Button b2 = (Button) view
				.findViewById(R.id.calculator_popup_button_digit_2);
		Button b3 = (Button) view
				.findViewById(R.id.calculator_popup_button_digit_3);
		Button b4 = (Button) view
				.findViewById(R.id.calculator_popup_button_digit_4);
		Button b5 = (Button) view
				.findViewById(R.id.calculator_popup_button_digit_5);
		Button b6 = (Button) view
				.findViewById(R.id.calculator_popup_button_digit_6);
		Button b7 = (Button) view
				.findViewById(R.id.calculator_popup_button_digit_7);
		Button b8 = (Button) view
				.findViewById(R.id.calculator_popup_button_digit_8);
		Button b9 = (Button) view
				.findViewById(R.id.calculator_popup_button_digit_9);
		
		Button bdot = (Button) view
				.findViewById(R.id.calculator_popup_button_digit_dot);

		final View.OnClickListener onDigit = new View.OnClickListener() {			
			@Override
			public final void onClick(View v) {
				window.vibrator.vibrate(20);
				
				CharSequence digit = ((Button) v).getText().toString();
				
				String str = window.editText.getText().toString(); 
				
				// A dot is ignored if the text already has one; for example, "3.5" stays "3.5".
				if ((digit.charAt(0) != '.') || (!str.contains(digit))) {
					// On fresh input the key replaces the text, so a dot pressed first gives ".",
					// which parses as 0. A lone "0" is replaced by a digit but becomes "0." for a
					// dot; otherwise the key is appended.
					if (window.freshInput) {
						window.freshInput = false;
						window.editText.setText(digit);
					} else
					if (str.equalsIgnoreCase("0")) {
						if (digit.charAt(0) == '.') {
							window.editText.setText(str + digit);
						} else window.editText.setText(digit);
					} else {
						window.editText.setText(str + digit);
					}
					window.freshInput = false;
				}
			}
		};

		b0.setOnClickListener(onDigit);
		b1.setOnClickListener(onDigit);
		b2.setOnClickListener(onDigit);
		b3.setOnClickListener(onDigit);
		b4.setOnClickListener(onDigit);
		b5.setOnClickListener(onDigit);
		b6.setOnClickListener(onDigit);
		b7.setOnClickListener(onDigit);
		b8.setOnClickListener(onDigit);
		b9.setOnClickListener(onDigit);
		bdot.setOnClickListener(onDigit);

		window.signButton = (Button) view
				.findViewById(R.id.calculator_popup_button_digit_sign);

		if (negative) {
			window.signButton.setText("-");
		}
		
		// The sign button is hidden, but a "-" label set just above stays in place.
		if (!allowNegative) {
			window.signButton.setVisibility(View.GONE);
		}

		window.signButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				window.vibrator.vibrate(20);
				Button button = (Button) v;

				CharSequence c = button.getText().toString();
				// The button label is the sign state itself, switching between "+" and "-".
				if (c.charAt(0) == '+') {
					button.setText("-");
				} else
					button.setText("+");
			}
		});

		view.findViewById(R.id.calculator_popup_button_digit_inc)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						window.vibrator.vibrate(20);

						// Works on the unsigned text and restarts input; for example, "2.5"
						// becomes the formatted 3.5.
						double num = parseAmount(window.editText.getText().toString());
						++num;
						window.editText
								.setText(ColumnTable.formatFixed(num, window.useDecimals, window.decimalPlaces));

						window.freshInput = true;
					}
				});

		view.findViewById(R.id.calculator_popup_button_digit_dec)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						window.vibrator.vibrate(20);
						
						double num = parseAmount(window.editText.getText().toString());
						--num;
						// The result is clamped at zero: "0.4" gives -0.6 and is shown as the
						// formatted 0. Negative values come only from the sign button.
						if (num < 0)
							num = 0;
						window.editText
								.setText(ColumnTable.formatFixed(num, window.useDecimals, window.decimalPlaces));

						window.freshInput = true;
					}
				});

		{

			Button backButton = (Button) view
					.findViewById(R.id.calculator_popup_button_digit_backspace);
			backButton.setText("<");

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					window.vibrator.vibrate(20);
					String val = window.editText.getText().toString();
					// Removing the last remaining character leaves "0", which the next digit then
					// replaces.
					if (val.length() > 1) {
						window.editText.setText(val.substring(0,
								val.length() - 1));
					} else {
						window.editText.setText("0");						
					}

					window.freshInput = false;
				}
			});
		}

		{

			Button okButton = (Button) view
					.findViewById(R.id.calculator_popup_button_digit_ok);

			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					window.vibrator.vibrate(20);

					double mult = 1; 
					
					// Only the first character of the sign label is checked; "-" with text "12.5"
					// gives -12.5.
					if (window.signButton.getText().toString().charAt(0) == '-') {
						mult = -mult;						
					}					
					
					// The popup is dismissed, clearing current, before the callback runs, so the
					// callback may open a new popup.
					window.dismiss();
					if (window.callback != null) {						
						window.callback.onValue(mult * parseAmount(window.editText.getText().toString()));
					}
				}
			});
		}

		// Assigned after the listeners are created but before the popup is shown, so no button can
		// be pressed before it is set.
		window.vibrator = (Vibrator) parent
				.getSystemService(Context.VIBRATOR_SERVICE);

		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// Shown centered over the parent's decor view, with no offset.
		window.showAtLocation(parent.getWindow().getDecorView(), Gravity.CENTER, 0,
				0);
	}

}
