// Stand-in for the customer's side of an O2O chat: a command-line program (run outside OSGi) that
// connects to the O2O server as a user, prints the chats (02001) it receives and sends each line
// typed on standard input as a chat to the merchant. Usage: ChatPeer userId merId [url]
package com.o2o.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import com.o2o.messagevo.HeadVO;
import com.o2o.messagevo.MessageConstants;
import com.o2o.messagevo.MessageVO;
import com.veldanex.server.util.DateUtil;
import com.veldanex.server.util.JSONUtil;

public class ChatPeer {

	private static final String CHAT = "02001";

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: ChatPeer userId merId [url, default ws://localhost:8887/]");
			System.exit(2);
		}
		final String userId = args[0];
		String merId = args[1];
		String url = args.length > 2 ? args[2] : "ws://localhost:8887/";
		URI uri = new URI(url + (url.contains("?") ? "&" : "?") + "id="
				+ URLEncoder.encode(userId, StandardCharsets.UTF_8));

		WebSocketClient client = new WebSocketClient(uri) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				System.out.println("connected to " + getURI() + " as " + userId);
			}

			@Override
			public void onMessage(String text) {
				print(text);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				System.out.println("connection closed (" + code + " " + reason + ")");
				if (remote)
					System.exit(1);
			}

			@Override
			public void onError(Exception ex) {
				System.err.println("error: " + ex);
			}
		};
		if (!client.connectBlocking(5, TimeUnit.SECONDS)) {
			System.err.println("cannot connect to " + uri);
			System.exit(1);
		}

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.isEmpty())
				continue;
			Map<String, String> chat = new LinkedHashMap<String, String>();
			chat.put("from", userId);
			chat.put("to", merId);
			chat.put("content", line);
			chat.put("sendTime", DateUtil.getStringDateFormat(new Date()));
			HeadVO head = new HeadVO(MessageConstants.DATA_SOURCE_RCP, MessageConstants.DATA_MODE_JSON, CHAT);
			try {
				client.send(JSONUtil.vo2text(new MessageVO(head, JSONUtil.vo2text(chat))));
			} catch (RuntimeException e) {
				System.err.println("not sent: " + e);
			}
		}
		client.closeBlocking();
	}

	/** A chat as "from (sendTime): content", anything else as it came. */
	private static void print(String text) {
		MessageVO message = (MessageVO) JSONUtil.text2vo(text, MessageVO.class);
		if (message != null && message.getHead() != null && CHAT.equals(message.getHead().getTypeCode())) {
			Map<String, String> chat = JSONUtil.text2map(message.getBody());
			System.out.println(chat.get("from") + " (" + chat.get("sendTime") + "): " + chat.get("content"));
		} else {
			System.out.println(text);
		}
	}
}
