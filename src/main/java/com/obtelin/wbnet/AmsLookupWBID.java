package com.obtelin.wbnet;

/** AMS LookupWBID: hands WsdlManager the WB ID of the account as text. */
public class AmsLookupWBID extends AmsRequest {
	AmsLookupWBID(WsdlManager listener) {
		super(listener, "LookupWBID", "/cls/wbaccountmanagement.asmx");
	}

	void SetparamsData(String authenticationTicket, String realm, String consoleId, String wbEmail, String password, String title, String uniqueId) {
		Parm.put("authenticationTicket", authenticationTicket);
		Parm.put("realm", realm);
		Parm.put("consoleId", consoleId);
		Parm.put("wbEmail", wbEmail);
		Parm.put("password", password);
		Parm.put("title", title);
		Parm.put("uniqueId", uniqueId);
	}
}
