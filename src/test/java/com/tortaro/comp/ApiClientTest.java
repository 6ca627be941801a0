/*
 * Runs the app's API helper classes over HTTP against BookServer and checks each answer against
 * the server's seed data. setUp reloads the server's data before every test, so coins, codes and
 * logs changed by one test don't reach the next. Most calls return Object, which is cast to the
 * entity the server sent; a ZheStatus carries an error or status code.
 */
package com.tortaro.comp;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.tortaro.entities.*;
import com.tortaro.server.BookServer;

/** The API client against the book server stand-in (seed: user 1 has 50 coins + 20 gift, owns 103). */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ApiClientTest {

	@Before
	public void setUp() throws Exception {
		// startForTests reloads the JSON data on every call, so each test begins with user 1 at 50
		// + 20 coins and no SMS codes.
		BookServer.startForTests();
		Common.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void chaptersAndBuying() {
		BookDetailUtils api = new BookDetailUtils();
		// Chapter id 0 makes the server pick the book's first chapter, so there is no previous
		// chapter and PreChapterId is 0.
		AppChapterDetail first = (AppChapterDetail) api.GetChapterDetail(1, 0, 0);
		assertEquals(101, first.Id);
		assertEquals(0, first.PreChapterId);
		assertEquals(102, first.NextChapterId);
		// User 0 matches no user, so VIP chapter 104 answers 2 (log in first); an unknown chapter
		// such as 999 answers 11.
		assertEquals(2, ((ZheStatus) api.GetChapterDetail(1, 104, 0)).getErrStatus());
		assertEquals(11, ((ZheStatus) api.GetChapterDetail(1, 999, 1)).getErrStatus());
		assertTrue(api.GetChapterDetail(1, 103, 1) instanceof AppChapterDetail);
		// User 1 hasn't bought 104, so reading it returns its price and both balances instead of
		// its text.
		AppBookingInfo info = (AppBookingInfo) api.GetChapterDetail(1, 104, 1);
		assertEquals(12, info.Price);
		assertEquals(50, info.MoneyAvailable);
		assertEquals(20, info.MoneyGiveAvailable);

		// The server takes min(20, 12) = 12 from the gift balance and the remaining 0 from paid
		// coins; 104 is the book's last chapter, hence next id 0.
		AppChapterDetail last = (AppChapterDetail) api.BookingChapter(1, 104, 1, 0);
		assertEquals(0, last.NextChapterId);
		AppUserInfo user = (AppUserInfo) UserUtils.getUserInfo(1);
		assertEquals(50, user.TotalMoney); // gift coins first
		assertEquals(8, user.TotalGiveMoney);
		// The exchange log is newest first, so index 0 is this purchase.
		assertEquals("第四章 归期", ((List<AppExchangeLog>) UserUtils.GetExchangeLog(1)).get(0).ChapterName);
		// User 1 now has 50 + 8 = 58 coins, less than chapter 402's price, so the purchase answers
		// 6.
		assertEquals(6, ((ZheStatus) api.BookingChapter(4, 402, 1, 0)).getErrStatus());

		// Book 1 has four chapters (101–104), so page 2 of size 3 holds only 104, and PageCount =
		// (4 + 3 - 1) / 3 = 2.
		AppChapterList page2 = api.GetChapterList(1, 2, 3, 0);
		assertEquals(2, page2.PageCount);
		assertEquals(104, page2.ChapterList.get(0).CId);
		assertEquals("青石巷", ((AppBookDetail) BookDetailUtils.GetBookDetail(1)).Name);
	}

	@Test
	public void commentsArePaged() {
		BookDetailUtils api = new BookDetailUtils();
		// Book 1 has 12 comments. Page 2 holds the last 2, and page 3 would start at row 20, past
		// the end, so it is an empty list rather than an error.
		assertEquals(10, ((AppComment) api.GetComment(1, 1, 10)).commentList.size());
		assertEquals(2, Common.GetPageCount(12, 10));
		assertEquals(2, ((AppComment) api.GetComment(1, 2, 10)).commentList.size());
		assertTrue(((AppComment) api.GetComment(1, 3, 10)).commentList.isEmpty());
		assertEquals(101, ((ZheStatus) api.GetComment(3, 1, 10)).getErrStatus());
	}

	@Test
	public void bookLists() {
		for (HotImgFav f : BookUtils.getHotImgFav(2))
			assertTrue(f.BId == 1 || f.BId == 4);
		assertEquals(4, BookUtils.GetBookStore().size());
		assertEquals(2, AdUtils.GetIndexAdInfo(1, 20).size());
		// Results follow the order of the ids; LastChapterId is the book's last chapter.
		List<AppBookUpdateInfo> up = BookUpdateUtil.GetBookList("2,3");
		assertEquals(204, up.get(0).LastChapterId);
		assertEquals(1, up.get(1).StatusOver);
	}

	@Test
	public void loginWithSmsCode() {
		String phone = "13900000002";
		// Without a code the server makes one, keeps it per phone and answers 200.
		assertEquals(200, ((ZheStatus) UserUtils.login(phone, "dev", 0)).getErrStatus());
		String code = BookServer.lastCodeForTests(phone);
		// Codes are 10000 plus a random value below 90000, so always five digits.
		assertEquals(5, code.length());
		ZheStatus wrong = (ZheStatus) UserUtils.login(phone, "dev", code.equals("12345") ? "54321" : "12345", 0, 0);
		assertNotNull(wrong.getErrorMessage());
		AppUserInfo user = (AppUserInfo) UserUtils.login(phone, "dev", code, 0, 0);
		assertEquals(phone, user.uPhone);
		// A code is removed once it succeeds, so using it again gives a status instead of a user.
		assertTrue(UserUtils.login(phone, "dev", code, 0, 0) instanceof ZheStatus); // used code is stale
		UserUtils.login("13800000001", "dev", 0);
		assertEquals(1, ((AppUserInfo) UserUtils.login("13800000001", "dev", BookServer.lastCodeForTests("13800000001"), 0, 0)).uId);
	}

	@Test
	public void userCalls() {
		int id = UserUtils.createUser("device-x").getObjCode();
		assertTrue(id > 2);
		// An empty code only requests one; the next call binds with it.
		UserUtils.BindMobile("13900000003", id, "device-x", "");
		assertEquals(200, ((ZheStatus) UserUtils.BindMobile("13900000003", id, "device-x", BookServer.lastCodeForTests("13900000003"))).getErrStatus());
		assertEquals("13900000003", ((AppUserInfo) UserUtils.getUserInfo(id)).uPhone);
		assertEquals(7, ((ZheStatus) UserUtils.BindMobile("13800000001", id, "device-x", "")).getErrStatus());
		assertEquals(3, ((AppNoteTotal) UserUtils.GetNoteInfo(1)).Cmd);

		ZheStatus order = UserUtils.createNewPay(1, 4, 30);
		// The order number comes back in ObjCode and the signing key in ErrRemark; nothing marks
		// the order paid.
		assertEquals(BookServer.SIGN_KEY, order.getErrRemark());
		AppPayLog pay = ((List<AppPayLog>) UserUtils.GetPayLog(1)).get(0);
		assertEquals(order.getObjCode(), pay.OrderNo);
		assertFalse(pay.Paid);

		// Signing in adds 5 gift coins (20 + 5 = 25 below); a second sign-in on the same day is
		// refused.
		assertEquals(5, UserUtils.Sign(1).getObjCode());
		assertNotEquals(200, UserUtils.Sign(1).getErrStatus());
		assertEquals(25, ((AppUserInfo) UserUtils.getUserInfo(1)).TotalGiveMoney);
		assertEquals("每日签到", ((List<AppGiveLog>) UserUtils.GetGiveLog(1)).get(0).Title);
		assertEquals(3, ((List<AppCommentDetail>) UserUtils.GetMyComment(1)).size());
		assertEquals(200, UserUtils.FeedBack(1, "好看").getErrStatus());
		assertNotEquals(200, UserUtils.FeedBack(1, " ").getErrStatus());
	}

	@Test
	public void serverDownGivesNull() {
		// Nothing listens on port 1, so every call fails to connect; the helpers give null, and
		// the ad list comes back empty.
		Common.baseUrl = "http://127.0.0.1:1/";
		assertNull(new BookDetailUtils().GetChapterDetail(1, 0, 0));
		assertNull(UserUtils.createUser("x"));
		assertNull(BookUtils.getHotImgFav(1));
		assertTrue(AdUtils.GetIndexAdInfo(1, 20).isEmpty());
	}
}
