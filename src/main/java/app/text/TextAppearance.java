/*
 * Reads a text appearance style into fields once, then turns it into a Typeface and applies size,
 * style, letter spacing, color and shadow to a TextPaint. Font resolution moves from a cached font
 * resource, to an asynchronous ResourcesCompat load, down to ensureTypeface, which builds a
 * typeface from the family name or the family index. font and fontResolved are shared state: once
 * fontResolved is set, getFont and loadFontAsync return the stored font without loading again.
 * applyWithShadow chains these steps for one paint.
 */
package app.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.resources.TextAppearanceFontCallback;
import support.Styleable;

public final class TextAppearance
{
	public final float          letterSpacing;
	public final boolean        hasLetterSpacing;
	public final float          shadowRadius;
	public final float          shadowDy;
	public final float          shadowDx;
	public final ColorStateList shadowColor;
	public final String         familyName;
	public final int            fontId;
	public final int            fontFamilyIndex;
	public final int            textStyle;
	public       float          textSize;
	public       ColorStateList textColor;
	/**
	 * Set after the first finished resolution, success or failure, so a failed load is not
	 * retried.
	 */
	public       boolean        fontResolved = false;
	public       Typeface       font;
	
	public TextAppearance(Context context, int resId)
	{
		TypedArray ta = context.obtainStyledAttributes(resId, Styleable.TEXT_APPEARANCE);
		
		this.textSize = ta.getDimension(0, 0);
		this.textColor = AppearanceResources.resolveColorStateList(context, ta, 3);
		final ColorStateList hintTextColor = AppearanceResources.resolveColorStateList(context, ta, 4);
		final ColorStateList textColorLink = AppearanceResources.resolveColorStateList(context, ta, 5);
		this.textStyle = ta.getInt(2, 0);
		this.fontFamilyIndex = ta.getInt(1, 1);
		
		// Index 12 is used when present, otherwise 10; the font resource id and the family name
		// both come from the chosen index.
		int fontFamilyResourceId = 12;
		if (!ta.hasValue(fontFamilyResourceId))
		{
			fontFamilyResourceId = 10;
		}
		this.fontId = ta.getResourceId(fontFamilyResourceId, 0);
		this.familyName = ta.getString(fontFamilyResourceId);
		ta.getBoolean(14, false);
		this.shadowColor = AppearanceResources.resolveColorStateList(context, ta, 6);
		this.shadowDx = ta.getFloat(7, 0.0F);
		this.shadowDy = ta.getFloat(8, 0.0F);
		this.shadowRadius = ta.getFloat(9, 0.0F);
		ta.recycle();
		
		if (Build.VERSION.SDK_INT >= 21)
		{
			ta = context.obtainStyledAttributes(resId, Styleable.LETTER_SPACING);
			
			// hasLetterSpacing keeps an absent value apart from an explicit 0, so applyToPaint
			// leaves the paint's spacing alone when the style sets none.
			if (ta.hasValue(0))
			{
				this.hasLetterSpacing = true;
				this.letterSpacing = ta.getFloat(0, 0.0F);
			}
			else
			{
				this.hasLetterSpacing = false;
				this.letterSpacing = 0.0F;
			}
			ta.recycle();
		}
		else
		{
			this.hasLetterSpacing = false;
			this.letterSpacing = 0.0F;
		}
	}
	
	public final Typeface getFont(Context context)
	{
		if (this.fontResolved) return this.font;
		// In a restricted context no resource load is tried, and the fallback from ensureTypeface
		// is used.
		if (!context.isRestricted())
		{
			try
			{
				this.font = ResourcesCompat.getFont(context, this.fontId);
				if (this.font != null) this.font = Typeface.create(this.font, this.textStyle);
			}
			catch (UnsupportedOperationException ignored) {}
			catch (Resources.NotFoundException ignored) {}
			catch (Exception e) { Log.d("TextAppearance", ("Error loading font " + this.familyName), e); }
		}
		// Supplies a fallback when loading returned null or threw, and the result is cached even
		// then.
		this.ensureTypeface();
		this.fontResolved = true;
		return this.font;
	}
	
	/**
	 * Reports immediately with resolvedSynchronously true when the font is cached, loads from
	 * cache, or fontId is 0. Otherwise ResourcesCompat reports later.
	 */
	public final void loadFontAsync(Context context, final TextAppearanceFontCallback callback)
	{
		if (this.hasFontResource(context)) this.getFont(context);
		else this.ensureTypeface();
		int fid = this.fontId;
		// A zero fontId leaves nothing to load, so the current fallback is reported at once.
		if (fid == 0) this.fontResolved = true;
		if (this.fontResolved)
		{
			callback.onFontRetrieved(this.font, true);
			return;
		}
		try
		{
			final ResourcesCompat.FontCallback fontCallback = new ResourcesCompat.FontCallback()
			{
				@Override
				public final void onFontRetrievalFailed(int reason)
				{
					// Failure also marks the font resolved, so later calls report the fallback
					// synchronously instead of loading again.
					TextAppearance.this.fontResolved = true;
					callback.onFontRetrievalFailed(reason);
				}
				@Override
				public final void onFontRetrieved(Typeface typeface)
				{
					TextAppearance.this.font = Typeface.create(typeface, TextAppearance.this.textStyle);
					TextAppearance.this.fontResolved = true;
					callback.onFontRetrieved(TextAppearance.this.font, false);
				}
			};
			if (context.isRestricted()) fontCallback.callbackFailAsync(-4, null);
			else ResourcesCompat.getFont(context, fid, new TypedValue(), 0, fontCallback);
		}
		catch (Resources.NotFoundException e1)
		{
			// Each error path marks the font resolved before reporting, with one reason code for a
			// missing resource and another for any other error.
			this.fontResolved = true;
			callback.onFontRetrievalFailed(1);
		}
		catch (Exception e)
		{
			Log.d("TextAppearance", ("Error loading font " + this.familyName), e);
			this.fontResolved = true;
			callback.onFontRetrievalFailed(-3);
		}
	}
	
	public final void applyFontToPaint(final Context context, TextPaint tp, final TextAppearanceFontCallback ffc)
	{
		// With a cached font the paint is set once and ffc is never called; otherwise the fallback
		// is applied now, and the loaded font replaces it later through PaintApplyingCallback,
		// which then notifies ffc.
		if (this.hasFontResource(context))
		{
			this.applyToPaint(context, tp, this.getFont(context));
		}
		else
		{
			this.ensureTypeface();
			this.applyToPaint(context, tp, this.font);
			this.loadFontAsync(context, new PaintApplyingCallback(this, context, tp, ffc));
		}
	}
	
	public final void applyToPaint(Context context, TextPaint tp, Typeface typeface)
	{
		Typeface adjusted = FontWeightAdjuster.createAdjustedTypeface(context.getResources().getConfiguration(), typeface);
		if(adjusted != null) typeface = adjusted;
		tp.setTypeface(typeface);
		// Style bits that textStyle asks for but the typeface lacks are faked. Example: textStyle
		// BOLD_ITALIC (3) on a bold typeface (1) gives need 3 & ~1 = 2, so the text is skewed by
		// -0.25 and no fake bold is set.
		int need = textStyle & ~(typeface.getStyle());
		tp.setFakeBoldText((need & Typeface.BOLD) != 0);
		tp.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25F : 0.0F);
		tp.setTextSize(this.textSize);
		if (Build.VERSION.SDK_INT >= 21)
		{
			if(this.hasLetterSpacing) tp.setLetterSpacing(this.letterSpacing);
		}
	}
	
	public final void ensureTypeface()
	{
		// A family name wins; only when it yields nothing does fontFamilyIndex pick a generic
		// family, where 1, the default when unset, gives sans serif and unknown values give the
		// default typeface.
		if (this.font == null) if(this.familyName != null) this.font = Typeface.create(this.familyName, this.textStyle);
		if (this.font == null)
		{
			Typeface typeface;
			switch(this.fontFamilyIndex) {
				case 1:
					typeface = Typeface.SANS_SERIF;
					break;
				case 2:
					typeface = Typeface.SERIF;
					break;
				case 3:
					typeface = Typeface.MONOSPACE;
					break;
				default:
					typeface = Typeface.DEFAULT;
			}
			this.font = Typeface.create(typeface, this.textStyle);
		}
	}
	
	/**
	 * True only when fontId is nonzero, the context is unrestricted, and getCachedFont returns a
	 * typeface without a callback.
	 */
	public final boolean hasFontResource(Context context)
	{
		Typeface resource = null;
		
		// Lets loadFontAsync and applyFontToPaint choose the synchronous path without starting a
		// load.
		if(this.fontId != 0)
		{
			if (!context.isRestricted())
			{
				resource = ResourcesCompat.getCachedFont(context, this.fontId);
			}
		}
		return resource != null;
	}
	
	public final void applyWithShadow(Context context, TextPaint textPaint, TextAppearanceFontCallback callback)
	{
		this.applyFontToPaint(context, textPaint, callback);
		ColorStateList colorStateList = this.textColor;
		// Colors are picked for the paint's drawableState, using the list's default when no state
		// matches; without a text color a fixed color is used, and without a shadow color 0 is
		// passed.
		textPaint.setColor((colorStateList != null) ? colorStateList.getColorForState(textPaint.drawableState, colorStateList.getDefaultColor()) : -16777216);
		textPaint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, (this.shadowColor != null) ? this.shadowColor.getColorForState(textPaint.drawableState, this.shadowColor.getDefaultColor()) : 0);
	}
}
