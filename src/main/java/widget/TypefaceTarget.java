package widget;

import app.text.AppliedFontCallback;

/**
 * The view that AppliedFontCallback hands a loaded font to.
 */
public final class TypefaceTarget implements AppliedFontCallback.FontTarget
{
	public final TypefaceView view;
	
	public TypefaceTarget(TypefaceView view)
	{
		this.view = view;
	}
}
