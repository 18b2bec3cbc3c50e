/*
 * Runs the resort app's single screen. On create it starts the background GPS service, builds the
 * splash layout and hands itself, with the current language, to CallWrapper; when onDataParse
 * arrives, a delayed task fades the splash out and puts either a sliding menu or a pager menu into
 * appContainer. After that it is the listener hub for its fragments: detail screens are added to
 * allContainer on the back stack, while menu selections replace the content there. Analytics hits,
 * GPS recording commands sent as service intents, a Play services check on each resume and a
 * Google+ sign-in share the fields below.
 */
package com.lanvorix.mountainresort;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanvorix.mountainresort.beans.DefApp;
import com.lanvorix.mountainresort.beans.FeedRSSBean;
import com.lanvorix.mountainresort.beans.Language;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.beans.Template;
import com.lanvorix.mountainresort.beans.Track;
import com.lanvorix.mountainresort.fragment.CameraPreviewFragment;
import com.lanvorix.mountainresort.fragment.FragmentCaster;
import com.lanvorix.mountainresort.fragment.PopUpFragment;
import com.lanvorix.mountainresort.fragment.ShareFragment;
import com.lanvorix.mountainresort.fragmentviewpager.FeedsViewPager;
import com.lanvorix.mountainresort.fragmentviewpager.GalleryViewPager;
import com.lanvorix.mountainresort.fragmentviewpager.MenuViewPager;
import com.lanvorix.mountainresort.fragmentviewpager.SlidingMenuFragment;
import com.lanvorix.mountainresort.fragmentviewpager.TracksViewPager;
import com.lanvorix.mountainresort.gps.GpsServiceBackground;
import com.lanvorix.mountainresort.listeners.ChildListener;
import com.lanvorix.mountainresort.listeners.DataParseListener;
import com.lanvorix.mountainresort.listeners.FragmentListener;
import com.lanvorix.mountainresort.listeners.GeneralViewPagerListener;
import com.lanvorix.mountainresort.listeners.GpsListener;
import com.lanvorix.mountainresort.listeners.MapListener;
import com.lanvorix.mountainresort.listeners.MenuListener;
import com.lanvorix.mountainresort.listeners.PopUpListener;
import com.lanvorix.mountainresort.listeners.SettingsListener;
import com.lanvorix.mountainresort.listeners.ShareListener;
import com.lanvorix.mountainresort.listeners.TapListener;
import com.lanvorix.mountainresort.listeners.ViewPagerListener;
import com.lanvorix.mountainresort.pushnotification.PushNotificationManager;
import com.lanvorix.mountainresort.smartimage.TouchHighlightImageButton;
import com.lanvorix.mountainresort.tool.Tools;
import com.lanvorix.mountainresort.widgets.EisTextView;
import com.lanvorix.mountainresort.widgets.ShareButton;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends FragmentActivity implements TapListener, FragmentListener, PopUpListener, DataParseListener, GeneralViewPagerListener, ViewPagerListener, MenuListener, FragmentManager.OnBackStackChangedListener, ChildListener, MapListener, View.OnClickListener,
		GpsListener, ShareListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, SettingsListener {

	/**
	 * Rebuilt for every command sent to GpsServiceBackground, so it only holds the most recent
	 * intent.
	 */
	private Intent mServiceIntent;

	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	private static final String TAG = MainActivity.class.getSimpleName();

	private Animation fadeOut;
	private Animation fromBottom;
	/**
	 * Set in createApp; every fragment transaction in this class goes through it, so createApp
	 * must have run before any tap callback arrives.
	 */
	private FragmentManager fm;
	/**
	 * Root navigation fragment, either SlidingMenuFragment or MenuViewPager, chosen in startApp.
	 * It stays null while the splash shows, and methods that cast it without a null check rely on
	 * startApp having run.
	 */
	private Fragment menu;
	/**
	 * Content fragment that onMenuIsDown places in allContainer and onMenuIsUp removes; several
	 * methods declare a local of the same name that hides this field.
	 */
	private Fragment objToLaunch;
	/**
	 * Main-thread handler that delays myTask; onDestroy removes any pending run.
	 */
	private Handler mHandler;

	private PlusClient mPlusClient;
	/**
	 * Kept from the last failed sign-in and set back to null once the resolution returns
	 * RESULT_OK.
	 */
	private ConnectionResult mConnectionResult;
	private TouchHighlightImageButton gPlusConnect;

	/**
	 * Request code for the sign-in resolution; onActivityResult matches on it.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

	/**
	 * Recomputed on every onResume; menu navigation only moves to content while it is true.
	 */
	private boolean googleServiceEnabled = false;
	/**
	 * Set when installing the menu throws; the next onResume clears it and rebuilds the screen
	 * through createApp.
	 */
	private boolean inErrorView = false;
	// the store is offered once per activity, so that coming back from it does not open it again
	private boolean storeOffered = false;
	/**
	 * Template name taken from the launch intent; startApp compares it case-insensitively with
	 * each top-level node's template name.
	 */
	private String nodeToOpen = null;

	public void createApp() {
		fm = getSupportFragmentManager();

		// set all back stack closed
		for (int i = fm.getBackStackEntryCount(); i > 0; i--) {
			fm.popBackStack();
		}

		fm.addOnBackStackChangedListener(this);

		// Replaces the whole view tree, so splash, mainFrame and appContainer found later come
		// from this layout, also when onResume reruns this method after an error.
		setContentView(R.layout.activity_main);

		TouchHighlightImageButton poweredbyeis = (TouchHighlightImageButton) findViewById(R.id.poweredbyeis);
		poweredbyeis.setOnClickListener(this);

		// fadeOut gets its listener in startApp, where it drives the switch from splash to menu.
		fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fromBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
		mHandler = new Handler();
		if (poweredbyeis != null) {
			poweredbyeis.startAnimation(fromBottom);
		}
		// The activity is given as the listener, so parse results come back through
		// onLanguagesParse, onTemplateParse and onDataParse.
		new CallWrapper(this, Tools.getLanguage(this));

		new PushNotificationManager(this);

	}

	/**
	 * Starts rather than binds the service; if it is already running, startService just delivers
	 * this extra-free intent again.
	 */
	void doBindService() {
		mServiceIntent = new Intent(this, GpsServiceBackground.class);
		startService(mServiceIntent);
	}

	@Override
	public void getStatus() {
		Log.i("getStaustu request", "setStatusRecording");
		mServiceIntent = new Intent(this, GpsServiceBackground.class);
		startService(mServiceIntent);
	}

	@Override
	public void goBack() {
		super.onBackPressed();

	}

	@Override
	public void onBackPressed() {
		if (this.menu != null) {

			if (menu instanceof MenuViewPager) {

				if (fm != null && fm.getBackStackEntryCount() > 0) {

					super.onBackPressed();

				} else if (menu != null && menu instanceof MenuViewPager && ((MenuViewPager) menu).menuIsUp()) {
					// let close menu and minimize application
					super.onBackPressed();

				} else if (menu != null && menu instanceof MenuViewPager && ((MenuViewPager) menu).menuIsDown()) {
					if (menu instanceof MenuViewPager) {
						((MenuViewPager) menu).menuGoUp();
					}
				} else {
					// Reached when the pager is neither up nor down.
					super.onBackPressed();

				}
			} else if (fm != null && fm.getBackStackEntryCount() > 0) {

				super.onBackPressed();

			} else if (((SlidingMenuFragment) menu).isOpen()) {
				// let close menu and minimize application
				super.onBackPressed();

			} else if (!((SlidingMenuFragment) menu).isOpen()) {
				((SlidingMenuFragment) menu).openMenu();

			}
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onBackStackChanged() {
		Log.i("onBackStackChanged", "onBackStackChanged");
	}

	@Override
	public void onClick(View v) {

		String url = getResources().getString(R.string.eis_site);

		if (v == (findViewById(R.id.poweredbyeis))) {
			url = getResources().getString(R.string.eis_site);
		}

		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);

	}

	@Override
	public void onClickOnButton(int index) {
		if (menu instanceof SlidingMenuFragment) {
			((SlidingMenuFragment) menu).closeMenu(index);
		}

		// Listeners are set on every call, each replacing the one set before on the same view.
		findViewById(R.id.backHome).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTapOnHomeBtn();
			}
		});

		findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTapOnShareBtn();
			}
		});

		/**
		 * Close all back Fragment manager Stack
		 */
		for (int i = fm.getBackStackEntryCount(); i > 0; i--) {
			fm.popBackStack();
		}
		((EisTextView) menu.getView().findViewById(R.id.title_top_bar)).setText((String) DefApp.getInstance().nodes.get(index).getLocalizedValue(Node.Property.NAME));

		// Each hit is sent twice: once through EasyTracker and once through the tracker built from
		// ga_trackingId.
		HashMap<String, String> hitParameters = new HashMap<String, String>();
		hitParameters.put(Fields.HIT_TYPE, "appview");
		String templateName = DefApp.getInstance().getTemplateFromIdTemplate(DefApp.getInstance().nodes.get(index).id_template).name;
		hitParameters.put(Fields.SCREEN_NAME, templateName);
		EasyTracker.getInstance(MainActivity.this).send(hitParameters);
		mGaTracker.send(hitParameters);

		// Without Play services the pager stays where it is and only a toast appears; the sliding
		// menu was already closed above.
		if (googleServiceEnabled) {
			if (menu instanceof MenuViewPager) {
				((MenuViewPager) menu).menuGoDown(index);
			}

		} else {
			Toast.makeText(this, getResources().getString(R.string.error_google_service_not_present), Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onClickOnPicture(Node nodeFather, int index) {
		// Added on top of the current screen instead of replacing it, so back pops the gallery and
		// shows the screen under it again; the last two animations play on that pop.
		Fragment objToLaunch = GalleryViewPager.newInstance(nodeFather, index);
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
		ft.add(R.id.allContainer, objToLaunch);
		ft.addToBackStack(objToLaunch.getClass().getSimpleName());
		ft.commit();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: extras and the saved DefApp come first, the analytics tracker is created
		// before createApp, and createApp runs last.
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("node_to_open")) {
				nodeToOpen = extras.getString("node_to_open");
			}
		}
		// Restores the shared DefApp singleton saved in onSaveInstanceState, so a recreated
		// activity has its data before anything reads it.
		if (savedInstanceState != null && savedInstanceState.containsKey("APP")) {
			DefApp.me = (DefApp) savedInstanceState.getSerializable("APP");
		}
		// hardware acceleration is left off on API level 15 only
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			// Hardware acceleration is requested on every API level other than 15.
			getWindow().setFlags(LayoutParams.FLAG_HARDWARE_ACCELERATED, LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		mGaInstance = GoogleAnalytics.getInstance(this);

		mGaTracker = mGaInstance.getTracker(getResources().getString(R.string.ga_trackingId));

		doBindService();
		createApp();
	}

	@Override
	public void onDataParse(DefApp myApp) {
		// postDelayed counts milliseconds, so if splash_time were 1500, startApp would run 3000 ms
		// later on the main thread.
		mHandler.postDelayed(myTask, getResources().getInteger(R.integer.splash_time) * 2);
	}

	@Override
	protected void onDestroy() {
		// the splash's pending start and the sign-in client go with the activity
		mHandler.removeCallbacks(myTask);
		if (mPlusClient != null) {
			mPlusClient.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyViewPager() {
	}

	@Override
	public void onDisconnected() {
		Log.d(TAG, "disconnected");
	}

	@Override
	public void onLanguageChanged() {

		if (this.menu != null) {
			// Any menu that isn't a SlidingMenuFragment is treated as a MenuViewPager.
			if (menu instanceof SlidingMenuFragment) {
				((SlidingMenuFragment) menu).onLanguageChanged();
			} else {
				((MenuViewPager) menu).onLanguageChanged();
			}
		}
	}

	@Override
	public void onLanguagesParse(ArrayList<Language> languages) {
		// Replaces the permitted language list as a whole.
		DefApp.getInstance().languagesPermitted = languages;
	}

	@Override
	public void onMarkerClick(Node node) {
		// Passes -1 as the index, since the node comes from the map and not from a list position.
		onTapOnNode(-1, node);
	}

	@Override
	public void onMenuIsDown(int index) {

		// The fragment class comes from Tools.getFragment for a top-level node, unlike
		// onTapOnNode, which uses getChildrenFragment.
		Class<?> classTolaunch = Tools.getFragment(DefApp.getInstance().nodes.get(index));
		// Kept in the field so that onMenuIsUp can remove it later.
		objToLaunch = FragmentCaster.newInstance(index, DefApp.getInstance().nodes.get(index), classTolaunch);

		HashMap<String, String> hitParameters = new HashMap<String, String>();
		hitParameters.put(Fields.HIT_TYPE, "appview");
		String templateName = DefApp.getInstance().getTemplateFromIdTemplate(DefApp.getInstance().nodes.get(index).id_template).name;
		hitParameters.put(Fields.SCREEN_NAME, templateName);
		EasyTracker.getInstance(MainActivity.this).send(hitParameters);
		mGaTracker.send(hitParameters);

		FragmentTransaction ft = fm.beginTransaction();

		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
		// Uses replace with no back stack entry, so back doesn't pop this content; onBackPressed
		// raises the menu instead. Without Play services the fragment is built but never
		// committed.
		if (googleServiceEnabled) {
			ft.replace(R.id.allContainer, objToLaunch);
			ft.commit();
		} else {
			Toast.makeText(this, getResources().getString(R.string.error_google_service_not_present), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onMenuIsUp() {
		// Counterpart of onMenuIsDown: removes the content fragment it placed.
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(objToLaunch);
		ft.commit();
	}

	@Override
	public void onPageScrolled(int index, float value, int nextIndex) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPictureToken(String filePath) {
		HashMap<String, String> hitParameters = new HashMap<String, String>();
		hitParameters.put(Fields.HIT_TYPE, "appview");
		hitParameters.put(Fields.SCREEN_NAME, "onPictureToken");
		EasyTracker.getInstance(MainActivity.this).send(hitParameters);
		mGaTracker.send(hitParameters);

		// The preview for the picture at filePath is layered on top and popped by back, like the
		// other detail screens.
		Fragment objToLaunch = CameraPreviewFragment.newInstance(filePath);
		FragmentTransaction ft = fm.beginTransaction();

		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
		ft.add(R.id.allContainer, objToLaunch);
		ft.addToBackStack(objToLaunch.getClass().getSimpleName());
		ft.commit();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// Same restore as in onCreate; the framework calls this after onStart, and only when a
		// saved bundle exists.
		if (savedInstanceState.containsKey("APP")) {
			DefApp.me = (DefApp) savedInstanceState.getSerializable("APP");
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilds the whole screen when startApp failed to install the menu.
		if (inErrorView) {
			inErrorView = false;
			createApp();
		}

		// Checked on every resume, so an update made while the user was away takes effect on
		// return.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (resultCode == ConnectionResult.SUCCESS) {
			googleServiceEnabled = true;
			Log.i(TAG, "GooglePlayServicesUtil is ok");
		} else {
			googleServiceEnabled = false;
			Log.e(TAG, "GooglePlayServicesUtil need update");
			android.app.Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, MainActivity.this, -1);
			if (errorDialog != null) {
				// the dialog offers the update and lets the user go on without it
				errorDialog.show();
			} else if (!storeOffered) {
				storeOffered = true;
				final String appPackageName = "com.google.android.gms";
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
				// NO_HISTORY keeps the store screen out of the task's back stack.
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(marketIntent);
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (DefApp.getInstance() != null) {
			// Stores the whole singleton under "APP", the key that onCreate and
			// onRestoreInstanceState read.
			outState.putSerializable("APP", DefApp.getInstance());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	public void onTapOnHomeBtn() {
		// With the pager menu the home button acts like back; with the sliding menu it toggles the
		// menu, passing -1 in place of a button index when closing.
		if (menu instanceof MenuViewPager) {
			onBackPressed();

		} else {
			if (!((SlidingMenuFragment) menu).isOpen()) {
				((SlidingMenuFragment) menu).openMenu();

			} else {

				((SlidingMenuFragment) menu).closeMenu(-1);
			}
		}

	}

	@Override
	public void onTapOnNode(int index, Node tappedNode) {
		// The child fragment class is chosen from the tapped node, and the back stack entry is
		// named after that class.
		Class<?> classTolaunch = Tools.getChildrenFragment(tappedNode);
		Fragment objToLaunch = FragmentCaster.newInstance(index, tappedNode, classTolaunch);
		HashMap<String, String> hitParameters = new HashMap<String, String>();
		hitParameters.put(Fields.HIT_TYPE, "appview");
		String templateName = DefApp.getInstance().getTemplateFromIdTemplate(tappedNode.id_template).name;
		hitParameters.put(Fields.SCREEN_NAME, templateName);
		EasyTracker.getInstance(MainActivity.this).send(hitParameters);
		mGaTracker.send(hitParameters);
		FragmentTransaction ft = fm.beginTransaction();

		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
		ft.add(R.id.allContainer, objToLaunch);
		ft.addToBackStack(classTolaunch.getSimpleName());

		ft.commit();
	}

	public void onTapOnShareBtn() {
		HashMap<String, String> hitParameters = new HashMap<String, String>();
		hitParameters.put(Fields.HIT_TYPE, "appview");
		hitParameters.put(Fields.SCREEN_NAME, "onTapOnShareBtn");
		EasyTracker.getInstance(MainActivity.this).send(hitParameters);
		mGaTracker.send(hitParameters);

		// opened marks the share panel as showing; the framework back handling then pops it
		// without the menu logic.
		if (((ShareButton) findViewById(R.id.shareButton)).opened) {
			super.onBackPressed();
		} else {
			FragmentTransaction ft = fm.beginTransaction();
			String link = ((ShareButton) findViewById(R.id.shareButton)).getLink();
			// The link comes from the last enableShareButton call; the tag lets the fragment be
			// found by its class name.
			Fragment shareFragment = ShareFragment.newInstance(link);
			ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_right, R.anim.slide_in_from_right, R.anim.slide_out_to_right);
			ft.add(R.id.allContainer, shareFragment, ShareFragment.class.getSimpleName());
			ft.addToBackStack(ShareFragment.class.getSimpleName());

			ft.commit();
		}
	}

	@Override
	public void onTapOnTrack(int index, ArrayList<Track> tracks) {
		HashMap<String, String> hitParameters = new HashMap<String, String>();
		hitParameters.put(Fields.HIT_TYPE, "appview");
		hitParameters.put(Fields.SCREEN_NAME, "onTapOnTrack");
		EasyTracker.getInstance(MainActivity.this).send(hitParameters);
		mGaTracker.send(hitParameters);
		Fragment objToLaunch = TracksViewPager.newInstance(tracks, index);
		FragmentTransaction ft = fm.beginTransaction();

		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
		ft.add(R.id.allContainer, objToLaunch);
		ft.addToBackStack(objToLaunch.getClass().getSimpleName());
		ft.commit();
	}

	@Override
	public void onTapOnFeedRSS(int index, ArrayList<FeedRSSBean.Channel.Item> items) {
		HashMap<String, String> hitParameters = new HashMap<String, String>();
		hitParameters.put(Fields.HIT_TYPE, "appview");
		hitParameters.put(Fields.SCREEN_NAME, "onTapOnFeedRSS");
		EasyTracker.getInstance(MainActivity.this).send(hitParameters);
		mGaTracker.send(hitParameters);
		Fragment objToLaunch = FeedsViewPager.newInstance(items, index);
		FragmentTransaction ft = fm.beginTransaction();

		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
		ft.add(R.id.allContainer, objToLaunch);
		ft.addToBackStack(objToLaunch.getClass().getSimpleName());
		ft.commit();
	}

	@Override
	public void onTemplateParse(ArrayList<Template> templates) {
		// The templates are assigned before clean() runs on the singleton.
		DefApp.getInstance().templates = templates;
		DefApp.getInstance().clean();
	}

	@Override
	public void receivedLatLong() {
	}

	@Override
	public void receivedStatusRecording() {

	}

	@Override
	public void setPerformFragment(Fragment performanceFragment) {
	}

	@Override
	public void setTitleTopBar(String title) {
		// Ignored until startApp has installed the menu.
		if (this.menu != null) {
			((EisTextView) menu.getView().findViewById(R.id.title_top_bar)).setText(title);
		}
	}

	public void startApp() {
		// Reads the stored language and writes it straight back, so the saved value is set before
		// the menu is built.
		DefApp.getInstance().currlanguage = Tools.readCurrentLanguage(this);
		Tools.saveCurrentLanguage(this, DefApp.getInstance().currlanguage);
		LinearLayout splash = (LinearLayout) findViewById(R.id.splash);
		if (splash != null) {
			splash.startAnimation(fadeOut);
		}

		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {

				// Removing mainFrame from its parent takes the splash container out; if the end
				// callback ran again, the lookup would find nothing and the block would be
				// skipped.
				FrameLayout mainFrameLayout = (FrameLayout) findViewById(R.id.mainFrame);
				if (mainFrameLayout != null) {
					((ViewGroup) mainFrameLayout.getParent()).removeView(mainFrameLayout);
					try {
						if (findViewById(R.id.appContainer) != null) {
							FragmentTransaction ft = fm.beginTransaction();
							ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
							// Stays -1 when no extra was given or no template name matched, and
							// the menu opens without a preselected node.
							int index_NodeToLaunch = -1;
							if (nodeToOpen != null) {
								for (int i = 0; i < DefApp.getInstance().nodes.size(); i++) {
									String templateName = DefApp.getInstance().getTemplateFromIdTemplate(DefApp.getInstance().nodes.get(i).id_template).name;
									// For example, an extra of "Weather" matches a node whose
									// template is named "weather"; its position becomes the node
									// to launch and the field is overwritten so the same extra is
									// not used again.
									if (templateName.toLowerCase().equals(nodeToOpen.toLowerCase())) {
										nodeToOpen = "";
										index_NodeToLaunch = i;
										break;
									}
								}
							}
							// A stored value of 1 picks the sliding menu; any other value picks
							// the pager.
							if (Tools.readMenuToUse(MainActivity.this) == 1) {
								menu = SlidingMenuFragment.newInstance(DefApp.getInstance(), index_NodeToLaunch);
							} else {
								menu = MenuViewPager.newInstance(index_NodeToLaunch);
							}
							ft.replace(R.id.appContainer, menu);
							ft.commit();
						}

					} catch (Exception e) {
						// Any failure here leaves only the flag; onResume then calls createApp
						// again, which repeats the splash and data load.
						inErrorView = true;
					}
				}

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {

			}
		});

	}

	@Override
	public void startRecordNewTrack(String nameTrack) {
		HashMap<String, String> hitParameters = new HashMap<String, String>();
		hitParameters.put(Fields.HIT_TYPE, "appview");
		hitParameters.put(Fields.SCREEN_NAME, "startRecordNewTrack");
		EasyTracker.getInstance(MainActivity.this).send(hitParameters);
		mGaTracker.send(hitParameters);
		mServiceIntent = new Intent(this, GpsServiceBackground.class);
		// The track name travels as the RECORD extra; stopRecord sends STOP instead.
		mServiceIntent.putExtra("RECORD", nameTrack);
		startService(mServiceIntent);
	}

	@Override
	public void stopRecord() {
		HashMap<String, String> hitParameters = new HashMap<String, String>();
		hitParameters.put(Fields.HIT_TYPE, "appview");
		hitParameters.put(Fields.SCREEN_NAME, "stopRecord");
		EasyTracker.getInstance(MainActivity.this).send(hitParameters);
		mGaTracker.send(hitParameters);
		mServiceIntent = new Intent(this, GpsServiceBackground.class);
		mServiceIntent.putExtra("STOP", -1);
		startService(mServiceIntent);
	}

	@Override
	public void tapOnProperties(Node nodeTapped, String propertyForPopUp) {
		String keyProperty = propertyForPopUp;
		Template t = DefApp.getInstance().getTemplateFromIdTemplate(nodeTapped.id_template);
		// No popup is shown when the template has no localized allowed values for this key,
		// whether the list is null or empty.
		ArrayList<String> allowedValues = t.getLocalizedAllowedValuesByPropertyKey(keyProperty);
		if (allowedValues == null || allowedValues.size() <= 0)
			return;

		Fragment objToLaunch = PopUpFragment.newInstance(nodeTapped, keyProperty);
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
		ft.add(R.id.allContainer, objToLaunch);
		ft.addToBackStack(objToLaunch.getClass().getSimpleName());
		ft.commit();

	}

	@Override
	public void update() {

	}

	/**
	 * Kept in a field so the exact instance can be removed from mHandler in onDestroy.
	 */
	Runnable myTask = new Runnable() {
		public void run() {
			startApp();
		}
	};

	@Override
	public void enableShareButton(String filePath) {
		((ShareButton) findViewById(R.id.shareButton)).setLink(filePath);
	}

	@Override
	public void removeShareButton() {
		// Any exception, including a missing shareButton view, is ignored, so callers can use this
		// when the button isn't on screen.
		try {
			((ShareButton) findViewById(R.id.shareButton)).removeLink();
		} catch (Exception e) {
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Only reached after onLoginGPlusBtn has built and connected mPlusClient.
		String accountName = mPlusClient.getAccountName();
		Log.d(TAG, "onConnected name: " + accountName);
		Toast.makeText(MainActivity.this, accountName + " is connected.", Toast.LENGTH_LONG).show();

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Toast.makeText(MainActivity.this, "error onConnectionFailed", Toast.LENGTH_LONG).show();
		Log.d(TAG, "onConnectionFailed");
		// A resolution is launched with REQUEST_CODE_RESOLVE_ERR and finished in onActivityResult;
		// if it can't be sent, a new connect is tried right away. The result is stored either way.
		if (result.hasResolution()) {
			try {
				Log.d(TAG, "result");
				result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
				mPlusClient.connect();
			}
		}
		mConnectionResult = result;
	}

	@Override
	public void onLoginGPlusBtn(Fragment listenerOnComplete) {
		Log.d(TAG, "connectGooglePlus");

		// Each call builds a new client, replacing any earlier one kept in the field.
		mPlusClient = new PlusClient.Builder(this, this, this).setActions("http://schemas.google.com/AddActivity", "http://schemas.google.com/BuyActivity")
				.setScopes("https://www.googleapis.com/auth/plus.login").build();
		mPlusClient.connect();
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Only a successful resolution clears the stored failure and reconnects; other request
		// codes and responses are ignored.
		if (requestCode == REQUEST_CODE_RESOLVE_ERR && responseCode == RESULT_OK) {
			mConnectionResult = null;
			mPlusClient.connect();
		}
	}

}
