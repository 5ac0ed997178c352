package com.obtelin.wbnet;

/**
 * listener which will be fired once the respective call is completed.
 */
public interface WBNetlistener {

	/**
	 * Called when the matching request finishes; success reports whether it worked.
	 */
	public void WbhydraGetMembersComplete(boolean success, String uids);

	public void WbhydraUpdateMembersComplete(boolean success);

	public void WbLoginCompelete();

}
