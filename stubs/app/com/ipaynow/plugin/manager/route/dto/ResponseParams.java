// Stand-in for the outside ipaynow plugin's payment result (see IpaynowPlugin for why).
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
	/** "00" paid, "01" failed, "02" cancelled, "03" unknown. */
	public String respCode;
	public String errorCode;
	public String respMsg;

	public ResponseParams(String respCode, String errorCode, String respMsg) {
		this.respCode = respCode;
		this.errorCode = errorCode;
		this.respMsg = respMsg;
	}
}
