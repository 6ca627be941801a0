/*
 * Exercises RechargeActivity for logged-in user 1: choosing a way to pay and then an amount
 * creates an order on the BookServer and hands it to IpaynowPlugin, whose answer decides the
 * closing toast. The static IpaynowPlugin.testAnswer sets that answer for a test, and tearDown
 * clears it so later tests get the default. Orders are read back through UserUtils.GetPayLog to
 * check the pay type, amount and paid flag.
 */
package com.tortaro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.tortaro.comp.Common;
import com.tortaro.comp.UserUtils;
import com.tortaro.entities.AppPayLog;
import com.tortaro.entities.User;
import com.tortaro.fragment.RechargeSuccessFragment;
import com.tortaro.local.UserLocal;
import com.tortaro.server.BookServer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The recharge screen as user 1 (青衫客, 50 coins + 20 gift coins on the server) uses it. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
	private ActivityController<RechargeActivity> controller;

	@Before
	public void setUp() throws Exception {
		BookServer.startForTests();
		User user = new User();
		user.setId(1);
		user.setNickname("青衫客");
		UserLocal.getInstance().login(user);
		controller = Robolectric.buildActivity(RechargeActivity.class).setup();
	}

	@After
	public void tearDown() {
		// A static field: left set, it would decide payments in later tests.
		IpaynowPlugin.testAnswer = null;
		controller.pause().stop().destroy();
	}

	/** Chooses a way to pay, then an amount, and waits for the toast that ends it. */
	private String choose(int way, int money) throws Exception {
		// The way is clicked and the looper idled first, so the amount click finds the way already
		// chosen.
		controller.get().findViewById(way).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		controller.get().findViewById(money).performClick();
		// Returns the text of the toast that ends the flow.
		return Wait.toast();
	}

	private String chooseWeChat30() throws Exception {
		return choose(R.id.rbXianZaiWeiXin, R.id.money_30);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void weChat30MakesAnOrderThatTheStandInLeavesUnpaid() throws Exception {
		assertEquals("交易状态:取消", chooseWeChat30());
		AppPayLog order = ((List<AppPayLog>) UserUtils.GetPayLog(1)).get(0);
		// Pay type 4 for this WeChat way; the amount chosen is kept as 30.
		assertEquals(4, order.PayType);
		assertEquals(30, order.Money);
		assertFalse(order.Paid);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void alipay200MakesAnOrderThatTheStandInLeavesUnpaid() throws Exception {
		assertEquals("支付失败", choose(R.id.rbZhiFuBao, R.id.money_200));
		AppPayLog order = ((List<AppPayLog>) UserUtils.GetPayLog(1)).get(0);
		assertEquals(1, order.PayType);
		assertEquals(200, order.Money);
		assertFalse(order.Paid);
	}

	@Test
	public void paidShowsTheAccountAndTheServersBalance() throws Exception {
		// Answers 00 only when the payment data carries mhtOrderAmt=3000, the value the 30 choice
		// is expected to send; any other amount gets 01.
		IpaynowPlugin.testAnswer = payData -> new ResponseParams(payData.contains("mhtOrderAmt=3000&") ? "00" : "01", "", "");
		assertEquals("交易状态:成功", chooseWeChat30());
		TextView balance = (TextView) controller.get().findViewById(R.id.balance);
		// The balance is filled in after a server call, so the test waits for it to contain the
		// 50.
		Wait.until(() -> balance.getText().toString().contains("50书币"));
		// Success puts RechargeSuccessFragment into the content view, showing the account name and
		// both balances.
		assertTrue(controller.get().getFragmentManager().findFragmentById(android.R.id.content) instanceof RechargeSuccessFragment);
		assertEquals("充值账号：青衫客", ((TextView) controller.get().findViewById(R.id.account)).getText().toString());
		assertEquals("余额：50书币，20赠币", balance.getText().toString());
	}

	@Test
	public void serverDownShowsTheNetworkError() throws Exception {
		// baseUrl is private and static, so reflection points it at port 1 on the local host,
		// where no server listens, and the request fails with the network-error string.
		Field url = Common.class.getDeclaredField("baseUrl");
		url.setAccessible(true);
		url.set(null, "http://127.0.0.1:1/");
		assertEquals(controller.get().getString(R.string.error_not_network), chooseWeChat30());
	}
}
