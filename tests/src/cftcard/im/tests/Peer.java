/*
 * Plays the customer in chat tests over a java.net.http WebSocket, connecting with its user id as
 * the "id" query parameter. chat wraps a ChatInfo in a MessageVO and sends it as JSON text; each
 * text message the server pushes is joined from its frames and queued by onText, and nextChat
 * takes the next one off the queue and unwraps its content. close only starts the closing
 * handshake.
 */
package cftcard.im.tests;

import com.o2o.messagevo.HeadVO;
import com.o2o.messagevo.MessageVO;
import com.veldanex.im.messagevo.ChatInfo;
import com.veldanex.server.util.DateUtil;
import com.veldanex.server.util.JSONUtil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A customer's side of a chat in the tests: connects to the O2O server stand-in as a user id.
 */
public class Peer implements WebSocket.Listener, AutoCloseable {

	private final String userId;
	private final WebSocket socket;
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	private final StringBuilder partial = new StringBuilder();

	public Peer(String userId) throws Exception {
		this.userId = userId;
		// The property must hold the server's ws or wss address; the connection attempt gives up
		// after five seconds.
		String url = System.getProperty("o2o.ws.url");
		socket = HttpClient.newHttpClient().newWebSocketBuilder()
				.buildAsync(URI.create(url + "?id=" + userId), this).get(5, TimeUnit.SECONDS);
	}

	public void chat(String merId, String content) throws Exception {
		ChatInfo chat = new ChatInfo(userId, merId, content, DateUtil.getStringDateFormat(new Date()));
		// The body is the ChatInfo's JSON carried as a string inside the message JSON, so it is
		// encoded twice.
		MessageVO message = new MessageVO(new HeadVO("peer", "json", "02001"), JSONUtil.vo2text(chat));
		socket.sendText(JSONUtil.vo2text(message), true).get(5, TimeUnit.SECONDS);
	}

	/** The content of the next chat that reaches this peer, or null after a few seconds. */
	public String nextChat() throws Exception {
		String message = received.poll(10, TimeUnit.SECONDS);
		if (message == null) {
			return null;
		}
		// Decoded twice in turn: the outer MessageVO first, then its body as a ChatInfo.
		MessageVO vo = (MessageVO) JSONUtil.text2vo(message, MessageVO.class);
		return ((ChatInfo) JSONUtil.text2vo(vo.getBody(), ChatInfo.class)).getContent();
	}

	@Override
	public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
		// A long message can come in several frames, each with last false until the final one; the
		// builder joins them and is emptied once a whole message is queued.
		partial.append(data);
		if (last) {
			received.add(partial.toString());
			partial.setLength(0);
		}
		// Asks for exactly one more message; without it the WebSocket delivers nothing further.
		// Returning null lets the data be released at once, which is fine since it was copied.
		webSocket.request(1);
		return null;
	}

	@Override
	public void close() {
		socket.sendClose(WebSocket.NORMAL_CLOSURE, "");
	}
}
