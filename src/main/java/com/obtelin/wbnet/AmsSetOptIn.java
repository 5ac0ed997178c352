/*
 * Builds the SetOptIn call to the subscription service; the sending and reply handling come from
 * AmsRequest.
 */
package com.obtelin.wbnet;

/** AMS SetOptIn: records the newsletter choice; hands WsdlManager the result text. */
public class AmsSetOptIn extends AmsRequest {
	AmsSetOptIn(WsdlManager listener) {
		super(listener, "SetOptIn", "/cls/wbsubscriptionmanagement.asmx");
	}

	void SetparamsData(String realm, String consoleId, String wbEmail, String title, String uniqueId, String authenticationTicket, boolean optIn) {
		Parm.put("realm", realm);
		Parm.put("consoleId", consoleId);
		Parm.put("wbEmail", wbEmail);
		Parm.put("title", title);
		Parm.put("uniqueId", uniqueId);
		Parm.put("authenticationTicket", authenticationTicket);
		// The choice goes out as the text "true" or "false".
		Parm.put("optIn", String.valueOf(optIn));
	}
}
