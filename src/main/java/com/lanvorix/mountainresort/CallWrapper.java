/*
 * Loads the app's content in three chained stages, each started only from the callback of the
 * stage before: languages, then templates, then the app data. Each parser gets this object as its
 * listener, the shared language code and a raw resource id from the fields below. Every callback
 * first forwards its result to the Context given to the constructor, which must implement
 * DataParseListener, and only then starts the next stage. That Context therefore receives the
 * three results in that order.
 */
package com.lanvorix.mountainresort;

import android.content.Context;
import android.util.Log;

import com.lanvorix.mountainresort.async.DataParserAsync;
import com.lanvorix.mountainresort.async.LanguagesDataParserAsync;
import com.lanvorix.mountainresort.async.TemplateDataParserAsync;
import com.lanvorix.mountainresort.beans.DefApp;
import com.lanvorix.mountainresort.beans.Language;
import com.lanvorix.mountainresort.beans.Template;
import com.lanvorix.mountainresort.listeners.DataParseListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CallWrapper implements DataParseListener {

	private static final String TAG = CallWrapper.class.getSimpleName();
	private int fileIdAppBackup = R.raw.app_backup;
	private int fileIdTemplateBackup = R.raw.template_backup;
	private int fileIdLanguagesBackup = R.raw.languages_backup;
	private TemplateDataParserAsync templateParserAsync;
	private DataParserAsync dataParserAsync;
	/**
	 * Held weakly, so get() returns null once the Context has been collected, and that null is
	 * what the later parsers then receive.
	 */
	private WeakReference<Context> context; 
	private DataParseListener listener;
	private String language;
	private LanguagesDataParserAsync languageParserAsync;

	public CallWrapper(Context context, String language) {
		this.context = new WeakReference<Context>(context);
		try {
			listener = (DataParseListener)context;
		} catch (Exception e) {
			Log.e(TAG, "Unable to cast to DataParseListener." + context.getClass().getSimpleName() + " should implements DataParseListener");
		}
		this.language = language;
		languageParserAsync = new LanguagesDataParserAsync(this.context.get(), this, fileIdLanguagesBackup, language);
		languageParserAsync.executeConcurrently();
	}

	@Override
	public void onDataParse(DefApp myApp) {
		listener.onDataParse(myApp);
	}

	@Override
	public void onLanguagesParse(ArrayList<Language> languages) {
		listener.onLanguagesParse(languages);
		templateParserAsync = new TemplateDataParserAsync(context.get(), this, fileIdTemplateBackup, language);
		templateParserAsync.executeConcurrently();
	}
	
	@Override
	public void onTemplateParse(ArrayList<Template> templates) {
		listener.onTemplateParse(templates);
		dataParserAsync = new DataParserAsync(context.get(), this, fileIdAppBackup, language);
		dataParserAsync.executeConcurrently();
	}
	
}
