/*
 * Robolectric tests, with native graphics, for the app's startup and text helpers. In the first
 * test, small Initializer classes record their creation order in the shared created list. Their
 * dependencies form a chain, where Database needs Settings, and a cycle, where Chicken and Egg
 * need each other. The other tests read a Material text appearance into TextAppearance and apply
 * it to a TextPaint. They also check that AppliedFontCallback forwards fonts to a view until it is
 * marked done, and check FontWeightAdjuster's sums and clamping.
 */
package app;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import com.google.android.material.resources.TextAppearanceFontCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.startup.AppInitializer;
import app.text.AppliedFontCallback;
import app.text.FontWeightAdjuster;
import app.text.TextAppearance;
import widget.TypefaceTarget;
import widget.TypefaceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest
{
	/**
	 * Static because AppInitializer is given classes, not instances, so every Initializer it
	 * builds must write to one place. It outlives a test, so the test clears it first.
	 */
	public static final List<String> created = new ArrayList<>();
	
	public static class Database implements Initializer<Object>
	{
		@Override
		public Object create(Context context)
		{
			created.add("Database");
			return new Object();
		}
		
		@Override
		public List<Class<? extends Initializer<?>>> dependencies()
		{
			return Collections.singletonList(Settings.class);
		}
	}
	
	public static class Settings implements Initializer<String>
	{
		@Override
		public String create(Context context)
		{
			created.add("Settings");
			return "settings";
		}
		
		@Override
		public List<Class<? extends Initializer<?>>> dependencies()
		{
			return Collections.emptyList();
		}
	}
	
	/**
	 * Chicken and Egg reuse Settings.create but name each other as dependencies, which forms a
	 * two-class cycle.
	 */
	public static class Chicken extends Settings
	{
		@Override
		public List<Class<? extends Initializer<?>>> dependencies()
		{
			return Collections.singletonList(Egg.class);
		}
	}
	
	public static class Egg extends Settings
	{
		@Override
		public List<Class<? extends Initializer<?>>> dependencies()
		{
			return Collections.singletonList(Chicken.class);
		}
	}
	
	@Test
	public void initializerCreatesDependenciesFirstOnceAndReportsACycle()
	{
		created.clear();
		AppInitializer initializer = new AppInitializer(RuntimeEnvironment.getApplication());
		// Each top-level call starts with a new, empty set.
		Object database = initializer.doInitialize(Database.class, new HashSet<>());
		// Settings is created before Database. Later calls for either class return the first
		// object and create nothing, so the list stays at 2.
		assertEquals("[Settings, Database]", created.toString());
		assertSame(database, initializer.doInitialize(Database.class, new HashSet<>()));
		assertEquals("settings", initializer.doInitialize(Settings.class, new HashSet<>()));
		assertEquals(2, created.size());
		try
		{
			initializer.doInitialize(Chicken.class, new HashSet<>());
			throw new AssertionError("no cycle reported");
		}
		catch (StartupException e)
		{
			// The cycle error may be wrapped, so the test walks to the innermost cause. The path
			// Chicken, Egg, Chicken reaches Chicken a second time, and the message names it.
			Throwable cause = e;
			while (cause.getCause() != null) cause = cause.getCause();
			assertEquals("Cannot initialize " + Chicken.class.getName() + ". Cycle detected.", cause.getMessage());
		}
	}
	
	public static Context themed()
	{
		Context context = RuntimeEnvironment.getApplication();
		// The app theme is set on the application so that theme attributes used by the text
		// appearances resolve.
		context.setTheme(ac.soundboard.R.style.AppTheme);
		return context;
	}
	
	@Test
	public void textAppearanceReadsAttributesAndAppliesThemToAPaint()
	{
		Context context = themed();
		// Headline6 resolves to size 20, a bold style, the family sans-serif-medium and letter
		// spacing 0.0125.
		TextAppearance headline = new TextAppearance(context, com.google.android.material.R.style.Base_TextAppearance_MaterialComponents_Headline6);
		assertEquals(20f, headline.textSize, 0);
		assertEquals(Typeface.BOLD, headline.textStyle);
		assertEquals("sans-serif-medium", headline.familyName);
		assertTrue(headline.hasLetterSpacing);
		assertEquals(0.0125f, headline.letterSpacing, 1e-6);
		assertTrue(headline.textColor != null);
		TextPaint paint = new TextPaint();
		List<Typeface> loaded = new ArrayList<>();
		headline.applyWithShadow(context, paint, new TextAppearanceFontCallback()
		{
			@Override
			public void onFontRetrieved(Typeface typeface, boolean resolvedSynchronously)
			{
				loaded.add(typeface);
			}
			
			@Override
			public void onFontRetrievalFailed(int reason) {}
		});
		// The callback receives the typeface once, during the call, and that same typeface ends up
		// on the paint. The headline sets no shadow, so the shadow colour stays 0.
		assertEquals(1, loaded.size());
		assertSame(loaded.get(0), paint.getTypeface());
		assertEquals(20f, paint.getTextSize(), 0);
		assertEquals(0.0125f, paint.getLetterSpacing(), 1e-6);
		assertEquals(headline.textColor.getDefaultColor(), paint.getColor());
		assertEquals(0, paint.getShadowLayerColor());
		// Plain DEFAULT lacks the bold the style asks for, so the paint fakes it; DEFAULT_BOLD
		// already has it. No italic is requested, so skew stays 0.
		headline.applyToPaint(context, paint, Typeface.DEFAULT);
		assertTrue(paint.isFakeBoldText());
		headline.applyToPaint(context, paint, Typeface.DEFAULT_BOLD);
		assertFalse(paint.isFakeBoldText());
		assertEquals(0f, paint.getTextSkewX(), 0);
		
		// The keyboard style brings a shadow coloured 0xBB000000 with radius 2.75 and has no
		// family name. With no family name, getFont falls back to sans-serif in normal style.
		TextAppearance keyboard = new TextAppearance(context, android.R.style.Widget_KeyboardView);
		TypefaceView view = new TypefaceView(context);
		keyboard.applyWithShadow(context, paint, new AppliedFontCallback(new TypefaceTarget(view), null));
		assertSame(paint.getTypeface(), view.getTypeface());
		assertEquals(0xBB000000, paint.getShadowLayerColor());
		assertEquals(2.75f, paint.getShadowLayerRadius(), 1e-6);
		assertNull(keyboard.familyName);
		assertEquals(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL), keyboard.getFont(context));
	}
	
	@Test
	public void appliedFontCallbackHandsTheFontToTheViewUntilDone()
	{
		TypefaceView view = new TypefaceView(themed());
		AppliedFontCallback callback = new AppliedFontCallback(new TypefaceTarget(view), Typeface.MONOSPACE);
		// A failed load falls back to MONOSPACE and a retrieved font replaces it. Once done is
		// set, later fonts are ignored.
		callback.onFontRetrievalFailed(-3);
		assertSame(Typeface.MONOSPACE, view.getTypeface());
		callback.onFontRetrieved(Typeface.SERIF, false);
		assertSame(Typeface.SERIF, view.getTypeface());
		callback.done = true;
		callback.onFontRetrieved(Typeface.SANS_SERIF, false);
		assertSame(Typeface.SERIF, view.getTypeface());
	}
	
	@Test
	public void weightAdjustmentIsAddedAndClamped()
	{
		Configuration config = new Configuration();
		// Starting from weight 400: adding 300 gives 700, adding 900 gives 1300 clamped to 1000,
		// and subtracting 500 gives -100 clamped to 1. An adjustment of 0 or the undefined value
		// yields null rather than a new typeface.
		Typeface regular = Typeface.create(Typeface.DEFAULT, 400, false);
		config.fontWeightAdjustment = 300;
		assertEquals(700, FontWeightAdjuster.createAdjustedTypeface(config, regular).getWeight());
		config.fontWeightAdjustment = 900;
		assertEquals(1000, FontWeightAdjuster.createAdjustedTypeface(config, regular).getWeight());
		config.fontWeightAdjustment = -500;
		assertEquals(1, FontWeightAdjuster.createAdjustedTypeface(config, regular).getWeight());
		config.fontWeightAdjustment = 0;
		assertNull(FontWeightAdjuster.createAdjustedTypeface(config, regular));
		config.fontWeightAdjustment = Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED;
		assertNull(FontWeightAdjuster.createAdjustedTypeface(config, regular));
	}
}
