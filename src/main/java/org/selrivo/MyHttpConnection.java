package org.selrivo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;

/**
 * Posts a request to the app server's API and answers on the caller's handler with a Message whose
 * data holds "type" (the request's type), "state" (0 = an answer came, 1 = network error) and
 * "content" (the answer's body). The system property wsy.server.addr replaces
 * ConfigInfo.SERVER_ADDR, to point the app at another server.
 */
public class MyHttpConnection {

	public static final int TYPE_SEND_SMS_CODE = 2;
	public static final int TYPE_RESET_PASSWORD = 4;

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public void post(Context context, final int type, RequestParams params, final Handler handler) {
		String url = System.getProperty("wsy.server.addr", ConfigInfo.SERVER_ADDR) + "YAChatManage/clientAPI/" + getApiName(type);

		client.post(context, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				answer(handler, type, 0, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				answer(handler, type, 1, responseBody);
			}
		});
	}

	private static String getApiName(int type) {
		switch (type) {
			case TYPE_SEND_SMS_CODE:
				return "sendSmsCode";
			case TYPE_RESET_PASSWORD:
				return "resetPassword";
		}
		throw new IllegalArgumentException("unknown request type " + type);
	}

	private static void answer(Handler handler, int type, int state, byte[] body) {
		Bundle data = new Bundle();
		data.putInt("type", type);
		data.putInt("state", state);
		data.putString("content", body == null ? "" : new String(body, StandardCharsets.UTF_8));
		Message msg = handler.obtainMessage();
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
