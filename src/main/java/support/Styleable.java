package support;

/**
 * Attribute id arrays that TextAppearance reads by index, each in ascending id order.
 */
public final class Styleable
{
	/**
	 * A styled-attributes lookup returns the value for each id at that id's position in this
	 * array. Inserting or moving an entry therefore shifts the index of every later one, and each
	 * reader must change with it.
	 */
	public static final int[] TEXT_APPEARANCE = {
			android.R.attr.textSize,
			android.R.attr.typeface,
			android.R.attr.textStyle,
			android.R.attr.textColor,
			android.R.attr.textColorHint,
			android.R.attr.textColorLink,
			android.R.attr.shadowColor,
			android.R.attr.shadowDx,
			android.R.attr.shadowDy,
			android.R.attr.shadowRadius,
			android.R.attr.fontFamily,
			android.R.attr.textFontWeight,
			ac.soundboard.R.attr.fontFamily,
			ac.soundboard.R.attr.fontVariationSettings,
			ac.soundboard.R.attr.textAllCaps,
			ac.soundboard.R.attr.textLocale
	};
	
	public static final int[] LETTER_SPACING = {android.R.attr.letterSpacing};
}
