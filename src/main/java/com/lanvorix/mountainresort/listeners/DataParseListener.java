/*
 * Callback contract that delivers parse results in three separate calls: one DefApp, a list of
 * Language objects, and a list of Template objects.
 */
package com.lanvorix.mountainresort.listeners;

import com.lanvorix.mountainresort.beans.DefApp;
import com.lanvorix.mountainresort.beans.Language;
import com.lanvorix.mountainresort.beans.Template;

import java.util.ArrayList;

public interface DataParseListener {
	public void onDataParse(DefApp defApp);
	public void onLanguagesParse(ArrayList<Language> language);
	public void onTemplateParse(ArrayList<Template> templates);
}
