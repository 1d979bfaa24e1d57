/*
 * Stand-in for the Spectrum colour picker's preference (served only for the old support library).
 * Written from this project's callers: an androidx DialogPreference that stores an int colour
 * under its key, chosen from the colour array that android:entries names in the preferences XML.
 */
package com.thebluealliance.spectrum;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class SpectrumPreferenceCompat extends DialogPreference
{
	public final int[] colors;
	
	public SpectrumPreferenceCompat(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
		TypedArray array = context.getResources().obtainTypedArray(a.getResourceId(0, 0));
		colors = new int[array.length()];
		for (int i = 0; i < colors.length; i++) colors[i] = array.getColor(i, 0);
		array.recycle();
		a.recycle();
		// A tap on a colour picks it, so the dialog needs no OK button.
		setPositiveButtonText(null);
	}
	
	public int getColor()
	{
		return getPersistedInt(colors[0]);
	}
	
	public void setColor(int color)
	{
		persistInt(color);
		notifyChanged();
	}
}
