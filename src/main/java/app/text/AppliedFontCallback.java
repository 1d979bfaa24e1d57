/*
 * Applies a retrieved font to a view, or the fallback typeface given at construction when
 * retrieval fails. Both outcomes go through applyFont, which does nothing once done is set and
 * refreshes the view only when applyTypeface reports a change.
 */
package app.text;

import android.graphics.Typeface;

import com.google.android.material.resources.TextAppearanceFontCallback;
import widget.TypefaceTarget;
import widget.TypefaceView;

public final class AppliedFontCallback extends TextAppearanceFontCallback
{
	public final FontTarget target;
	public final Typeface   typeface;
	public       boolean    done;
	
	@Override
	public final void onFontRetrievalFailed(int reason)
	{
		applyFont(this.typeface);
	}
	
	@Override
	public final void onFontRetrieved(Typeface typeface, boolean resolvedSynchronously)
	{
		applyFont(typeface);
	}
	public final void applyFont(Typeface typeface)
	{
		if (this.done) return;
		// The target must be a TypefaceTarget; any other FontTarget fails this cast.
		TypefaceView view = ((TypefaceTarget) this.target).view;
		if (view.applyTypeface(typeface)) view.refresh(false);
	}
	
	public AppliedFontCallback(FontTarget textView, Typeface typeface)
	{
		this.typeface = typeface;
		this.target = textView;
	}
	
	public interface FontTarget {}
	
}
