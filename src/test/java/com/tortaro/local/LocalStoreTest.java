/*
 * Checks that UserLocal, CommonLocal and MainPreferences keep their values in storage and not only
 * in memory. It also checks CFun's device code, saved balances and MD5. forget() clears
 * UserLocal's cached user by reflection, so the next read must come from storage, as after a
 * restart.
 */
package com.tortaro.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.tortaro.MApplication;
import com.tortaro.entities.User;
import com.tortaro.utils.CFun;

/** The stored settings through CommonLocal and UserLocal (SettingRepo), and CFun's rules. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

	@Test
	public void storedUserSurvivesANewInstanceUntilLogout() throws Exception {
		User user = new User();
		user.setId(7);
		user.setNickname("青衫客");
		UserLocal.getInstance().login(user);
		forget();
		assertEquals("青衫客", UserLocal.getInstance().getUser().getNickname());

		UserLocal.getInstance().logout();
		forget();
		// After logout, the stored user is an empty one with id 0, not null.
		assertEquals(0, UserLocal.getInstance().getUser().getId());

		forget();
		UserLocal.getInstance().setNickname("白衣"); // nothing has read the user since the restart
		// setNickname must work while no user is cached, and getUser must then show the new name.
		assertEquals("白衣", UserLocal.getInstance().getUser().getNickname());
	}

	/** Drops what the singleton holds in memory, as a new process would. */
	private static void forget() throws Exception {
		Field current = UserLocal.class.getDeclaredField("current");
		current.setAccessible(true);
		current.set(UserLocal.getInstance(), null);
	}

	@Test
	public void commonLocalDefaultsAndKeepsChoices() {
		CommonLocal local = CommonLocal.getInstance();
		// These are the values an empty store gives: sex 1 and first read true.
		assertEquals(1, local.getSex());
		assertTrue(local.isFirstRead());
		local.setSex(2);
		local.setFirstRead(false);
		assertEquals(2, local.getSex());
		assertEquals(false, local.isFirstRead());
		local.setBookRankInfo(null);
		assertNull(local.getBookRankInfo());
	}

	@Test
	public void deviceCodeIsStoredOnceAndMoneyIsSaved() {
		String mCode = MainPreferences.getInstance().getMCode();
		// 36 characters is the length of a UUID in its text form.
		assertEquals(36, mCode.length());
		assertEquals(mCode, CFun.getUUID(RuntimeEnvironment.getApplication()));
		// Running the app's onCreate again must keep the stored device code rather than make a new
		// one.
		new MApplication() {
			{
				attachBaseContext(RuntimeEnvironment.getApplication());
			}
		}.onCreate();
		assertEquals(mCode, MainPreferences.getInstance().getMCode());

		CFun.saveMoney(50, 20, "2027-01-01");
		assertEquals(50, UserLocal.getInstance().getMoneyTotal());
		assertEquals(20, UserLocal.getInstance().getGiveMoneyTotal());
		assertEquals("2027-01-01", UserLocal.getInstance().getExpDate());
		// The MD5 of "abc" as 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CFun.MD5("abc"));
	}
}
