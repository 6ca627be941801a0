/*
 * Drives the launcher activity as a user would, against the test book server, with each test
 * starting logged out and closing the shared database helper at the end. Expected values are
 * fetched beforehand from the same server through the app's own calls (BookUtils, AdUtils,
 * BookUpdateUtil), so assertions follow the server's data. The tests cover the first start, which
 * fills the shelf with the recommended books for the chosen sex and shows a one-time hint. They
 * also cover shelf taps, the store list and its covers, deleting by long press, refreshing update
 * info by pull and by menu, the ad banner, and the my tab with no user, a new user and a known
 * user.
 */
package com.tortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pullrefresh.PullToRefreshGridView;
import com.tortaro.comp.AdUtils;
import com.tortaro.comp.BookUpdateUtil;
import com.tortaro.comp.BookUtils;
import com.tortaro.entities.AdInfo;
import com.tortaro.entities.AppBookUpdateInfo;
import com.tortaro.entities.AppCommendImg;
import com.tortaro.entities.HotImgFav;
import com.tortaro.entities.ShelfEntity;
import com.tortaro.entities.User;
import com.tortaro.local.CommonLocal;
import com.tortaro.local.UserLocal;
import com.tortaro.readhelper.DbHelper;
import com.tortaro.server.BookServer;
import com.tortaro.widget.CommonDialog;
import com.tortaro.widget.HintDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The launcher as a user drives it, against the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		BookServer.startForTests();
		UserLocal.getInstance().logout();
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
		// DbHelper.Instance returns one shared helper, so it is closed after each test.
		DbHelper.Instance(RuntimeEnvironment.getApplication()).close();
	}

	private void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private DbHelper db() {
		return DbHelper.Instance(RuntimeEnvironment.getApplication());
	}

	/** A shelf past its first visit: book 1 read up to chapter 101, book 2 never opened. */
	private void shelve() {
		CommonLocal.getInstance().setFirstBookshelf(false);
		CommonLocal.getInstance().setGetComment(false);
		db().setBookShelf(1, "林晚舟", "青石巷", 101, 0, "", "", 0.1f, new Date(2000), true);
		db().setBookShelf(2, "作者", "书二", 0, 0, "", "", 0f, new Date(1000), true);
	}

	private PullToRefreshGridView pull() {
		// The pull-to-refresh grid is taken as child 0 of the container.
		return (PullToRefreshGridView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
	}

	private GridView grid() {
		return pull().getRefreshableView();
	}

	private Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private void assertStarted(Class<?> screen) {
		assertEquals(screen.getName(), next().getComponent().getClassName());
	}

	private void pressBack() {
		// A back press is sent as both a key down and a key up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void firstStartShelvesTheRecommendedBooksOfTheSexAndHintsOnce() throws Exception {
		// Sex 2 is set, and the server's recommended books for it are read before launch as the
		// expected shelf.
		CommonLocal.getInstance().setSex(2);
		List<String> hot = new ArrayList<String>();
		for (HotImgFav f : BookUtils.getHotImgFav(2))
			hot.add(f.Name);
		launch();
		// The hint dialog comes up once the first start has filled the shelf.
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof HintDialog);
		List<String> shelf = new ArrayList<String>();
		for (ShelfEntity s : db().getShelfListFav())
			shelf.add(s.bookname);
		Collections.sort(hot);
		Collections.sort(shelf);
		// Both lists are sorted, so shelf order does not matter.
		assertEquals(hot, shelf);
		assertFalse(CommonLocal.getInstance().isFirstBookshelf());

		controller.pause().stop().destroy();
		launch();
		// On the second launch the grid shows the shelved books plus one more cell.
		Wait.until(() -> grid().getChildCount() == hot.size() + 1);
		int hints = 0;
		// Counting hint dialogs over both launches must give exactly one, so the second start
		// shows none.
		for (Dialog d : ShadowDialog.getShownDialogs())
			hints += d instanceof HintDialog ? 1 : 0;
		assertEquals(1, hints);
	}

	@Test
	public void shelfTapsOpenReadAtTheChapterOrTheDetailOrTheStore() throws Exception {
		shelve();
		launch();
		// Three cells: the two shelved books and the extra cell.
		Wait.until(() -> grid().getChildCount() == 3);
		grid().performItemClick(grid().getChildAt(0), 0, 0);
		Intent read = next();
		assertEquals(Read.class.getName(), read.getComponent().getClassName());
		assertEquals(101, read.getIntExtra("cid", 0));
		// Book 2 has chapter 0 and opens its detail screen rather than the reader. The extra third
		// cell switches to the store tab.
		grid().performItemClick(grid().getChildAt(1), 1, 1);
		Intent detail = next();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("bid", 0));
		grid().performItemClick(grid().getChildAt(2), 2, 2);
		assertTrue(activity.findViewById(R.id.tabStore).isSelected());
	}

	@Test
	public void storeTabListsTheServersBooksAndATapOpensOne() throws Exception {
		List<AppCommendImg> books = BookUtils.GetBookStore();
		launch();
		activity.findViewById(R.id.tabStore).performClick();
		// list() is null until the store tab has put its ListView into mainContent. The row count
		// must match the server's store list.
		Wait.until(() -> list() != null && list().getCount() == books.size());
		assertTrue(list().isShown());
		list().performItemClick(null, 1, 1);
		Intent detail = next();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(books.get(1).BId, detail.getIntExtra("bid", 0));

		// a row recycled to another book and back before that cover came keeps its own cover
		ListAdapter adapter = list().getAdapter();
		View row = adapter.getView(0, null, list());
		ImageView cover = row.findViewById(R.id.bookCover);
		Wait.until(() -> books.get(0).Cover.equals(cover.getTag()));
		// With the memory cache cleared, covers load from disc in the background. Binding the row
		// to book 1 and straight back to book 0 leaves book 1's load in flight.
		ImageLoader.getInstance().clearMemoryCache(); // covers come from disc again, not at once
		adapter.getView(1, row, list());
		adapter.getView(0, row, list());
		long settled = System.currentTimeMillis() + 1000; // the other cover, had it gone on, has come by then
		Wait.until(() -> System.currentTimeMillis() > settled);
		// A second later the tag must still be book 0's cover, so the late load for book 1 did not
		// overwrite the recycled row.
		assertEquals(books.get(0).Cover, cover.getTag());
	}

	private ListView list() {
		ViewGroup content = activity.findViewById(R.id.mainContent);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof ListView)
				return (ListView) content.getChildAt(i);
		return null;
	}

	@Test
	public void longPressDeletesTheChosenBooksAfterAskingAndCancelOrBackLeave() throws Exception {
		shelve();
		launch();
		Wait.until(() -> grid().getChildCount() == 3);
		View delLayout = activity.findViewById(R.id.delLayout), foot = activity.findViewById(R.id.footLayout);
		// A long press swaps the footer for the delete bar. Cancel and back each swap them back,
		// and back does not finish the activity.
		grid().getChildAt(0).performLongClick();
		assertEquals(View.VISIBLE, delLayout.getVisibility());
		assertEquals(View.GONE, foot.getVisibility());
		activity.findViewById(R.id.btnCancel).performClick();
		assertEquals(View.GONE, delLayout.getVisibility());
		assertEquals(View.VISIBLE, foot.getVisibility());
		grid().getChildAt(0).performLongClick();
		pressBack();
		assertEquals(View.GONE, delLayout.getVisibility());
		assertFalse(activity.isFinishing());

		// The long press on book 2 counts as one choice. Tapping book 1's select box adds the
		// second, so the button shows 2.
		grid().getChildAt(1).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		grid().getChildAt(0).findViewById(R.id.vSelect).performClick();
		Button delete = activity.findViewById(R.id.btnDelete);
		assertEquals("删除(2)", delete.getText().toString());
		delete.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof CommonDialog && ask.isShowing());
		ask.findViewById(R.id.btn_ok).performClick();
		// Confirming removes both books from the database and leaves only the extra cell in the
		// grid.
		assertTrue(db().getShelfListFav().isEmpty());
		assertEquals(1, grid().getAdapter().getCount());
		assertEquals(View.GONE, delLayout.getVisibility());
	}

	@Test
	public void pullDownAndRefreshShelfStoreTheServersUpdateInfo() throws Exception {
		shelve();
		// Expected update info for book 1. The stored check passes when the shelf row has its last
		// chapter id and its status.
		AppBookUpdateInfo info = BookUpdateUtil.GetBookList("1").get(0);
		launch();
		Callable<Boolean> stored = () -> db().getBookShelf(1).getNewChapterId() == info.getLastChapterId()
				&& db().getBookShelf(1).getBookStatus() == info.getStatusOver();
		Wait.until(stored);
		// Book 1's update fields are overwritten, so the next wait can only pass once the refresh
		// stores the server's values again.
		db().updateBookShelfNeedUpdate(1, 0, 0);
		long t = SystemClock.uptimeMillis();
		// A press at y 10, dragged to 250 over 100 ms and released, pulls the grid far enough to
		// refresh.
		pull().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		pull().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 250, 0));
		pull().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 250, 0));
		Wait.until(stored);

		db().updateBookShelfNeedUpdate(1, 0, 0);
		// The more button opens a popup grid menu. Item 0 closes the menu and refreshes the shelf,
		// which the final wait confirms.
		activity.findViewById(R.id.btnMore).performClick();
		assertTrue(activity.isMenuShowing());
		GridView menu = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.performItemClick(null, 0, 0);
		assertFalse(activity.isMenuShowing());
		Wait.until(stored);
	}

	@Test
	public void bannerShowsTheAdsAndATapOpensTheBook() throws Exception {
		shelve();
		List<AdInfo> ads = AdUtils.GetIndexAdInfo(1, 20);
		launch();
		ViewFlipper banner = activity.findViewById(R.id.viewfli);
		// The banner holds one text view per ad, in the server's order.
		Wait.until(() -> banner.getChildCount() == ads.size());
		assertTrue(banner.isShown());
		for (int i = 0; i < ads.size(); i++)
			assertEquals(ads.get(i).className, ((TextView) banner.getChildAt(i)).getText().toString());
		banner.getChildAt(1).performClick();
		Intent detail = next();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Tapping the second ad opens the detail screen, with that ad's ClassId as the book id.
		assertEquals(ads.get(1).ClassId, detail.getIntExtra("bid", 0));
	}

	@Test
	public void myWithoutUserAsksToLoginFirst() throws Exception {
		launch();
		activity.findViewById(R.id.tabMy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no user, the name shows the login prompt, and recharge goes to the login screen.
		// The sex item still opens the preference screen.
		assertEquals("点击登录", ((TextView) activity.findViewById(R.id.tvUsername)).getText().toString());
		activity.findViewById(R.id.recharge).performClick();
		assertStarted(LoginActivity.class);
		activity.findViewById(R.id.sex).performClick();
		assertStarted(UserBookPreference.class);
	}

	@Test
	public void createUserButtonMakesAUser() throws Exception {
		launch();
		activity.findViewById(R.id.tabMy).performClick();
		activity.findViewById(R.id.btnCreateUser).performClick();
		TextView name = activity.findViewById(R.id.tvUsername);
		// The button makes a user, whose name is the prefix followed by the new user's id. The
		// button is then hidden.
		Wait.until(() -> name.getText().toString().startsWith("书友"));
		assertEquals("书友" + UserLocal.getInstance().getUser().getId(), name.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.btnCreateUser).getVisibility());
	}

	/**
	 * Logs in user 1 locally only. The server already holds that user's nickname, coins and
	 * message counts.
	 */
	private void loginSeededUser() {
		User user = new User();
		user.setId(1);
		UserLocal.getInstance().login(user);
	}

	@Test
	public void mySeededUserShowsNicknameCoinsAndNoteBadges() throws Exception {
		loginSeededUser();
		launch();
		activity.findViewById(R.id.tabMy).performClick();
		TextView note = activity.findViewById(R.id.tvNoteMessage), foot = activity.findViewById(R.id.tvFootMessage);
		Wait.until(() -> note.isShown() && foot.isShown());
		// Both badges show 3, and the coin line is the coin string formatted with 50 and 20.
		assertEquals("3", note.getText().toString());
		assertEquals("3", foot.getText().toString());
		assertEquals("青衫客", ((TextView) activity.findViewById(R.id.tvUsername)).getText().toString());
		assertEquals(activity.getString(R.string.coin, 50, 20), ((TextView) activity.findViewById(R.id.tvCoin)).getText().toString());
	}

	@Test
	public void myItemsOpenTheirScreens() throws Exception {
		loginSeededUser();
		launch();
		activity.findViewById(R.id.tabMy).performClick();
		// Items and screens pair up by index. Once a user is logged in, both login and userInfo
		// open the user info screen.
		int[] items = { R.id.login, R.id.userInfo, R.id.userSign, R.id.recharge, R.id.myOrder, R.id.payHistory, R.id.myComment,
				R.id.feedback, R.id.sex, R.id.myTask };
		Class<?>[] screens = { UserInfoActivity.class, UserInfoActivity.class, SignActivity.class, RechargeActivity.class,
				OrderHistoryActivity.class, PayHistoryActivity.class, MyCommentActivity.class, FeedBackActivity.class,
				UserBookPreference.class, MyWelfareActivity.class };
		for (int i = 0; i < items.length; i++) {
			activity.findViewById(items[i]).performClick();
			assertStarted(screens[i]);
		}
	}
}
