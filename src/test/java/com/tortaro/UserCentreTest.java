/*
 * Opens each user-centre screen as user 1 and checks what it shows or sends to the BookServer. The
 * user is logged in through UserLocal in setUp, before any activity is built, so every screen
 * reads that user. open builds an activity and keeps its controller for tearDown, which relies on
 * each test calling it. list waits until the list view's adapter has rows, since they arrive from
 * the server. row renders one row through the adapter to read its text.
 */
package com.tortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.tortaro.comp.BookDetailUtils;
import com.tortaro.entities.User;
import com.tortaro.local.CommonLocal;
import com.tortaro.local.UserLocal;
import com.tortaro.server.BookServer;

/** The user-centre screens, logged in as the seeded user 1 (phone 13800000001). */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
	/**
	 * A wildcard type, so one field can hold whichever screen the test opened.
	 */
	private ActivityController<? extends Activity> controller;

	@Before
	public void setUp() throws Exception {
		BookServer.startForTests();
		User user = new User();
		user.setId(1);
		user.setUsername("reader1");
		user.setNickname("青衫客");
		user.setPhone("13800000001");
		UserLocal.getInstance().login(user);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/**
	 * setup() runs the activity up to resumed; the cast hands back its concrete class.
	 */
	private <T extends Activity> T open(Class<T> c) {
		controller = Robolectric.buildActivity(c).setup();
		return c.cast(controller.get());
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Polls until the list has at least one row; Wait fails the test if none arrive.
	 */
	private static ListView list(Activity a) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.list);
		Wait.until(() -> list.getCount() > 0);
		return list;
	}

	/**
	 * Builds row i with no view to recycle; id 0 means the row itself is the TextView, as in the
	 * pay and welfare lists.
	 */
	private static String row(ListView list, int i, int id) {
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}

	@Test
	public void userInfoShowsUserBindsPhoneAndLogsOut() {
		UserInfoActivity a = open(UserInfoActivity.class);
		assertEquals("用户名：reader1", ((TextView) a.findViewById(R.id.name)).getText().toString());
		assertEquals("昵称：青衫客", ((TextView) a.findViewById(R.id.nickname)).getText().toString());
		assertEquals("手机：13800000001", ((TextView) a.findViewById(R.id.phone)).getText().toString());
		click(a, R.id.bindPhone);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login screen opens in binding mode; the default of true means a missing isLogin
		// extra would fail this.
		assertFalse(next.getBooleanExtra("isLogin", true));
		click(a, R.id.logout);
		// Logging out leaves a user with id 0 and closes the screen.
		assertEquals(0, UserLocal.getInstance().getUser().getId());
		assertTrue(a.isFinishing());
	}

	@Test
	public void bookPreferenceSetsSex() {
		UserBookPreference a = open(UserBookPreference.class);
		click(a, R.id.female);
		// Choosing female stores sex 2, and the screen closes.
		assertEquals(2, CommonLocal.getInstance().getSex());
		assertTrue(a.isFinishing());
	}

	@Test
	public void orderHistoryListsPurchases() throws Exception {
		new BookDetailUtils().BookingChapter(1, 104, 1, 0); // a second purchase besides the seeded one
		ListView list = list(open(OrderHistoryActivity.class));
		// The new purchase is listed first, with its chapter name and its 12-coin price.
		assertEquals(2, list.getCount());
		assertEquals("第四章 归期", row(list, 0, R.id.chapterName));
		assertEquals("12书币", row(list, 0, R.id.money));
	}

	@Test
	public void myCommentListsComments() throws Exception {
		ListView list = list(open(MyCommentActivity.class));
		// All three of the user's comments are listed, the first for book 青石巷.
		assertEquals(3, list.getCount());
		assertEquals("《青石巷》", row(list, 0, R.id.bookName));
	}

	@Test
	public void payHistoryListsOrders() throws Exception {
		ListView list = list(open(PayHistoryActivity.class));
		assertEquals(2, list.getCount());
		// Each row is one text: order number, way, amount and paid state, then its time on a
		// second line.
		assertEquals("订单号 100001　微信　30元　已支付\n2024-02-28 19:02", row(list, 0, 0));
		assertTrue(row(list, 1, 0).contains("支付宝　50元　未支付"));
	}

	@Test
	public void welfareListsGiftCoins() throws Exception {
		ListView list = list(open(MyWelfareActivity.class));
		assertEquals(2, list.getCount());
		// Gift-coin rows use the same shape: source and amount, then the time.
		assertEquals("新用户礼包　+15赠币\n2024-02-28 19:00", row(list, 0, 0));
	}

	@Test
	public void signOncePerDay() throws Exception {
		SignActivity a = open(SignActivity.class);
		click(a, R.id.sign);
		// The first sign-in of the day gives 5 gift coins.
		assertEquals("签到成功，获得5赠币", Wait.toast());
		click(a, R.id.sign);
		// A second sign-in the same day is refused with its own toast.
		assertEquals("今天已经签到过了", Wait.toast());
	}

	@Test
	public void feedBackRefusesEmptyTextAndSends() throws Exception {
		FeedBackActivity a = open(FeedBackActivity.class);
		click(a, R.id.send);
		// Empty content is refused before anything is sent; once text is entered, sending thanks
		// the user and closes the screen.
		assertEquals("请输入反馈内容", Wait.toast());
		((EditText) a.findViewById(R.id.content)).setText("翻页有点慢");
		click(a, R.id.send);
		assertEquals("感谢您的反馈", Wait.toast());
		assertTrue(a.isFinishing());
	}
}
