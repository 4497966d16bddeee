/*
 * Lets the signed-in user reset their password with an SMS code sent to the phone number stored on
 * the global user object. Tapping btnGet posts a send-code request, and the reply arrives in
 * `handler`, which keeps the returned smsId and starts a 120-second countdown on `timer_handler`
 * that keeps btnGet disabled. Tapping btnOK checks the form, then posts the hashed password, the
 * typed code and that smsId. On success, the new hash is written to memory, the local database and
 * stored settings, and then cookies are cleared and the user is logged out.
 */
package com.elvorio.wsy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.tencent.smtt.sdk.CookieSyncManager;

import org.selrivo.ConfigInfo;
import org.selrivo.MD5Util;
import org.selrivo.MyHttpConnection;
import org.selrivo.MyUtil;
import org.selrivo.db.DBUtil;

public class ForgetPasswordActivity extends UIBaseActivity{

	EditText etCode, etPassword, etPassConfirm;

	InputMethodManager imm;
	Button btnGet;
	private String userPhone;
	/**
	 * Null until a send-code reply succeeds; the reset request posts whatever value it holds at
	 * that moment.
	 */
	private String smsId;

	public final long TIMER_INTERVAL = 1000; // ms
	/**
	 * A message code for `timer_handler`, not a duration; the delay between ticks is
	 * TIMER_INTERVAL.
	 */
	private final int REFRESH_TIME = 1000;
	/**
	 * Seconds left before another code can be requested; set back to 120 after each successful
	 * send.
	 */
	int remainTime = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forget_password);

		userPhone = myglobal.user.getUserPhone();
		
		findViewById(R.id.btnGet).setOnClickListener(this);
		findViewById(R.id.btnOK).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		((TextView) findViewById(R.id.activity_userphone_tv)).setText(userPhone);
		
		waitingBox = findViewById(R.id.section_progress);
		waitingBox.bringToFront();
		// Kept hidden until a request is in flight; each reply branch in `handler` hides it again.
		waitingBox.setVisibility(View.GONE);

		etCode = findViewById(R.id.etCode);
		etPassword = findViewById(R.id.etPassword);
		etPassConfirm = findViewById(R.id.etPassConfirm);

		btnGet = findViewById(R.id.btnGet);
		btnGet.setTextColor(getResources().getColor(R.color.white));

		((TextView) this.findViewById(R.id.tvTitle)).setText(R.string.label_wangji_mima);
		((Button) this.findViewById(R.id.btnOK)).setText(R.string.label_queren_xiugai);


		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer_handler != null) {
			// Drops any pending countdown tick, so the chain stops once the activity is gone.
			timer_handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btnGet:
				if (waitingBox != null) {
					waitingBox.setVisibility(View.VISIBLE);
				}
				MyHttpConnection con = new MyHttpConnection();

				RequestParams params = new RequestParams();
				params.put("phone", userPhone);
				params.put("platformId", ConfigInfo.platformId);
				// Sent together with the phone and platformId; the reply is handled in `handler`
				// under TYPE_SEND_SMS_CODE.
				params.put("sendType", "300");

				con.post(this, MyHttpConnection.TYPE_SEND_SMS_CODE, params, handler);
				break;
			case R.id.btnOK:
				// Checks run in order: code, password, match, then length. The first failure shows
				// a toast and breaks, so no request is sent.
				if(MyUtil.isEmpty(etCode.getText().toString())){
					Toast.makeText(mContext, getString(R.string.msg_qingshuru_yanzhengma), Toast.LENGTH_SHORT).show();
					break;
				}

				if(MyUtil.isEmpty(etPassword.getText().toString())){
					Toast.makeText(mContext, getString(R.string.msg_qingshuru_mima), Toast.LENGTH_SHORT).show();
					break;
				}

				if(! etPassword.getText().toString().equals(etPassConfirm.getText().toString())){
					Toast.makeText(mContext, getString(R.string.msg_ninshurudemima_buyidao), Toast.LENGTH_SHORT).show();
					break;
				}

				// Only length is checked here; for example, "12345" is rejected and "123456"
				// passes.
				if(etPassword.getText().toString().length()<6){
					Toast.makeText(mContext, getString(R.string.msg_min_password), Toast.LENGTH_SHORT).show();
					break;
				}

				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				MyHttpConnection con2 = new MyHttpConnection();

				RequestParams params2 = new RequestParams();
				params2.put("phone", userPhone);
				// Only the MD5LC hash of the typed password is sent, and the same hash is stored
				// locally once the reset succeeds.
				params2.put("pass", MD5Util.MD5LC(etPassword.getText().toString()));
				params2.put("smsCode", etCode.getText().toString());
				params2.put("smsId", smsId);
				params2.put("platformId", ConfigInfo.platformId);

				con2.post(this, MyHttpConnection.TYPE_RESET_PASSWORD, params2, handler);

				if (waitingBox != null) {
					waitingBox.setVisibility(View.VISIBLE);
				}

				break;
			case R.id.btnBack:
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
				break;
		}

	}

	// Counts down the resend delay once per second
	private Handler timer_handler = new Handler() {
		// Each tick lowers remainTime, redraws, and schedules the next tick only while time
		// remains. Starting from 120, the 120th tick reaches 0, which restores the label and
		// re-enables the button.
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case REFRESH_TIME:
					if (mContext == null)
						return;

					remainTime--;

					showRemainTime();

					if (remainTime > 0) {
						Message message = Message.obtain();
						message.what = REFRESH_TIME;
						timer_handler.sendMessageDelayed(message, TIMER_INTERVAL);
					}
					break;
			}
		}

	};

	private void showRemainTime() {
		// A positive count shows the seconds followed by a unit label; zero restores the normal
		// button text.
		if (remainTime > 0) {
			btnGet.setText(remainTime + getString(R.string.label_miao));
		} else {
			btnGet.setText(getString(R.string.label_duanxin_yanzheng));
			btnGet.setEnabled(true);
		}
	}

	// Result states: 0 = ok, 1 = network error, 2 = content error
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply bundle carries "type" (which request), "state" (1 means a network failure)
			// and "content" (the raw body).
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String response = msg.getData().getString("content");
			JSONObject jsContentObj = null;

			if (mContext == null)
				return;

			// State 1 is kept as is. Any other state becomes 0 only when the body parses to a
			// non-null JSON object; a parse exception leaves it at 2.
			if (state != 1) {
				state = 2;
				try {
					jsContentObj = JSON.parseObject(response);
					if (jsContentObj != null) {
						state = 0;
					} else {
						state = 2;
					}
				} catch (Exception e) {

				}
			}

			switch (type) {
				case MyHttpConnection.TYPE_SEND_SMS_CODE:
					if (waitingBox != null) {
						waitingBox.setVisibility(View.GONE);
					}

					if (state == 1) {    //-----------网络错误
						Toast.makeText(mContext, R.string.error_msg_network, Toast.LENGTH_SHORT).show();
					} else if (state == 2) {    //-----------内容错误
						Toast.makeText(mContext, R.string.error_msg_content, Toast.LENGTH_SHORT).show();
					} else if (state == 0) {

						// The server's status sits under the "result" key and counts as success
						// only when it equals RESULT_OK; otherwise its "msg" is shown as is.
						String result = jsContentObj.getString(GlobalConst._STATUS);

						if (result != null && result.equals(GlobalConst.RESULT_OK)) {
							smsId = jsContentObj.getString("smsId");
							String msg1 = jsContentObj.getString(GlobalConst._MSG);

							Toast.makeText(mContext, msg1, Toast.LENGTH_SHORT).show();

							btnGet.setEnabled(false);
							remainTime = 120;
							showRemainTime();
							// Clears any pending tick before scheduling a new one, so a second
							// successful send does not start a second chain counting twice as
							// fast.
							timer_handler.removeMessages(REFRESH_TIME);
							Message message = Message.obtain();
							message.what = REFRESH_TIME;
							timer_handler.sendMessageDelayed(message, TIMER_INTERVAL);
						} else {
							String message = jsContentObj.getString(GlobalConst._MSG);
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
						}
					}

					break;
				case MyHttpConnection.TYPE_RESET_PASSWORD:
					if (waitingBox != null) {
						waitingBox.setVisibility(View.GONE);
					}

					if (state == 1) {    //-----------网络错误
						Toast.makeText(mContext, R.string.error_msg_network, Toast.LENGTH_SHORT).show();
					} else if (state == 2) {    //-----------内容错误
						Toast.makeText(mContext, R.string.error_msg_content, Toast.LENGTH_SHORT).show();
					} else if (state == 0) {

						String result = jsContentObj.getString(GlobalConst._STATUS);

						if (result != null && result.equals(GlobalConst.RESULT_OK)) {
							String message = jsContentObj.getString(GlobalConst._MSG);

							Toast.makeText(mContext, message+"，请重新登录", Toast.LENGTH_SHORT).show();

							// Order matters: memory, database and saved settings get the new hash
							// before cookies are cleared and the session is ended.
							myglobal.user.setUserPassword(MD5Util.MD5LC(etPassword.getText().toString()));
							DBUtil.updateUserPass(mContext, myglobal.user.getUserIdx(), myglobal.user.getUserPassword());

							MyUtil.saveUserPasswordInfo(mContext);

							CookieSyncManager.createInstance(mContext);
							CookieManager.getInstance().removeAllCookie();

							MyUtil.clearUserPassword(mContext);
							MyUtil.processLogout(mContext);

							finish();
						} else {
							String message = jsContentObj.getString(GlobalConst._MSG);
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
						}
					}

					break;
			}
		}
	};
}
