package com.elvorio.wsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.db.DBHelper;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

	private static final String PHONE = "13800000001";
	private static final String OLD_MD5 = "6eb30752bbe575d1ca15282bffac840f";
	private static final String NEW_MD5 = "fcccca750f896af3625966911a276bc8"; // MD5 of newpass1

	private AppServer server;
	private myglobal app;
	private ForgetPasswordActivity activity;

	@Before
	public void setUp() throws Exception {
		server = new AppServer(0, Paths.get("stubs/appserver/accounts.txt"));
		System.setProperty("wsy.server.addr", "http://127.0.0.1:" + server.port() + "/");

		// signed in as a sign-in would leave it
		app = (myglobal) RuntimeEnvironment.getApplication();
		app.user = new UserInfo();
		app.user.setUserIdx(7);
		app.user.setUserPhone(PHONE);
		app.user.setUserPassword(OLD_MD5);
		UtilsMe.setIsLogin(app, true);
		ContentValues row = new ContentValues();
		row.put("idx", 7);
		row.put("password", OLD_MD5);
		DBHelper helper = new DBHelper(app);
		helper.getWritableDatabase().insert(DBHelper.TABLE_USER, null, row);
		helper.close();

		activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("wsy.server.addr");
	}

	@Test
	public void opensWithUsersPhone() {
		assertEquals(PHONE, text(R.id.activity_userphone_tv));
		assertEquals("忘记密码", text(R.id.tvTitle));
		assertEquals("确认修改", text(R.id.btnOK));
		assertEquals(View.GONE, activity.findViewById(R.id.section_progress).getVisibility());
	}

	@Test
	public void getCodeCountsDown() {
		Button btnGet = activity.findViewById(R.id.btnGet);
		btnGet.performClick();
		assertEquals("验证码已发送", awaitToast());
		assertFalse(btnGet.isEnabled());
		assertEquals("120秒", btnGet.getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("119秒", btnGet.getText().toString());

		for (int i = 0; i < 119; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("短信验证", btnGet.getText().toString());
		assertTrue(btnGet.isEnabled());
	}

	@Test
	public void okChecksInputBeforePosting() {
		assertOkRefused("", "newpass1", "newpass1", "请输入验证码");
		assertOkRefused("123456", "", "", "请输入密码");
		assertOkRefused("123456", "newpass1", "newpass2", "您输入的密码不一致");
		assertOkRefused("123456", "abc", "abc", "密码不能少于6位");
	}

	@Test
	public void resetWithSentCodeSignsOut() {
		activity.findViewById(R.id.btnGet).performClick();
		awaitToast();
		String code = server.sentCodes.get(PHONE)[1];

		clickOk(code, "newpass1", "newpass1");
		assertEquals("密码修改成功，请重新登录", awaitToast());

		assertEquals(NEW_MD5, server.passwords.get(PHONE));
		assertEquals(NEW_MD5, localPassword(7));
		SharedPreferences prefs = app.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
		assertEquals(PHONE, prefs.getString("user_phone", null));
		assertNull(prefs.getString("user_password", null));
		assertFalse(UtilsMe.isLogin(app));
		assertNull(app.user);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongCodeAndNoServerChangeNothing() throws Exception {
		activity.findViewById(R.id.btnGet).performClick();
		awaitToast();

		clickOk("000000x", "newpass1", "newpass1");
		assertEquals("验证码错误", awaitToast());
		assertEquals(OLD_MD5, server.passwords.get(PHONE));
		assertEquals(OLD_MD5, localPassword(7));
		assertTrue(UtilsMe.isLogin(app));
		assertFalse(activity.isFinishing());

		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("wsy.server.addr", "http://127.0.0.1:" + free.getLocalPort() + "/");
		}
		activity.findViewById(R.id.btnGet).performClick();
		assertEquals("网络错误，请稍后再试", awaitToast());
		assertEquals(View.GONE, activity.findViewById(R.id.section_progress).getVisibility());
	}

	@Test
	public void backFinishes() {
		activity.findViewById(R.id.btnBack).performClick();
		assertTrue(activity.isFinishing());
	}

	private void assertOkRefused(String code, String pass, String confirm, String toast) {
		ShadowToast.reset();
		clickOk(code, pass, confirm);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.section_progress).getVisibility());
	}

	private void clickOk(String code, String pass, String confirm) {
		((EditText) activity.findViewById(R.id.etCode)).setText(code);
		((EditText) activity.findViewById(R.id.etPassword)).setText(pass);
		EditText etConfirm = activity.findViewById(R.id.etPassConfirm);
		etConfirm.setText(confirm);
		shadowOf(activity).setCurrentFocus(etConfirm);
		activity.findViewById(R.id.btnOK).performClick();
	}

	/** Runs the main looper until the answer from the server is shown. */
	private String awaitToast() {
		long end = System.currentTimeMillis() + 10000;
		while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String localPassword(long idx) {
		DBHelper helper = new DBHelper(app);
		SQLiteDatabase db = helper.getReadableDatabase();
		try (Cursor c = db.rawQuery("SELECT password FROM tb_user WHERE idx = ?", new String[] { String.valueOf(idx) })) {
			c.moveToFirst();
			return c.getString(0);
		} finally {
			helper.close();
		}
	}
}
