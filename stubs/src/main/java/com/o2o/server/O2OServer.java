// Stand-in for the O2O server the plug-in talks to: a plain Java program (run outside OSGi) on
// Java-WebSocket's WebSocketServer. It keeps merchants' SMS balances and users' info in memory,
// seeded from JSON (system property o2o.data, a file; default the class path resource
// data/o2o-server.json), listens on localhost at port o2o.port (default 8887), answers 03001,
// 03002 and 02002 on the asking connection and relays 02001 chats to the connection of their "to".
// Message bodies are read as strict JSON; a body that is not is ignored.
package com.o2o.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.o2o.messagevo.HeadVO;
import com.o2o.messagevo.MessageConstants;
import com.o2o.messagevo.MessageVO;
import com.veldanex.server.util.JSONUtil;

public class O2OServer extends WebSocketServer {

	public static final String PORT_PROPERTY = "o2o.port";

	public static final String DATA_PROPERTY = "o2o.data";

	public static final int DEFAULT_PORT = 8887;

	public static final String DATA_RESOURCE = "data/o2o-server.json";

	/** Head dataSource of the server's messages. */
	private static final String DATA_SOURCE_SERVER = "o2o";

	/** The seed data file: merchants and users keyed by id. */
	static class Data {
		Map<String, Merchant> merchants = new LinkedHashMap<String, Merchant>();
		Map<String, User> users = new LinkedHashMap<String, User>();
	}

	/** A merchant's SMS account: balance left, messages sent, notice setting bits. */
	static class Merchant {
		int count;
		int used;
		int setting;
	}

	/** A user's info as the client's UserInfo reads it. */
	static class User {
		String loginName;
		String name;
		int gender;
		String mobile;
		String email;
	}

	private final Data data;

	/** Connections by the ids they were registered under (query id, merId, chat sender). */
	private final Map<String, WebSocket> connections = new ConcurrentHashMap<String, WebSocket>();

	public O2OServer(int port, Data data) {
		super(new InetSocketAddress("localhost", port));
		this.data = data;
		setReuseAddr(true);
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
		final O2OServer server = new O2OServer(port, loadData());
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				server.stop(1000);
			} catch (InterruptedException e) {
				// exiting anyway
			}
		}));
		server.start();
	}

	static Data loadData() throws Exception {
		String file = System.getProperty(DATA_PROPERTY);
		InputStream in;
		if (file != null && !file.isEmpty()) {
			in = Files.newInputStream(Paths.get(file));
		} else {
			in = O2OServer.class.getClassLoader().getResourceAsStream(DATA_RESOURCE);
			if (in == null)
				throw new IllegalStateException("no " + DATA_RESOURCE + " on the class path; set -D" + DATA_PROPERTY);
		}
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			Data data = new Gson().fromJson(reader, Data.class);
			if (data == null)
				data = new Data();
			if (data.merchants == null)
				data.merchants = new LinkedHashMap<String, Merchant>();
			if (data.users == null)
				data.users = new LinkedHashMap<String, User>();
			return data;
		}
	}

	@Override
	public void onStart() {
		System.out.println("O2O server listening on ws://localhost:" + getPort() + "/ ("
				+ data.merchants.size() + " merchants, " + data.users.size() + " users)");
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		conn.setAttachment(new LinkedHashSet<String>());
		String id = queryParameter(handshake.getResourceDescriptor(), "id");
		System.out.println("open " + conn.getRemoteSocketAddress() + (id == null ? "" : " id=" + id));
		register(id, conn);
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		System.out.println("close " + name(conn) + " (" + code + " " + reason + ")");
		connections.values().removeIf(c -> c == conn);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		System.err.println("error " + (conn == null ? "server" : name(conn)) + ": " + ex);
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		System.out.println("recv " + name(conn) + ": " + text);
		MessageVO message = (MessageVO) JSONUtil.text2vo(text, MessageVO.class);
		if (message == null || message.getHead() == null) {
			System.out.println("  ignored: not a message");
			return;
		}
		if (!isJson(message.getBody())) {
			System.out.println("  ignored: the body is not JSON");
			return;
		}
		String typeCode = message.getHead().getTypeCode();
		Map<String, String> body = JSONUtil.text2map(message.getBody());
		register(body.get("merId"), conn);
		if ("03001".equals(typeCode)) {
			reply(conn, typeCode, smsSettings(body.get("merId")));
		} else if ("03002".equals(typeCode)) {
			reply(conn, typeCode, sendSms(body));
		} else if ("02002".equals(typeCode)) {
			reply(conn, typeCode, JSONUtil.vo2text(userInfo(body.get("userId"))));
		} else if ("02001".equals(typeCode)) {
			register(body.get("from"), conn);
			relay(body.get("to"), text);
		} else {
			System.out.println("  ignored: unknown type code " + typeCode);
		}
	}

	/** Whether the text is one JSON value, read strictly (no ';' between the pairs of an object). */
	private static boolean isJson(String text) {
		try {
			JsonReader reader = new JsonReader(new StringReader(text));
			new Gson().getAdapter(JsonElement.class).read(reader);
			return reader.peek() == JsonToken.END_DOCUMENT;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	/** 03001: the merchant's balance, all it had (balance + used) and its setting, as strings. */
	private String smsSettings(String merId) {
		Map<String, String> answer = new LinkedHashMap<String, String>();
		synchronized (data) {
			Merchant m = merId == null ? null : data.merchants.get(merId);
			answer.put("count", String.valueOf(m == null ? 0 : m.count));
			answer.put("allCount", String.valueOf(m == null ? 0 : m.count + m.used));
			answer.put("setting", String.valueOf(m == null ? 0 : m.setting));
		}
		return JSONUtil.vo2text(answer);
	}

	/**
	 * 03002: sends to the ';'-separated mobiles when the balance covers them all (retCode 00, the
	 * balance goes down), else nothing (retCode 01).
	 */
	private String sendSms(Map<String, String> body) {
		int n = 0;
		String mobiles = body.get("mobiles");
		if (mobiles != null) {
			for (String mobile : mobiles.split(";"))
				if (!mobile.trim().isEmpty())
					n++;
		}
		Map<String, String> answer = new LinkedHashMap<String, String>();
		synchronized (data) {
			Merchant m = body.get("merId") == null ? null : data.merchants.get(body.get("merId"));
			int balance = m == null ? 0 : m.count;
			if (n <= balance) {
				if (m != null) {
					m.count -= n;
					m.used += n;
				}
				answer.put("retCode", "00");
				answer.put("sendCount", String.valueOf(n));
				if (body.get("ids") != null)
					answer.put("ids", body.get("ids"));
				System.out.println("  sms \"" + body.get("message") + "\" to " + n + " mobiles, balance now "
						+ (balance - n));
			} else {
				answer.put("retCode", "01");
				System.out.println("  sms refused: " + n + " mobiles, balance " + balance);
			}
		}
		if (body.get("flag") != null)
			answer.put("flag", body.get("flag"));
		return JSONUtil.vo2text(answer);
	}

	/** 02002: the user's info; an unknown user gets its id as login name and empty fields. */
	private User userInfo(String userId) {
		User user = userId == null ? null : data.users.get(userId);
		if (user == null) {
			user = new User();
			user.loginName = userId == null ? "" : userId;
			user.name = "";
			user.mobile = "";
			user.email = "";
		}
		return user;
	}

	/** 02001: the whole message, unchanged, to the connection registered under "to". */
	private void relay(String to, String text) {
		WebSocket target = to == null ? null : connections.get(to);
		if (target == null || !target.isOpen()) {
			System.out.println("  not relayed: no connection for " + to);
			return;
		}
		send(target, text);
	}

	private void reply(WebSocket conn, String typeCode, String body) {
		HeadVO head = new HeadVO(DATA_SOURCE_SERVER, MessageConstants.DATA_MODE_JSON, typeCode);
		send(conn, JSONUtil.vo2text(new MessageVO(head, body)));
	}

	private void send(WebSocket conn, String text) {
		System.out.println("send " + name(conn) + ": " + text);
		try {
			synchronized (conn) {
				conn.send(text);
			}
		} catch (RuntimeException e) {
			System.err.println("  cannot send: " + e);
		}
	}

	private void register(String id, WebSocket conn) {
		if (id == null || id.isEmpty())
			return;
		WebSocket old = connections.put(id, conn);
		Set<String> ids = conn.getAttachment();
		synchronized (ids) {
			ids.add(id);
		}
		if (old != conn)
			System.out.println("  registered " + id + " -> " + conn.getRemoteSocketAddress());
	}

	/** The connection's registered ids, or its address. */
	private static String name(WebSocket conn) {
		Set<String> ids = conn.getAttachment();
		if (ids != null) {
			synchronized (ids) {
				if (!ids.isEmpty())
					return String.join(",", ids);
			}
		}
		return String.valueOf(conn.getRemoteSocketAddress());
	}

	private static String queryParameter(String resource, String name) {
		if (resource == null || resource.indexOf('?') < 0)
			return null;
		for (String pair : resource.substring(resource.indexOf('?') + 1).split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			if (key.equals(name))
				return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
		}
		return null;
	}
}
