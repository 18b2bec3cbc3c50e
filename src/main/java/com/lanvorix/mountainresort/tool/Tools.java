/*
 * Static helpers for an Android app: turning XML or JSON text into model objects with GsonXml and
 * Gson, caching server responses and user choices in SharedPreferences, picking the fragment class
 * that shows a content node from its template name, and small device, screen, bitmap and view
 * utilities. Each save method has a read partner that uses the same preference file name and key,
 * so the read returns what was last saved, or "" or a default before any save. getFragment and
 * getChildrenFragment also replace static forbiddenProperties lists on card fragment classes, so
 * the last call decides the list those classes see. getEmail relies on getAccount, and
 * nullViewDrawablesRecursive on nullViewDrawable.
 */
package com.lanvorix.mountainresort.tool;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.async.DataParserAsync;
import com.lanvorix.mountainresort.async.FeedRSSParserAsync;
import com.lanvorix.mountainresort.async.LanguagesDataParserAsync;
import com.lanvorix.mountainresort.async.MeteoYahooAsync;
import com.lanvorix.mountainresort.async.TemplateDataParserAsync;
import com.lanvorix.mountainresort.beans.DefApp;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.fragment.CameraFragment;
import com.lanvorix.mountainresort.fragment.FeedRSSFolderListFragment;
import com.lanvorix.mountainresort.fragment.FragmentNotManaged;
import com.lanvorix.mountainresort.fragment.GeneralCard;
import com.lanvorix.mountainresort.fragment.GeneralCardMapRework;
import com.lanvorix.mountainresort.fragment.GeneralFolderListFragment;
import com.lanvorix.mountainresort.fragment.MeteoAutomatedCard;
import com.lanvorix.mountainresort.fragment.PerformanceFolderFragment;
import com.lanvorix.mountainresort.fragment.SettingsFragment;
import com.lanvorix.mountainresort.fragment.WebCamFolderListFragment;
import com.lanvorix.mountainresort.fragment.WebViewCard;
import com.lanvorix.mountainresort.fragmentviewpager.ContainerMapArea;
import com.lanvorix.mountainresort.fragmentviewpager.GeneralChildrenMapViewPager;
import com.lanvorix.mountainresort.fragmentviewpager.GeneralChildrenViewPager;
import com.lanvorix.mountainresort.fragmentviewpager.GeneralViewPager;
import com.lanvorix.mountainresort.fragmentviewpager.WebCamViewPager;
import com.stanfy.gsonxml.GsonXml;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All members are static and the only field is the log tag, so the class keeps no state of its
 * own; its persistent state lives in the SharedPreferences files named below.
 */
public class Tools{
	private static final String TAG = Tools.class.getSimpleName();
	
	/**
	 * Despite the name, no JSON text is produced: a new GsonXml is built on each call and maps the
	 * XML straight onto an instance of classToCast, which the caller must cast.
	 * setSameNameLists(true) lets repeated sibling elements with the same name be read into a list
	 * field.
	 */
	public static Object xmlToJSON(String stringXml,Class< ? > classToCast) throws XmlPullParserException, IOException{
		XmlParserCreator parserCreator = new XmlParserCreator() {
		    @Override
		    public XmlPullParser createParser() {
		        try {
		        	return XmlPullParserFactory.newInstance().newPullParser();
				} catch (Exception e) {
					// Any failure of the pull parser factory is wrapped in an unchecked
					// RuntimeException, so it escapes createParser and then fromXml without a
					// checked type.
					throw new RuntimeException(e);
				}
		    }
		};
		// configure Gson
		GsonXml gsonXml = new GsonXmlBuilder()
		        .setSameNameLists(true)
		        .setXmlParserCreator(parserCreator)
		        .create();
		Object model = gsonXml.fromXml(stringXml, classToCast);
		return model;
	}
	
	public static Bitmap screenShot(View view) {
		// The bitmap takes the view's current width and height, so the view must already be laid
		// out; a zero size makes createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// draw renders the view and its children onto the bitmap's canvas, giving a full-size
		// ARGB_8888 copy of what is on screen.
		view.draw(canvas);
		return bitmap;
	}
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// The result is true only when there is an active network and it reports connected; with
		// no default network getActiveNetworkInfo returns null and the result is false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	public static File getOutputMediaFile(Context context,boolean isDinamyc){
		// The folder is DCIM/<app name> under the external storage root, taking the name from the
		// app_name string resource.
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/"+context.getResources().getString(R.string.app_name));
		File mediaFile;
		if (! mediaStorageDir.exists()){
	        // If the folder is missing and cannot be created, null is returned, so callers must
	        // check for null before writing.
	        if (! mediaStorageDir.mkdirs()){
	            Log.d(TAG, "failed to create directory");
	            return null;
	        }
	    }
		String file_path = "";
		if(isDinamyc){
			// The stamp has a resolution of one second, so two calls within the same second give
			// the same file name.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			file_path = mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg";
		}
		else{
			// The fixed name means each non-dynamic call points to the same file, and a later
			// write replaces the earlier image.
			file_path = mediaStorageDir.getPath() + File.separator + "MyPerformance.jpg";
		}
		// Only the path is built; no file is created on disk here.
		mediaFile =new File(file_path);
		return mediaFile;
	}

	/**
	 * Draws gText in white, centred with a grey shadow, onto a copy of a drawable resource and
	 * returns that copy. textSize is in density-independent units: 12 on a screen with density 2.0
	 * gives 24 px text. If the resource cannot be decoded, the null bitmap throws inside the try,
	 * the error is logged and null is returned; a failure after decoding returns whatever bitmap
	 * was reached.
	 */
	public static Bitmap createMarker(Context gContext,int gResId, String gText, int textSize) {
        // A null text is drawn as an empty string, so the marker image comes back without a label.
        if (gText == null)
            gText = "";

        Bitmap bitmap = null;
        try
        {
            Resources resources = gContext.getResources();
            float scale = resources.getDisplayMetrics().density;
            bitmap = BitmapFactory.decodeResource(resources, gResId);

            Bitmap.Config bitmapConfig = bitmap.getConfig();
            // getConfig can return null for some formats; ARGB_8888 is then used for the mutable
            // copy.
            if(bitmapConfig == null)
                bitmapConfig = Bitmap.Config.ARGB_8888;

            // resource bitmaps are imutable, so we need to convert it to mutable one
            bitmap = bitmap.copy(bitmapConfig, true);

            // The canvas draws straight into the mutable copy, so the returned bitmap already
            // holds the text.
            Canvas canvas = new Canvas(bitmap);

            // new antialised Paint
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // text color - white
            paint.setColor(Color.WHITE);
            // text size in pixels
            paint.setTextSize((int) (textSize * scale));
            // centred text with a #3D3D3D shadow
            paint.setTextAlign(Paint.Align.CENTER);
            // Shadow radius 2 px, offset 2 px right and down, in grey rgb(61, 61, 61).
            paint.setShadowLayer(2f, 2f, 2f, Color.rgb(61, 61, 61));

            // draw text to the Canvas center
            Rect bounds = new Rect();
            // bounds receives the pixel box of the text at this paint size; only its height is
            // used, to place the baseline.
            paint.getTextBounds(gText, 0, gText.length(), bounds);
            // x is used with Paint.Align.CENTER, so it is the horizontal anchor of the text, not
            // its left edge: the middle of the bitmap.
            int x = bitmap.getWidth()/2;
            // y is the text baseline: with a 100 px tall bitmap and 20 px tall text, y = 60, so
            // the text spans about 40 to 60 and sits centred vertically.
            int y = (bitmap.getHeight() + bounds.height())/2;

            canvas.drawText(gText, x, y, paint);
        } catch (Exception e)
        {
            Log.e("createMarker", "error on creatign marker");
        }
        
        return bitmap;
    }
	
	 /**
	  * Returns the first account of type "com.google", or null when the device has none; used by
	  * getEmail.
	  */
	 static Account getAccount(AccountManager accountManager) {
	      Account[] accounts = accountManager.getAccountsByType("com.google");
	      Account account;
	      if (accounts.length > 0)
	         account = accounts[0];
	      else
	         account = null;

	      return account;
	   }
	 
	 /**
	  * Reads versionCode of this app from the package manager.
	  */
	 public static int getAppVersion(Context context) {
		    try {
		        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		        return packageInfo.versionCode;
		    } catch (PackageManager.NameNotFoundException e) {
		        // The lookup is for the app's own package, and any NameNotFoundException is
		        // rethrown unchecked, so callers never see a checked exception.
		        throw new RuntimeException("Could not get package name: " + e);
		    }
		}

	/**
	 * Picks the fragment class for a node shown as a child inside a pager or map. The template is
	 * looked up by the node's id_template and its name lowercased before it is compared with each
	 * Node.NodeType constant. Folder types open pagers or map pagers here, where getFragment opens
	 * folder lists. Card types also set forbiddenProperties on their card class. A name with no
	 * match yields FragmentNotManaged and logs the template id.
	 */
	public static Class< ? > getChildrenFragment(Node nodes) {
		Class< ? > classToLaunch;
		String templateName = DefApp.getInstance().getTemplateFromIdTemplate(nodes.id_template).name.toLowerCase();
		Log.i("template name", templateName);
		if (templateName.equals(Node.NodeType.METEO)){
			classToLaunch = GeneralChildrenViewPager.class;
		} else if (templateName.equals(Node.NodeType.METEO_CARD)){
			// Each card branch replaces the static list with a new one, so properties set by an
			// earlier call do not carry over; here the image, icon image and name are forbidden.
			GeneralCard.forbiddenProperties = new ArrayList<String>(Arrays.asList(new String[]{Node.Property.IMAGE,Node.Property.ICON_IMAGE,Node.Property.NAME}));
			classToLaunch = GeneralCard.class;
		} else if (templateName.equals(Node.NodeType.METEO_CARD_AUTOMATED)) {
			MeteoAutomatedCard.forbiddenProperties = new ArrayList<String>(Arrays.asList(new String[]{Node.Property.IMAGE,Node.Property.ICON_IMAGE,Node.Property.NAME,Node.Property.YAHOO_LOCATION_ID}));
			classToLaunch = MeteoAutomatedCard.class;
		} else if (templateName.equals(Node.NodeType.SKI_AREA)) {
			classToLaunch = GeneralChildrenViewPager.class;
		} else if (templateName.equals(Node.NodeType.SLOPES_FOLDER)) {
			// Slope folders open a map-backed pager in this child context.
			classToLaunch = GeneralChildrenMapViewPager.class;
		} else if (templateName.equals(Node.NodeType.SLOPES_CARD)) {
			GeneralCardMapRework.forbiddenProperties = new ArrayList<String>(Arrays.asList(new String[]{Node.Property.STATUS_IMAGE,Node.Property.LAT_LONG,Node.Property.STATUS,Node.Property.DIFFICULTY,Node.Property.LIFT_TYPE,Node.Property.TYPE}));
			classToLaunch = GeneralCardMapRework.class;
		} else if (templateName.equals(Node.NodeType.LIFTS_FOLDER)) {
			classToLaunch = GeneralChildrenMapViewPager.class;
		} else if (templateName.equals(Node.NodeType.LIFTS_CARD) || templateName.equals(Node.NodeType.LIFTS_CARD_2)) {
			GeneralCardMapRework.forbiddenProperties = new ArrayList<String>(Arrays.asList(new String[]{Node.Property.LAT_LONG,Node.Property.STATUS_IMAGE,Node.Property.STATUS,Node.Property.LIFT_TYPE,Node.Property.TYPE}));
			classToLaunch = GeneralCardMapRework.class;
		} else if (templateName.equals(Node.NodeType.SERVICES)) {
			classToLaunch = GeneralChildrenViewPager.class;
		} else if (templateName.equals(Node.NodeType.SERVICES_FOLDER)) {
			classToLaunch = GeneralChildrenMapViewPager.class;
		} else if (templateName.equals(Node.NodeType.SERVICES_CARD)) {
			GeneralCardMapRework.forbiddenProperties = new ArrayList<String>(Arrays.asList(new String[]{Node.Property.LAT_LONG,Node.Property.STATUS_IMAGE,Node.Property.STATUS,Node.Property.SERVICE_IMAGE}));
			classToLaunch = GeneralCardMapRework.class;
		} else if (templateName.equals(Node.NodeType.NEWS)) {
			classToLaunch = GeneralChildrenViewPager.class;
		} else if (templateName.equals(Node.NodeType.NEWS_FOLDER)) {
			classToLaunch = GeneralChildrenViewPager.class;
		} else if (templateName.equals(Node.NodeType.NEWS_CARD)) {
			// News cards shown as children get an empty list, so nothing is forbidden; getFragment
			// forbids body, date and image for the same template.
			GeneralCard.forbiddenProperties = new ArrayList<String>();
			classToLaunch = GeneralCard.class;
		} else if (templateName.equals(Node.NodeType.WEBCAM)) {
			classToLaunch = WebCamViewPager.class;
		} else if (templateName.equals(Node.NodeType.WEBCAM_FOLDER)) {
			classToLaunch = WebCamFolderListFragment.class; 
		} else if (templateName.equals(Node.NodeType.PHOTO)) {
			classToLaunch = CameraFragment.class;
		} else if (templateName.equals(Node.NodeType.MAP)) {
			classToLaunch = ContainerMapArea.class;
		} else if (templateName.equals(Node.NodeType.SKIPASS)) {
			classToLaunch = GeneralViewPager.class;
		} else if (templateName.equals(Node.NodeType.RATE_FOLDER)) {
			classToLaunch = GeneralChildrenViewPager.class;
		} else if (templateName.equals(Node.NodeType.RATE_CARD)) {
			GeneralCard.forbiddenProperties = new ArrayList<String>(Arrays.asList(new String[]{Node.Property.IMAGE}));
			classToLaunch = GeneralCard.class;
		} else if (templateName.equals(Node.NodeType.UNIVERSITY)) {
			GeneralCard.forbiddenProperties = new ArrayList<String>(Arrays.asList(new String[]{Node.Property.IMAGE}));
			classToLaunch = GeneralCard.class;
		} else if (templateName.equals(Node.NodeType.INSURANCE)) {
			GeneralCard.forbiddenProperties = new ArrayList<String>(Arrays.asList(new String[]{Node.Property.IMAGE}));
			classToLaunch = GeneralCard.class;
		} else if (templateName.equals(Node.NodeType.SETTINGS)) {
			classToLaunch = SettingsFragment.class;
		} else if (templateName.equals(Node.NodeType.PERFORMANCE)) {
			classToLaunch = PerformanceFolderFragment.class;
		} else if (templateName.equals(Node.NodeType.WEBVIEW)) {
			classToLaunch = WebViewCard.class;
		} else if (templateName.equals(Node.NodeType.WEBVIEWMENU)) {
			classToLaunch = GeneralViewPager.class;
		} else if (templateName.equals(Node.NodeType.FEEDRSSMENU)) {
			classToLaunch = GeneralViewPager.class;
		} else if (templateName.equals(Node.NodeType.FEEDRSS_CARD)) {
			classToLaunch = FeedRSSFolderListFragment.class;
		} else {
			// FragmentNotManaged is the fallback for any template name not listed above.
			classToLaunch = FragmentNotManaged.class;
			Log.e(TAG, nodes.id_template+" view not managed");
		}
		return classToLaunch;
	}
	
	public static String getCurrentLocale(Context context) {
		String language = "eng";
		try {
			// Takes the first two characters of the current language code; any exception, such as
			// a missing language or a code shorter than two characters, is logged and "eng" is
			// returned instead.
			language = (String)DefApp.getInstance().getCurrentLanguage().Code.subSequence(0, 2);
		} catch (Exception ex) {
			Log.e(TAG, "getCurrentLocale error");
		}
		return language;
	}
	
	public static String getDeviceId(Context context) {
		String deviceId = null;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (tm != null) {
			// The TelephonyManager may be null on a device without telephony, in which case this
			// call is skipped.
			deviceId = tm.getDeviceId();
		}

		// Both a null and an empty id send the lookup to the ANDROID_ID setting.
		if ((deviceId == null) || (deviceId.length() == 0)) {
			// fall back to the secure android_id when no device id is available
			deviceId = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}
	
	/**
	 * Returns the name of the first Google account, or null when there is none.
	 */
	public static String getEmail(Context context) {
	      AccountManager accountManager = AccountManager.get(context);
	      Account account = getAccount(accountManager);

	      if (account == null) {
	         return null;
	      } else {
	         return account.name;
	      }
	   }

	/**
	 * Picks the fragment class for a node opened at top level, with the same lookup and
	 * lowercasing as getChildrenFragment. Section types open GeneralViewPager, and folder types
	 * open GeneralFolderListFragment with its forbidden list reset to empty. Card types get the
	 * same class as in the child case, and news cards forbid body, date and image. Unknown names
	 * yield FragmentNotManaged.
	 */
	public static Class< ? > getFragment(Node nodes) {
		Class< ? > classToLaunch;
		String templateName = DefApp.getInstance().getTemplateFromIdTemplate(nodes.id_template).name.toLowerCase();
		Log.i("template name", templateName);
		if (templateName.equals(Node.NodeType.METEO)) {
			classToLaunch = GeneralViewPager.class;
		} else if (templateName.equals(Node.NodeType.METEO_CARD)) {
			GeneralCard.forbiddenProperties = new ArrayList<String>(Arrays.asList(new String[]{Node.Property.IMAGE,Node.Property.ICON_IMAGE,Node.Property.NAME}));
			classToLaunch = GeneralCard.class;
		} else if (templateName.equals(Node.NodeType.METEO_CARD_AUTOMATED)) {
			MeteoAutomatedCard.forbiddenProperties = new ArrayList<String>(Arrays.asList(new String[]{Node.Property.IMAGE,Node.Property.ICON_IMAGE,Node.Property.NAME,Node.Property.YAHOO_LOCATION_ID}));
			classToLaunch = MeteoAutomatedCard.class;
		} else if (templateName.equals(Node.NodeType.SKI_AREA)) {
			classToLaunch = GeneralViewPager.class;
		} else if (templateName.equals(Node.NodeType.SLOPES_FOLDER)) {
			// The reset to an empty list clears any entries left by an earlier call.
			GeneralFolderListFragment.forbiddenProperties = new ArrayList<String>();
			classToLaunch = GeneralFolderListFragment.class;
		} else if (templateName.equals(Node.NodeType.SLOPES_CARD)) {
			GeneralCardMapRework.forbiddenProperties = new ArrayList<String>(Arrays.asList(new String[]{Node.Property.STATUS_IMAGE,Node.Property.LAT_LONG,Node.Property.STATUS,Node.Property.DIFFICULTY,Node.Property.LIFT_TYPE,Node.Property.TYPE}));
			classToLaunch = GeneralCardMapRework.class;
		} else if (templateName.equals(Node.NodeType.LIFTS_FOLDER)) {
			GeneralFolderListFragment.forbiddenProperties = new ArrayList<String>();
			classToLaunch = GeneralFolderListFragment.class;
		} else if (templateName.equals(Node.NodeType.LIFTS_CARD) || templateName.equals(Node.NodeType.LIFTS_CARD_2)) {
			GeneralCardMapRework.forbiddenProperties = new ArrayList<String>(Arrays.asList(new String[]{Node.Property.LAT_LONG,Node.Property.STATUS,Node.Property.STATUS_IMAGE,Node.Property.LIFT_TYPE,Node.Property.TYPE}));
			classToLaunch = GeneralCardMapRework.class;
		} else if (templateName.equals(Node.NodeType.SERVICES)) {
			classToLaunch = GeneralViewPager.class;
		} else if (templateName.equals(Node.NodeType.SERVICES_FOLDER)) {
			GeneralFolderListFragment.forbiddenProperties = new ArrayList<String>();
			classToLaunch = GeneralFolderListFragment.class;
		} else if (templateName.equals(Node.NodeType.SERVICES_CARD)) {
			GeneralCardMapRework.forbiddenProperties = new ArrayList<String>(Arrays.asList(new String[]{Node.Property.LAT_LONG,Node.Property.STATUS_IMAGE,Node.Property.STATUS,Node.Property.SERVICE_IMAGE}));
			classToLaunch = GeneralCardMapRework.class;
		} else if (templateName.equals(Node.NodeType.NEWS)) {
			classToLaunch = GeneralViewPager.class;
		} else if (templateName.equals(Node.NodeType.NEWS_FOLDER)) {
			GeneralFolderListFragment.forbiddenProperties = new ArrayList<String>();
			classToLaunch = GeneralFolderListFragment.class;
		} else if (templateName.equals(Node.NodeType.NEWS_CARD)) {
			GeneralCard.forbiddenProperties = new ArrayList<String>(Arrays.asList(new String[]{Node.Property.BODY,Node.Property.DATE,Node.Property.IMAGE}));
			classToLaunch = GeneralCard.class;
		} else if (templateName.equals(Node.NodeType.WEBCAM)) {
			classToLaunch = WebCamViewPager.class;
		} else if (templateName.equals(Node.NodeType.WEBCAM_FOLDER)) {
			classToLaunch = WebCamFolderListFragment.class; 
		} else if (templateName.equals(Node.NodeType.PHOTO)) {
			classToLaunch = CameraFragment.class;
		} else if (templateName.equals(Node.NodeType.MAP)) {
			classToLaunch = ContainerMapArea.class;
		} else if (templateName.equals(Node.NodeType.SKIPASS)) {
			classToLaunch = GeneralViewPager.class;
		} else if (templateName.equals(Node.NodeType.RATE_FOLDER)) {
			// This branch does not set GeneralFolderListFragment.forbiddenProperties, so the list
			// stays as the last branch or call left it.
			classToLaunch = GeneralFolderListFragment.class;
		} else if (templateName.equals(Node.NodeType.RATE_CARD)) {
			GeneralCard.forbiddenProperties = new ArrayList<String>(Arrays.asList(new String[]{Node.Property.IMAGE}));
			classToLaunch = GeneralCard.class;
		} else if (templateName.equals(Node.NodeType.UNIVERSITY)) {
			GeneralCard.forbiddenProperties = new ArrayList<String>(Arrays.asList(new String[]{Node.Property.IMAGE}));
			classToLaunch = GeneralCard.class;
		} else if (templateName.equals(Node.NodeType.INSURANCE)) {
			GeneralCard.forbiddenProperties = new ArrayList<String>(Arrays.asList(new String[]{Node.Property.IMAGE}));
			classToLaunch = GeneralCard.class;
		} else if (templateName.equals(Node.NodeType.SETTINGS)) {
			classToLaunch = SettingsFragment.class;
		} else if (templateName.equals(Node.NodeType.PERFORMANCE)) {
			classToLaunch = PerformanceFolderFragment.class;
		} else if (templateName.equals(Node.NodeType.WEBVIEW)) {
			classToLaunch = WebViewCard.class;
		} else if (templateName.equals(Node.NodeType.WEBVIEWMENU)) {
			classToLaunch = GeneralViewPager.class;
		} else if (templateName.equals(Node.NodeType.FEEDRSSMENU)) {
			classToLaunch = GeneralViewPager.class;
		} else if (templateName.equals(Node.NodeType.FEEDRSS_CARD)) {
			classToLaunch = FeedRSSFolderListFragment.class;
		} else {
			classToLaunch = FragmentNotManaged.class;
			Log.e(TAG, nodes.id_template+" view not managed");
		}
		return classToLaunch;
	}

	/**
	 * Reads key "LANGUAGE" from the preference file named after the package; "none" marks an unset
	 * value.
	 */
	public static String getLanguage(Context context) {
		String language = "none";
		SharedPreferences pref = context.getSharedPreferences(
				context.getPackageName(), Activity.MODE_PRIVATE);
		language = pref.getString("LANGUAGE", "none");
		// A missing value, or one stored as "none", falls back to the language string resource.
		if(language.equals("none"))
			language = context.getResources().getString(R.string.language);
		return language;
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException. The result is the
	 * height of the window's visible frame divided by the screen density, which gives
	 * density-independent units: a visible frame of 1776 px at density 3.0 returns 592.
	 */
	public static int getScreenHeight(Context mContext) {
		Rect rect = new Rect();
		Window win = ((Activity) mContext).getWindow(); // Get the Window
		win.getDecorView().getWindowVisibleDisplayFrame(rect);
		int notificationBarHeight = rect.top;
		WindowManager m = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = m.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int screenHeight = 0;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			Point size = new Point();
			display.getSize(size);
			screenHeight = size.y;
		} else {
			screenHeight = display.getHeight();
		}

		// The int cast drops the fraction, so 1777 px at density 3.0 also returns 592.
		return (int) (rect.height() / metrics.density);
	}

	/**
	 * Same approach as getScreenHeight applied to width: the visible frame width divided by
	 * density, truncated, so 1080 px at density 3.0 returns 360. The context must be an Activity.
	 */
	public static int getScreenWidth(Context mContext) {
		Rect rect = new Rect();
		Window win = ((Activity) mContext).getWindow(); // Get the Window
		win.getDecorView().getWindowVisibleDisplayFrame(rect);
		int notificationBarHeight = rect.top;
		WindowManager m = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = m.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int screenWidth = 0;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
		} else {
			screenWidth = display.getWidth();
		}

		return (int) (rect.width() / metrics.density);
	}

	/**
	 * Pads 1 to 9 with a leading zero: 7 gives "07". 0 gives "0", 12 gives "12" and -3 gives "-3",
	 * since only 1 to 9 are padded.
	 */
	public static String getZero(int integer) {
		String ret = String.valueOf(integer);
		if (integer <= 9 && integer > 0)
			ret = "0" + integer;
		return ret;
	}
	
	/**
	 * Parses JSON into classToCast with a default Gson. Any parse failure is logged and null is
	 * returned, so callers must check for null.
	 */
	public static Object objectfromGson(String source,Class< ? > classToCast){
		Log.i(TAG, "START PARSING JSON.");
		Object newObj = null;
		try {
			Gson gson = new Gson();
			newObj = gson.fromJson(source, classToCast);
		} catch (Exception e) {
			Log.e(TAG, "UNABLE TO PARSE JSON.");
		}
		return newObj;
	}

	/**
	 * Serialises the object with a default Gson.
	 */
	public static String objectToGson(Object source ){
		Gson gson = new Gson();
		String stringGson = gson.toJson(source);
		return stringGson;
	}
	
	/**
	 * Cached app data from the preference file named after DataParserAsync; "" before
	 * saveAppOnLocalStorage has run.
	 */
	public static String readAppOFromLocalStorage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				DataParserAsync.class.getSimpleName(),
				Context.MODE_PRIVATE);
		String storedPreference = prefs.getString("CACHED_APP_", "");
		return storedPreference;
	}

	/**
	 * Returns the index of the chosen language. The stored index is used when it is zero or more.
	 * Otherwise the permitted languages are scanned for the code that equals the language string
	 * resource: with codes [x, y, z] and the resource equal to y, the result is 1. If there is no
	 * match, or no permitted languages are loaded, 0 is returned.
	 */
	public static int readCurrentLanguage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				SettingsFragment.class.getSimpleName(),
				Context.MODE_PRIVATE);
			int storedPreference = prefs.getInt("SETTED_LANGUAGE_", -1);
			if(storedPreference <0)
				for(int i = 0 ; i < DefApp.getInstance().getPermittedLanguagesSize();i++ ){
					// The loop does not break, so if several codes match, the last one wins.
					if(DefApp.getInstance().getLanguageCode(i).equals(context.getResources().getString(R.string.language))){
						storedPreference = i;
					}
				}
			if(storedPreference <0)
				storedPreference = 0;
		return storedPreference;
	}
	
	public static String readLanguagesFromLocalStorage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				LanguagesDataParserAsync.class.getSimpleName(),
				Context.MODE_PRIVATE);
		String storedPreference = prefs.getString("CACHED_LANGUAGE_", "");
		return storedPreference;
	}

	/**
	 * Default menu is 1, or 0 when the skipass boolean resource is true; a value stored by
	 * saveMenuToUsed replaces the default.
	 */
	public static int readMenuToUse(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				SettingsFragment.class.getSimpleName(),
				Context.MODE_PRIVATE);
		int defaultmenu = 1;
		if(context.getResources().getBoolean(R.bool.skipass))
			defaultmenu = 0;
		int storedPreference = prefs.getInt("SETTED_MENU_",defaultmenu);
		Log.i("readMenuToUse", "_ "+storedPreference);
		return storedPreference;
	}
	
	/**
	 * Cached template data from the preference file named after TemplateDataParserAsync; "" before
	 * any save.
	 */
	public static String readTemplateFromLocalStorage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				TemplateDataParserAsync.class.getSimpleName(),
				Context.MODE_PRIVATE);
		String storedPreference = prefs.getString("CACHED_TEMPLATE_", "");
		return storedPreference;
	}
	
	/**
	 * Each save uses commit, which writes synchronously and blocks the calling thread until the
	 * file is written; its boolean result is ignored here.
	 */
	public static void saveAppOnLocalStorage(Context context,String appString) {
		SharedPreferences prefs = context.getSharedPreferences(
				DataParserAsync.class.getSimpleName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("CACHED_APP_", appString);
		editor.commit();
	}
	
	/**
	 * Stores the language index read by readCurrentLanguage; a negative value makes that method
	 * fall back to its search.
	 */
	public static void saveCurrentLanguage(Context context,int currlanguage) {
		SharedPreferences prefs = context.getSharedPreferences(
				SettingsFragment.class.getSimpleName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("SETTED_LANGUAGE_", currlanguage);
		editor.commit();
	}

	/**
	 * Stores the value read by getLanguage; saving "none" makes getLanguage use the resource
	 * default.
	 */
	public static void saveLanguage(Context context, String language) {
		SharedPreferences pref = context.getSharedPreferences(
				context.getPackageName(), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("LANGUAGE", language);
		editor.commit();
	}
	
	/**
	 * Cached language list, read back by readLanguagesFromLocalStorage under the same key.
	 */
	public static void saveLanguagesOnLocalStorage(Context context,String responseServer) {
		SharedPreferences prefs = context.getSharedPreferences(
				LanguagesDataParserAsync.class.getSimpleName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("CACHED_LANGUAGE_", responseServer);
		editor.commit();
	}
	
	/**
	 * Stores the menu index read by readMenuToUse.
	 */
	public static void saveMenuToUsed(Context context,int current_menu) {
		SharedPreferences prefs = context.getSharedPreferences(
				SettingsFragment.class.getSimpleName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("SETTED_MENU_", current_menu);
		editor.commit();
	}
	
	/**
	 * Cached template data, read back by readTemplateFromLocalStorage.
	 */
	public static void saveTemplateOnLocalStorage(Context context,String responseServer) {
		SharedPreferences prefs = context.getSharedPreferences(
				TemplateDataParserAsync.class.getSimpleName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("CACHED_TEMPLATE_", responseServer);
		editor.commit();
	}
	
	public static void saveYahooMeteoOnLocalStorage(Context context,String responseServer,String url)
	{
		SharedPreferences prefs = context.getSharedPreferences(
				MeteoYahooAsync.class.getSimpleName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The url is part of the key, so each weather url has its own cache entry in one
		// preference file.
		editor.putString("CACHED_YAHOO_METEO_"+url, responseServer);
		editor.commit();
	}
	
	public static String readYahooMeteoFromLocalStorage(Context context,String url) {
		SharedPreferences prefs = context.getSharedPreferences(
				MeteoYahooAsync.class.getSimpleName(),
				Context.MODE_PRIVATE);
		// A url that was never saved returns "".
		String storedPreference = prefs.getString("CACHED_YAHOO_METEO_"+url, "");
		return storedPreference;
	}
	
	public static void saveFeedRSSOnLocalStorage(Context context,String responseServer,String url)
	{
		SharedPreferences prefs = context.getSharedPreferences(
				FeedRSSParserAsync.class.getSimpleName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// As with the weather cache, each feed url is cached under its own key.
		editor.putString("CACHED_FEED_RSS_"+url, responseServer);
		editor.commit();
	}
	
	public static String readFeedRSSFromLocalStorage(Context context,String url) {
		SharedPreferences prefs = context.getSharedPreferences(
				FeedRSSParserAsync.class.getSimpleName(),
				Context.MODE_PRIVATE);
		// A feed url that was never saved returns "".
		String storedPreference = prefs.getString("CACHED_FEED_RSS_"+url, "");
		return storedPreference;
	}
	
	/**
	 * Walks the view tree depth first and clears each view's drawables after its children's. A
	 * null view does nothing.
	 */
	public static void nullViewDrawablesRecursive(View view) {
		if (view != null) {
			try {
				// For a view that is not a ViewGroup the cast throws ClassCastException, which the
				// catch below absorbs, so leaf views skip the loop and only have their own
				// drawables cleared.
				ViewGroup viewGroup = ((ViewGroup) view);
				int childCount = viewGroup.getChildCount();
				for (int index = 0; index < childCount; index++) {
					View child = viewGroup.getChildAt(index);
					nullViewDrawablesRecursive(child);
				}
			} catch (Exception e) {
				// The view is not a ViewGroup
			}
			// Null out all the cached drawables of the view itself
			nullViewDrawable(view);
		}
	}

	/**
	 * Clears the background of any view and, for an ImageView, its image and background as well; a
	 * failed cast or call is ignored. System.gc is requested on every call, so a recursive pass
	 * requests it once per view in the tree.
	 */
	private static void nullViewDrawable(View view) {
		try {
			view.setBackgroundDrawable(null);
		} catch (Exception e) {
			// View doesn't have a drawable
		}
		try {
			// Doesn't hurt to explicitly null out the image drawable and any
			// other drawables
			((ImageView) view).setImageDrawable(null);
			((ImageView) view).setBackgroundDrawable(null);
		} catch (Exception e) {
			// View is not an ImageView, or doesn't have an image drawable
		}
		// We'll also force a gc here.
		System.gc();
	}
}
