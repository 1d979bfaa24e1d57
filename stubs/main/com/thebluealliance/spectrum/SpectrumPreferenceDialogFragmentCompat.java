/*
 * Stand-in for the Spectrum colour picker's dialog. Shows the preference's colours as swatches;
 * a tap stores that colour, after the change listener has accepted it, and closes the dialog.
 */
package com.thebluealliance.spectrum;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

import androidx.preference.PreferenceDialogFragmentCompat;

public class SpectrumPreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat
{
	public Integer chosen;
	
	@Override
	protected View onCreateDialogView(Context context)
	{
		SpectrumPreferenceCompat preference = (SpectrumPreferenceCompat) getPreference();
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		GridLayout grid = new GridLayout(context);
		grid.setColumnCount(4);
		grid.setPadding(size / 2, size / 2, size / 2, 0);
		for (int color : preference.colors)
		{
			View swatch = new View(context);
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(color);
			// The current colour has a thick ring, the others a thin one, so white shows too.
			shape.setStroke(color == preference.getColor() ? size / 8 : 2, Color.GRAY);
			swatch.setBackground(shape);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = params.height = size;
			params.setMargins(size / 8, size / 8, size / 8, size / 8);
			swatch.setLayoutParams(params);
			swatch.setOnClickListener(v -> {
				chosen = color;
				onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
				dismiss();
			});
			grid.addView(swatch);
		}
		return grid;
	}
	
	@Override
	public void onDialogClosed(boolean positiveResult)
	{
		SpectrumPreferenceCompat preference = (SpectrumPreferenceCompat) getPreference();
		if (positiveResult && chosen != null && preference.callChangeListener(chosen))
			preference.setColor(chosen);
	}
}
