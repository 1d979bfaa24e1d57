/*
 * Resolves styled attribute values, trying AppCompatResources first for resource references and
 * falling back to the raw TypedArray value when the id is zero or nothing is returned. The color
 * helper exists for TypedArray and TintTypedArray with the same steps, and a last helper tests for
 * a large font scale.
 */
package app.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.appcompat.widget.TintTypedArray;

import androidx.appcompat.content.res.AppCompatResources;

public final class AppearanceResources
{
	/**
	 * A resource reference resolved through AppCompatResources wins. A zero id or a null result falls
	 * through to the raw attribute value.
	 */
	public static ColorStateList resolveColorStateList(Context context, TypedArray a, int id)
	{
		if (a.hasValue(id))
		{
			int resourceId = a.getResourceId(id, 0);
			if (resourceId != 0)
			{
				ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
				if (value != null) return value;
			}
		}
		// On API 15 and below a plain color is read first, with -1 as the not-found default; a
		// color equal to -1 goes on to getColorStateList.
		if (Build.VERSION.SDK_INT <= 15)
		{
			int value = a.getColor(id, -1);
			if (value != -1) return ColorStateList.valueOf(value);
		}
		//noinspection deprecation
		return a.getColorStateList(id);
	}
	
	public static Drawable resolveDrawable(Context context, TypedArray a, int id)
	{
		if(a.hasValue(id)) {
			int resourceId = a.getResourceId(id, 0);
			if (resourceId != 0)
			{
				Drawable value = AppCompatResources.getDrawable(context, resourceId);
				if (value != null) return value;
			}
		}
		return a.getDrawable(id);
	}
	
	/**
	 * Same steps as resolveColorStateList, for a TintTypedArray.
	 */
	public static ColorStateList resolveColorStateListCompat(Context context, TintTypedArray a, int id)
	{

		if (a.hasValue(id))
		{
			int resourceId = a.getResourceId(id, 0);
			if (resourceId != 0)
			{
				ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
				if (value != null) return value;
			}
		}
		if (Build.VERSION.SDK_INT <= 15)
		{
			int value = a.getColor(id, -1);
			if (value != -1) return ColorStateList.valueOf(value);
		}
		return a.getColorStateList(id);
	}
	
	public static boolean isLargeFontScale(Context context)
	{
		// Example: a scale of 1.3 or more counts as large, 1.15 does not.
		return context.getResources().getConfiguration().fontScale >= 1.3F;
	}
	
}
