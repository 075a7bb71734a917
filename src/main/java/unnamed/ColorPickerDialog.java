package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Picks a foreground and a background colour with red, green and blue sliders for each, over a
 * sample text drawn in the two colours. updateSwatches puts foregroundColor and backgroundColor
 * into the sliders; commit reads the sliders back into the two fields.
 */
public final class ColorPickerDialog extends AlertDialog {

	public int foregroundColor = 0xFFFFFFFF;
	public int backgroundColor = 0xFF000000;

	private final TextView sample;
	private final SeekBar[] foregroundBars = new SeekBar[3];
	private final SeekBar[] backgroundBars = new SeekBar[3];

	public ColorPickerDialog(Context context) {
		super(context);
		setTitle(HelpStrings.pickByLocale("Цвет и фон", "Foreground and background"));

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20, 10, 20, 10);

		sample = new TextView(context);
		sample.setText(HelpStrings.pickByLocale("Пример текста", "Sample text"));
		sample.setGravity(Gravity.CENTER);
		sample.setTextSize(20);
		sample.setPadding(10, 20, 10, 20);
		layout.addView(sample, -1, -2);

		addBars(context, layout, HelpStrings.pickByLocale("цвет", "foreground"), foregroundBars);
		addBars(context, layout, HelpStrings.pickByLocale("фон", "background"), backgroundBars);
		setView(layout);
	}

	private void addBars(Context context, LinearLayout layout, String title, SeekBar[] bars) {
		TextView label = new TextView(context);
		label.setText(title);
		layout.addView(label, -1, -2);
		SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				showSample();
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
			}
		};
		for (int i = 0; i < 3; i++) {
			bars[i] = new SeekBar(context);
			bars[i].setMax(255);
			bars[i].setOnSeekBarChangeListener(listener);
			layout.addView(bars[i], -1, -2);
		}
	}

	private static int colorOf(SeekBar[] bars) {
		return Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
	}

	private static void setBars(SeekBar[] bars, int color) {
		bars[0].setProgress(Color.red(color));
		bars[1].setProgress(Color.green(color));
		bars[2].setProgress(Color.blue(color));
	}

	private void showSample() {
		sample.setTextColor(colorOf(foregroundBars));
		sample.setBackgroundColor(colorOf(backgroundBars));
	}

	/** Shows foregroundColor and backgroundColor in the sliders and the sample. */
	public void updateSwatches() {
		setBars(foregroundBars, foregroundColor);
		setBars(backgroundBars, backgroundColor);
		showSample();
	}

	/** Takes the colours set in the sliders into foregroundColor and backgroundColor. */
	public void commit() {
		foregroundColor = colorOf(foregroundBars);
		backgroundColor = colorOf(backgroundBars);
	}
}
