package com.tortaro.comp;

import com.ipaynow.plugin.view.IpaynowLoading;

/**
 * The loading screen shown while a payment is under way: the plugin's own one, passed through.
 */
public class MyLoading implements IpaynowLoading {

	private final IpaynowLoading loading;

	public MyLoading(IpaynowLoading loading) {
		this.loading = loading;
	}

	@Override
	public void show() {
		loading.show();
	}

	@Override
	public void dismiss() {
		loading.dismiss();
	}
}
