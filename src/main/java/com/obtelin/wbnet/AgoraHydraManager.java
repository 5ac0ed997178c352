/*
 * Starts requests to the remote profile service and routes each reply to the WBNetController. Each
 * request method sets the single state field and then starts a task. The task calls handleResponse
 * from its worker thread, and handleResponse chooses the controller callback by the current state.
 * A reply is therefore handled according to the most recently started request. initWithDelegate
 * must run before any reply arrives, because every branch and SetLogintime use mWBNetController.
 */
package com.obtelin.wbnet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AgoraHydraManager {
	public static final int AS_HYDRA_UPDATE = 3;
	public static final int AS_CREATING_ACCOUNT = 2;
	public static final int AS_GETTING_ACCOUNT = 1;
	public static final int AS_INVALID = -1;
	public static final int AS_NONE = 0;
	public static final int AS_HYDRA_GET1 = 4;
	public static final int AS_HYDRA_GET2 = 5;
	public static final int AS_HYDRA_MEMBER_UPDATE = 6;

	
	/**
	 * Starts as AS_INVALID, which matches no case in handleResponse. hydraGetMembers leaves this
	 * value unchanged, so its reply is dropped until another request has completed.
	 */
	public AgoraHydraManager(){
		state = AS_INVALID;
	}
	
	
	void initWithDelegate(WBNetController WBNetController) {
		mWBNetController = WBNetController;
	}

	boolean getAccountForWBID(final String wbid, String platformid,
			String blowfishKey) {
		wbId = wbid;
		// Always returns true; a failed request is reported later through handleResponse with
		// success false.
		state = AS_GETTING_ACCOUNT;

		AgoraGetAccountForWBID obj = new AgoraGetAccountForWBID(this);
		obj.SetparamsData(wbid, platformid, blowfishKey);
		obj.execute();

		// false는 request에 실해한 경우
		return true;
	}

	// members멤버를 update한다.
	void hydraUpdateMemberHashTable(String member, String wbid,
			String agoraGUID, String platformid, String blowfishKey,
			HashMap<String, Object> attributeDictionary) {
		state = AS_HYDRA_UPDATE;

		AgoraHydraUpdateMemberHashTable obj = new AgoraHydraUpdateMemberHashTable(
				this);
		obj.SetparamsData(member, wbid, agoraGUID, platformid, blowfishKey,
				attributeDictionary);
		obj.execute();

	}

	// Retrieves members based on a list of GUIDs.
	void hydraGetMembers(ArrayList<String> members, String wbid,
			String agoraGUID, String platformid, String blowfishKey) {
		// The state advances only from AS_NONE. Two lookups in a row give GET1: the first reply
		// moves it to GET2 and the second back to AS_NONE.
		if (state == AS_NONE) {
			state = AS_HYDRA_GET1;
		}

		AgoraHydraGetMembers obj = new AgoraHydraGetMembers(this);
		obj.SetparamsData(members, wbid, agoraGUID, platformid, blowfishKey);
		obj.execute();
	}

	// member프로파일을 갱신한다.
	void hydraUpdateMember(String wbid, String agoraGUID, String platformid,
			String blowfishKey, HashMap<String, Object> attributeDictionary) {
		state = AS_HYDRA_MEMBER_UPDATE;

		AgoraHydraUpdateMember obj = new AgoraHydraUpdateMember(this);
		obj.SetparamsData(wbid, agoraGUID, platformid, blowfishKey,
				attributeDictionary);
		obj.execute();
	}

	void createAccountForWBID(String wbid, String platformid,
			String blowfishKey) {
		state = AS_CREATING_ACCOUNT;

		AgoraCreateAccountForWBID obj = new AgoraCreateAccountForWBID(this);
		obj.SetparamsData(wbid, platformid, blowfishKey);
		obj.execute();
	}

	/**
	 * Called from task threads with the reply text and success flag. State is reset before the
	 * controller is notified, so a request the controller starts inside its callback keeps its own
	 * state.
	 */
	void handleResponse(Object response, Boolean success) {
		switch (state) {
		case AS_CREATING_ACCOUNT:
			state = AS_NONE;
			String result = "";
			// On failure, both account branches pass an empty result. A created account and a
			// fetched account both report through getAccountComplete.
			if (success) {
				result = handlecreatAccountComplete((String) response);
			}
			mWBNetController.getAccountComplete(Boolean.valueOf(success),
					result);
			break;
		case AS_GETTING_ACCOUNT:
			state = AS_NONE;
			result = "";
			if (success) {
				result = handlegetAccountComplete((String) response);
			}
			mWBNetController.getAccountComplete(Boolean.valueOf(success),
					result);
			break;
		case AS_HYDRA_UPDATE:
			state = AS_NONE;
			mWBNetController.hydraUpdateMemberHashTableComplete(Boolean
					.valueOf(success));
			break;
		// The first member reply moves to AS_HYDRA_GET2 instead of AS_NONE, so the next reply also
		// goes to hydraGetMembersComplete.
		case AS_HYDRA_GET1: {
			state = AS_HYDRA_GET2;
			String str = (String) response;
			mWBNetController
					.hydraGetMembersComplete(Boolean.valueOf(success), str);
		}
			break;
		case AS_HYDRA_GET2: {
			state = AS_NONE;
			String str = (String) response;
			mWBNetController
					.hydraGetMembersComplete(Boolean.valueOf(success), str);
		}
			break;
		case AS_HYDRA_MEMBER_UPDATE: {
			state = AS_NONE;
			String str = (String) response;
			mWBNetController.updateMemberComplete(Boolean.valueOf(success), str);
		}
			break;
		}
	}

	/**
	 * Strips the first and last character, the outer array brackets, then reads guid and then
	 * name. For [{"guid":"g1","name":"n1"}] it returns g1,;n1,;. A missing guid returns an empty
	 * string; a missing name leaves g1,;. Input shorter than two characters makes subSequence
	 * throw.
	 */
	String handlegetAccountComplete(String response) {
		String result = (String) response.subSequence(1, response.length() - 1);
		String resultStr = new String();
		// guid가 없으면 접두부분포기
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(result);
			resultStr += jsonObj.getString("guid");
			resultStr += ",;";
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}

		try {
			jsonObj = new JSONObject(result);
			resultStr += jsonObj.getString("name");
			resultStr += ",;";
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resultStr;
	}

	/**
	 * Drops two characters from each end, so ["abc"] becomes abc. Input shorter than four
	 * characters makes subSequence throw.
	 */
	String handlecreatAccountComplete(String response) {
		return (String) response.subSequence(2, response.length() - 2);
	}

	/**
	 * Drops only the outer pair of characters: [x] becomes x.
	 */
	String handleGetMembersComplete(String response) {
		return (String) response.subSequence(1, response.length() - 1);
	}

	/**
	 * Writes the HTTP Date value, in milliseconds since the epoch, straight into the controller's
	 * logintime field.
	 */
	void SetLogintime(long date) {
		mWBNetController.logintime = date;
	}

	WBNetController mWBNetController;
	String wbId;
	int state;
}
