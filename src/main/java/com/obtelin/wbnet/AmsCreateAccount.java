/*
 * Fills the CreateAccount parameters; AmsRequest sends them, and its default result hands on the
 * Result element's text.
 */
package com.obtelin.wbnet;

/** AMS CreateAccount: hands WsdlManager the new account's WB ID as text. */
public class AmsCreateAccount extends AmsRequest {
	AmsCreateAccount(WsdlManager listener) {
		super(listener, "CreateAccount", "/cls/wbaccountmanagement.asmx");
	}

	/**
	 * Must run before execute, since doInBackground reads Parm. Parm keeps put order, so the
	 * envelope lists these fields in this order, and a null value goes out as an empty element.
	 */
	void SetparamsData(String realm, String title, String uniqueId, String wbEmail, String password, String firstName,
			String lastName, String dateOfBirth, String gender, String primaryLanguage, String primaryPhone,
			String secondaryPhone, String address1, String country, String city, String state, String zip,
			String consoleTicket, String consoleId) {
		Parm.put("realm", realm);
		Parm.put("title", title);
		Parm.put("uniqueId", uniqueId);
		Parm.put("wbEmail", wbEmail);
		Parm.put("password", password);
		Parm.put("firstName", firstName);
		Parm.put("lastName", lastName);
		Parm.put("dateOfBirth", dateOfBirth);
		Parm.put("gender", gender);
		Parm.put("primaryLanguage", primaryLanguage);
		Parm.put("primaryPhone", primaryPhone);
		Parm.put("secondaryPhone", secondaryPhone);
		Parm.put("address1", address1);
		Parm.put("country", country);
		Parm.put("city", city);
		Parm.put("state", state);
		Parm.put("zip", zip);
		Parm.put("consoleTicket", consoleTicket);
		Parm.put("consoleId", consoleId);
	}
}
