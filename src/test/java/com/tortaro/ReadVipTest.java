/*
 * Opens Read at a paid VIP chapter as different users against the BookServer and follows each
 * branch the reader takes: no user, enough coins to buy, and too few coins, which leads to a
 * recharge. open logs the user into UserLocal before building the activity, so the reader sees
 * that user when it loads the chapter. shown picks the reader's dialog out of all dialogs shown so
 * far. tearDown relies on every test having called open.
 */
package com.tortaro;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;

import com.tortaro.comp.UserUtils;
import com.tortaro.entities.AppPayLog;
import com.tortaro.entities.AppUserInfo;
import com.tortaro.entities.User;
import com.tortaro.local.UserLocal;
import com.tortaro.readhelper.DbHelper;
import com.tortaro.server.BookServer;
import com.tortaro.widget.ChooseDenominationDialog;
import com.tortaro.widget.OrderAddirmDialog;
import com.tortaro.widget.RechargeWayDialog;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Read at VIP chapter 104 of book 1 (price 12; server: user 1 has 50 + 20 gift coins, user 2 has 5). */
@RunWith(RobolectricTestRunner.class)
public class ReadVipTest {
	private ActivityController<Read> controller;

	@Before
	public void setUp() throws Exception {
		BookServer.startForTests();
	}

	@After
	public void tearDown() {
		// Every test calls open, so controller is always set here.
		controller.pause().stop().destroy();
		DbHelper.Instance(RuntimeEnvironment.getApplication()).close();
	}

	private void open(int uId) {
		User user = new User();
		user.setId(uId); // 0: no user
		UserLocal.getInstance().login(user);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Read.class)
				.putExtra("bid", 1).putExtra("cid", 104).putExtra("bname", "青石巷");
		controller = Robolectric.buildActivity(Read.class, intent).setup();
	}

	/**
	 * Returns the first dialog of the type that is still showing, or null, so Wait.until can poll
	 * on it.
	 */
	private static <T extends Dialog> T shown(Class<T> type) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				return type.cast(d);
			}
		}
		return null;
	}

	@Test
	public void noUserIsAskedToLogIn() throws Exception {
		open(0);
		Wait.until(() -> "vip章节，请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog is closed once the login toast appears.
		assertFalse(ReflectionHelpers.<Dialog>getField(controller.get(), "dlog").isShowing());
	}

	@Test
	public void enoughCoinsConfirmAndBuy() throws Exception {
		open(1);
		Wait.until(() -> shown(OrderAddirmDialog.class) != null);
		OrderAddirmDialog affirm = shown(OrderAddirmDialog.class);
		affirm.findViewById(R.id.btnBuy).performClick();
		// The price of 12 comes from the 20 gift coins first: 20 − 12 leaves 8, and the 50 coins
		// stay untouched.
		Wait.until(() -> !affirm.isShowing());
		AppUserInfo user = (AppUserInfo) UserUtils.getUserInfo(1);
		assertEquals(50, user.TotalMoney);
		assertEquals(8, user.TotalGiveMoney); // gift coins first
	}

	@Test
	@SuppressWarnings("unchecked")
	public void tooFewCoinsRechargeByAlipayStaysUnpaid() throws Exception {
		open(2);
		Wait.until(() -> shown(RechargeWayDialog.class) != null);
		shown(RechargeWayDialog.class).findViewById(R.id.rbZhiFuBao).performClick();
		// Alipay leads to the amount dialog; choosing 30 creates an order that ends in the
		// payment-failed toast.
		shown(ChooseDenominationDialog.class).findViewById(R.id.money_30).performClick();
		Wait.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// The order is read back from the server: pay type 1 for Alipay, 30, and still unpaid.
		AppPayLog order = ((List<AppPayLog>) UserUtils.GetPayLog(2)).get(0);
		assertEquals(1, order.PayType);
		assertEquals(30, order.Money);
		assertFalse(order.Paid);
	}
}
