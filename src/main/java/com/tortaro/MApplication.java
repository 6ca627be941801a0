/*
 * Application.onCreate runs before any activity, so every local store singleton is initialised
 * with this context first. It then makes sure a device code is stored and configures the shared
 * image loader with defaults.
 */
package com.tortaro;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tortaro.comp.Common;
import com.tortaro.local.BookClassLocal;
import com.tortaro.local.BookStoreLocal;
import com.tortaro.local.CatalogLocal;
import com.tortaro.local.CommonLocal;
import com.tortaro.local.FreeBookLocal;
import com.tortaro.local.MainPreferences;
import com.tortaro.local.SearchCommendLocal;
import com.tortaro.local.UserLocal;
import com.tortaro.utils.CFun;

public class MApplication extends Application {

	/**
	 * Set by any screen that changed the shelf; the shelf reloads on its next resume.
	 */
	public static boolean isBookshelfChange = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Common.init(this);
		UserLocal.getInstance().init(this);
		CommonLocal.getInstance().init(this);
		BookClassLocal.getInstance().init(this);
		BookStoreLocal.getInstance().init(this);
		CatalogLocal.getInstance().init(this);
		FreeBookLocal.getInstance().init(this);
		SearchCommendLocal.getInstance().init(this);
		MainPreferences.getInstance().init(this);
		// 设备号: stored once, read by createUser and login
		if (MainPreferences.getInstance().getMCode().length() == 0) {
			// Only written when nothing is stored yet, so later starts keep the first generated
			// value.
			MainPreferences.getInstance().setMCode(CFun.getUUID(this));
		}
		// ImageLoader must be initialised before any displayImage call, such as the cover in
		// BookDetailActivity.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
