/*
 * On API 31 and above, reweights a typeface by the system font weight adjustment, or returns null
 * when none is set. The sum is clamped to 1 through 1000, so weight 900 plus 300 gives 1000.
 */
package app.text;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;

import androidx.core.math.MathUtils;

public final class FontWeightAdjuster
{
	public static Typeface createAdjustedTypeface(Configuration config, Typeface data)
	{
		if (Build.VERSION.SDK_INT >= 31)
		{
			if (config.fontWeightAdjustment != Integer.MAX_VALUE && config.fontWeightAdjustment != 0)
			{
				return Typeface.create(
						data, MathUtils.clamp(
								data.getWeight() + config.fontWeightAdjustment, 1, 1000), data.isItalic()
					  );
			}
		}
		return null;
	}
	
}
