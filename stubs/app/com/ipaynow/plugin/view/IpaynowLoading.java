// Stand-in for the outside ipaynow plugin's loading screen type (see IpaynowPlugin for why): what
// the plugin shows while a payment is under way.
package com.ipaynow.plugin.view;

public interface IpaynowLoading {
	void show();

	void dismiss();
}
