package com.lanvorix.mountainresort;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Cette classe permet de récupérer les typefaces "à la volée", à savoir, on a
 * pas besoin de les charger à l'initialisation mais seulement à l'utilisation
 * et une fois de plus comme dans de nombreuses classe du projet la vaible est
 * static pour permettre de n'en créer qu'une et de la donner autour de soit.
 */
public class FontManager {

	private static final String FONT_PATH = "fonts/Helvetica_Normal_Oblique.otf";
	private static final String FONT_PATH_BOLD = "fonts/Helvetica_Bold_Oblique.ttf";
	private static final String FONT_PATH_LIGHT = "fonts/Helvetica_Light_Oblique.otf";
	
	private static FontManager me = null;
	public Typeface typeBold = null;
	public Typeface typeNormal = null;

	/**
	 * Both typefaces are loaded once, from the app assets.
	 */
	private FontManager(Context c) {
		typeBold = Typeface.createFromAsset(c.getAssets(), FONT_PATH_BOLD);
		typeNormal = Typeface.createFromAsset(c.getAssets(), FONT_PATH);
	}

	/**
	 * Only the first caller's Context is used to load the fonts. Later calls return the same
	 * instance and ignore their argument.
	 */
	public static FontManager getInstance(Context c) {
		if (me == null) {
			me = new FontManager(c);
		}
		return me;
	}

}
