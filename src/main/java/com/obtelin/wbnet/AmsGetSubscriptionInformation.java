/*
 * Asks the subscription service about an account and gives WsdlManager a map from each Result
 * child's name to its text.
 */
package com.obtelin.wbnet;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * AMS GetSubscriptionInformation: hands WsdlManager a HashMap of the Result element's children
 * (AccountId, SubscriptionId and WbidAccountId), which it reads whatever the outcome.
 */
public class AmsGetSubscriptionInformation extends AmsRequest {
	AmsGetSubscriptionInformation(WsdlManager listener) {
		super(listener, "GetSubscriptionInformation", "/cls/wbsubscriptionmanagement.asmx");
	}

	void SetparamsData(String realm, String title, String uniqueId, String wbEmail, String authenticationTicket) {
		Parm.put("realm", realm);
		Parm.put("title", title);
		Parm.put("uniqueId", uniqueId);
		Parm.put("wbEmail", wbEmail);
		Parm.put("authenticationTicket", authenticationTicket);
	}

	@Override
	Object result(Element result) {
		HashMap<String, String> info = new HashMap<String, String>();
		// A missing Result element gives an empty map, the same as failure. Non-element nodes are
		// skipped, and a repeated name keeps its last text; e.g. <AccountId>5</AccountId> becomes
		// {AccountId=5}.
		for (Node child = result == null ? null : result.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				info.put(child.getNodeName(), child.getTextContent());
			}
		}
		return info;
	}

	@Override
	Object failure(String body) {
		return new HashMap<String, String>();
	}
}
