package com.norrinor.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import it.mirkocazzolla.mclibmodule.activity.RestActivity;
import it.mirkocazzolla.mclibmodule.rest.RestClient;
import it.mirkocazzolla.mclibmodule.rest.RestResult;

import org.json.JSONObject;

/**
 * A screen that makes REST calls through its RestActivity's client. Each answer reaches onRestSuccess,
 * onRestError (an HTTP error status) or onRestFailure (no answer) on the main thread while the fragment is
 * added, with getRestTag() and getRestResult() telling which call it answers and what it holds.
 */
public abstract class LegacyRestFragment extends Fragment {

	private String screenName = "";
	private RestResult lastResult;

	private final Handler answers = new Handler(Looper.getMainLooper(), msg -> {
		if (!isAdded()) return true;
		lastResult = (RestResult) msg.obj;
		if (msg.what == RestClient.SUCCESS) onRestSuccess(msg);
		else if (msg.what == RestClient.ERROR) onRestError(msg);
		else onRestFailure(msg);
		return true;
	});

	protected void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getScreenName() {
		return screenName;
	}

	protected void callRest(String url, String tag, HashMap<String, String> headers) {
		callRestWithParams(url, tag, headers, null);
	}

	/** GETs url (relative to the API root) with headers and the query params. */
	protected void callRestWithParams(String url, String tag, HashMap<String, String> headers, HashMap<String, String> params) {
		((RestActivity) requireActivity()).getRestClient().call("GET", url, tag, headers, params, answers);
	}

	protected String getRestTag() {
		return lastResult == null ? "" : lastResult.getTag();
	}

	protected JSONObject getRestResult() {
		return lastResult == null ? new JSONObject() : lastResult.getJson();
	}

	protected boolean isViewActive() {
		return isAdded() && getView() != null;
	}

	protected void onRestSuccess(Message msg) {
	}

	protected void onRestError(Message msg) {
	}

	protected void onRestFailure(Message msg) {
	}
}
