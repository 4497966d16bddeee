/*
 * Stand-in for the app's server, for the two calls of the forgot-password screen only:
 * YAChatManage/clientAPI/sendSmsCode and YAChatManage/clientAPI/resetPassword.
 * Accounts (phone and password MD5) come from a data file, one "phone md5" a line.
 * The SMS is not sent: the code is printed instead.
 *
 * Run: java stubs/appserver/AppServer.java PORT [ACCOUNTS_FILE]
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AppServer {

	private static final String API = "/YAChatManage/clientAPI/";

	/** phone -> password MD5 */
	public final Map<String, String> passwords = new ConcurrentHashMap<>();
	/** phone -> {smsId, code} of the last code sent */
	public final Map<String, String[]> sentCodes = new ConcurrentHashMap<>();

	private final SecureRandom random = new SecureRandom();
	private final AtomicLong nextSmsId = new AtomicLong(1);
	private final HttpServer server;

	public AppServer(int port, Path accounts) throws IOException {
		for (String line : Files.readAllLines(accounts, StandardCharsets.UTF_8)) {
			String[] parts = line.trim().split("\\s+");
			if (parts.length == 2) {
				passwords.put(parts[0], parts[1]);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(API + "sendSmsCode", ex -> answer(ex, sendSmsCode(readForm(ex))));
		server.createContext(API + "resetPassword", ex -> answer(ex, resetPassword(readForm(ex))));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private String sendSmsCode(Map<String, String> form) {
		String phone = form.get("phone");
		if (phone == null || form.get("platformId") == null || form.get("sendType") == null) {
			return json("-1", "参数错误", null);
		}
		if (!passwords.containsKey(phone)) {
			return json("-103", "用户不存在", null);
		}
		String smsId = String.valueOf(nextSmsId.getAndIncrement());
		String code = String.format("%06d", random.nextInt(1000000));
		sentCodes.put(phone, new String[] { smsId, code });
		System.out.println("SMS to " + phone + ": code " + code);
		return json("1", "验证码已发送", smsId);
	}

	private String resetPassword(Map<String, String> form) {
		String phone = form.get("phone");
		String pass = form.get("pass");
		String[] sent = phone == null ? null : sentCodes.get(phone);
		if (pass == null || form.get("platformId") == null || sent == null
				|| !sent[0].equals(form.get("smsId")) || !sent[1].equals(form.get("smsCode"))) {
			return json("-1", "验证码错误", null);
		}
		sentCodes.remove(phone);
		passwords.put(phone, pass);
		return json("1", "密码修改成功", null);
	}

	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	/** The values here are fixed texts and digits, so they need no escaping. */
	private static String json(String result, String msg, String smsId) {
		return "{\"result\":\"" + result + "\",\"msg\":\"" + msg + "\""
				+ (smsId == null ? "" : ",\"smsId\":\"" + smsId + "\"") + "}";
	}

	private static void answer(HttpExchange ex, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		Path accounts = Paths.get(args.length > 1 ? args[1] : "stubs/appserver/accounts.txt");
		AppServer server = new AppServer(Integer.parseInt(args[0]), accounts);
		System.out.println("App server stand-in on http://127.0.0.1:" + server.port() + "/");
	}
}
