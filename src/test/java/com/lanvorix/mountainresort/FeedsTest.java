/*
 * Drives the feed and web page sections of the running app against the local test server. A feed
 * is listed, opened, and read again from the saved copy. A web card shows its loader until its
 * page finishes. The RSS parser takes an item's image from its description. The tests share
 * openFeed to reach a listed feed.
 */
package com.lanvorix.mountainresort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.lanvorix.mountainresort.async.FeedRSSParserAsync;
import com.lanvorix.mountainresort.beans.FeedRSSBean;
import com.lanvorix.mountainresort.fragment.FeedRSSCard;
import com.lanvorix.mountainresort.fragment.FeedRSSFolderListFragment;
import com.lanvorix.mountainresort.fragment.WebViewCard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** Opens the news feed section and waits until the feed's items are listed. */
	static ListView openFeed(MainActivity activity) {
		// Opens the pager menu's entry 11, then waits in two stages: first for the folder
		// fragment, then for its list's adapter.
		MenuTest.openFromPagerMenu(activity, 11);
		AppRunner.runUntil(() -> SectionsTest.shown(activity, FeedRSSFolderListFragment.class) != null, 5000);
		View feed = SectionsTest.page(activity, FeedRSSFolderListFragment.class, 0).getView();
		ListView list = (ListView) feed.findViewById(R.id.list);
		// Waits up to 10 s for the list to get its adapter; by then the loader must be removed
		// from the layout, not just hidden.
		AppRunner.runUntil(() -> list.getAdapter() != null, 10000);
		assertNull("the loader goes", feed.findViewById(R.id.imageLoader));
		return list;
	}

	@Test
	public void theServedFeedIsListedAndAnItemOpensItsCard() {
		MainActivity activity = AppRunner.startToMenu();
		ListView list = openFeed(activity);
		// The served feed has two items; clicking the second opens its card as page 1, with the
		// item's title in the top bar.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		AppRunner.runUntil(() -> SectionsTest.page(activity, FeedRSSCard.class, 1) != null, 5000);
		assertEquals("Fresh snow", AppRunner.title(activity));
		assertTrue(AppRunner.texts(SectionsTest.page(activity, FeedRSSCard.class, 1).getView()).contains("Forty centimetres of fresh snow fell overnight."));

		// Back must close the whole feeds pager and leave no page behind.
		activity.onBackPressed();
		AppRunner.runUntil(() -> SectionsTest.shown(activity, com.lanvorix.mountainresort.fragmentviewpager.FeedsViewPager.class) == null, 5000);
		SectionsTest.assertNoPageLeftBehind(activity);
	}

	@Test
	public void theFeedComesFromTheSavedCopyWithTheServerStopped() {
		// The first open saves the feed; the second start, with the server stopped, must list the
		// same two items.
		openFeed(AppRunner.startToMenu());
		server.stop();
		assertEquals(2, openFeed(AppRunner.startToMenu()).getAdapter().getCount());
	}

	@Test
	public void aWebPageIsLoadedWithTheLoaderUntilItHasFinished() {
		MainActivity activity = AppRunner.startToMenu();
		MenuTest.openFromPagerMenu(activity, 10);
		View card = SectionsTest.page(activity, WebViewCard.class, 0).getView();
		WebView web = (WebView) card.findViewById(R.id.webview);
		String url = "http://localhost:8765/files/pages/resort.html";
		// The card asks for the served page and shows its loader; onPageFinished is then called on
		// the view's client by hand and must hide the loader.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, card.findViewById(R.id.loader).getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.GONE, card.findViewById(R.id.loader).getVisibility());
	}

	@Test
	public void anItemsImageIsTakenFromTheSrcOfItsDescription() {
		AtomicReference<FeedRSSBean> parsed = new AtomicReference<FeedRSSBean>();
		// The callback stores the parsed feed, and runUntil keeps the looper going until it
		// arrives.
		new FeedRSSParserAsync(RuntimeEnvironment.getApplication(), parsed::set, "http://localhost:8765/files/feeds/news.xml").executeConcurrently();
		AppRunner.runUntil(() -> parsed.get() != null, 10000);
		// The first item's description has an image src and the second's has none, which gives
		// null.
		assertEquals("http://localhost:8765/files/images/chairlift_news.png", parsed.get().channel.item.get(0).deductedImgPath);
		assertNull(parsed.get().channel.item.get(1).deductedImgPath);
	}
}
