/*
 * Wraps another font callback so that a retrieved font is first applied to a TextPaint through
 * TextAppearance.applyToPaint and only then passed on. A failure is passed on unchanged, leaving
 * the paint with whatever typeface it already had.
 */
package app.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;

public final class PaintApplyingCallback extends TextAppearanceFontCallback
{
	public final TextAppearance        appearance;
	public final Context               context;
	public final TextPaint             paint;
	public final TextAppearanceFontCallback callback;
	
	public PaintApplyingCallback(TextAppearance appearance, final Context context, final TextPaint textPaint, final TextAppearanceFontCallback callback)
	{
		this.appearance = appearance;
		this.context = context;
		this.paint = textPaint;
		this.callback = callback;
	}
	
	@Override
	public final void onFontRetrievalFailed(int reason)
	{
		this.callback.onFontRetrievalFailed(reason);
	}
	
	@Override
	public final void onFontRetrieved(Typeface typeface, boolean resolvedSynchronously)
	{
		// Applied before forwarding, so the next callback sees the paint already updated.
		this.appearance.applyToPaint(this.context, this.paint, typeface);
		this.callback.onFontRetrieved(typeface, resolvedSynchronously);
	}
	
}
