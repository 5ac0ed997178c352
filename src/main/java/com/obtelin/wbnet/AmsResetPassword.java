package com.obtelin.wbnet;

/** AMS ResetPassword: hands WsdlManager the result text, "1" when the reset email was sent. */
public class AmsResetPassword extends AmsRequest {
	AmsResetPassword(WsdlManager listener) {
		super(listener, "ResetPassword", "/cls/wbaccountmanagement.asmx");
	}

	void SetparamsData(String realm, String title, String uniqueId, String wbEmail) {
		Parm.put("realm", realm);
		Parm.put("title", title);
		Parm.put("uniqueId", uniqueId);
		Parm.put("wbEmail", wbEmail);
	}
}
