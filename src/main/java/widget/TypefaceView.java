package widget;

import android.content.Context;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that takes a font once it has loaded.
 */
public class TypefaceView extends AppCompatTextView
{
	public TypefaceView(Context context)
	{
		super(context);
	}
	
	/**
	 * Returns true when the typeface changed.
	 */
	public boolean applyTypeface(Typeface typeface)
	{
		if (typeface == getTypeface()) return false;
		setTypeface(typeface);
		return true;
	}
	
	/**
	 * Lays the text out again; force also drops the cached measurement.
	 */
	public void refresh(boolean force)
	{
		if (force) forceLayout();
		requestLayout();
		invalidate();
	}
}
