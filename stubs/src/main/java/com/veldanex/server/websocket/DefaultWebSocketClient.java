// Stand-in for the maker's com.veldanex.server.websocket.DefaultWebSocketClient: the one WebSocket
// connection of the client to the O2O server, on the JDK's java.net.http client. The URL is the
// system property o2o.ws.url (default ws://localhost:8887/). Sent messages are MessageVO JSON;
// each received text message is read as a MessageVO and handed to the handler registered for its
// head's type code.
package com.veldanex.server.websocket;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import com.o2o.messagevo.MessageVO;
import com.veldanex.server.util.JSONUtil;

public class DefaultWebSocketClient {

	public static final String URL_PROPERTY = "o2o.ws.url";

	public static final String DEFAULT_URL = "ws://localhost:8887/";

	private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(2);

	private static DefaultWebSocketClient instance;

	private final Map<String, MessageHandler> handlers = new ConcurrentHashMap<String, MessageHandler>();

	private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(CONNECT_TIMEOUT).build();

	/** The open or last connection; guarded by this. */
	private WebSocket socket;

	/** The connection being made, or null; guarded by this. */
	private CompletableFuture<WebSocket> connecting;

	/** The last send; the next one starts when it has ended. Guarded by this. */
	private CompletableFuture<?> lastSend = CompletableFuture.completedFuture(null);

	private DefaultWebSocketClient() {
	}

	/** The one client; the first call starts connecting in the background. */
	public static synchronized DefaultWebSocketClient getInstance() {
		if (instance == null) {
			instance = new DefaultWebSocketClient();
			instance.connect();
		}
		return instance;
	}

	/** The handler for received messages whose head has this type code (replaces an earlier one). */
	public void registerHandler(String typeCode, MessageHandler handler) {
		handlers.put(typeCode, handler);
	}

	/**
	 * Whether the connection is open. When it is not, a new connection is started in the
	 * background (this call does not wait for it).
	 */
	public boolean isOk() {
		synchronized (this) {
			if (isOpen(socket))
				return true;
		}
		connect();
		return false;
	}

	/**
	 * Sends the message as JSON text, connecting first when the connection is down (waiting a few
	 * seconds at most). Never throws: when there is no connection the message is printed and
	 * dropped. Sends go out one after another in the order of the calls.
	 */
	public void send(MessageVO message) {
		final String text = JSONUtil.vo2text(message);
		final WebSocket ws;
		try {
			ws = connect().get(CONNECT_TIMEOUT.toMillis() + 1000, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			System.err.println("O2O client: not connected, message dropped: " + text + " (" + e + ")");
			return;
		}
		synchronized (this) {
			lastSend = lastSend.handle((result, error) -> null)
					.thenCompose(ignored -> sendText(ws, text))
					.whenComplete((result, error) -> {
						if (error != null)
							System.err.println("O2O client: cannot send " + text + " (" + error + ")");
					});
		}
	}

	private static CompletableFuture<WebSocket> sendText(WebSocket ws, String text) {
		try {
			return ws.sendText(text, true);
		} catch (RuntimeException e) {
			return CompletableFuture.failedFuture(e);
		}
	}

	private static boolean isOpen(WebSocket ws) {
		return ws != null && !ws.isInputClosed() && !ws.isOutputClosed();
	}

	/** The open connection, or the one being made, starting it when there is none. */
	private synchronized CompletableFuture<WebSocket> connect() {
		if (isOpen(socket))
			return CompletableFuture.completedFuture(socket);
		if (connecting != null)
			return connecting;
		CompletableFuture<WebSocket> future;
		final String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
		try {
			future = httpClient.newWebSocketBuilder().connectTimeout(CONNECT_TIMEOUT)
					.buildAsync(URI.create(url), new Receiver());
		} catch (RuntimeException e) {
			future = CompletableFuture.failedFuture(e);
		}
		final CompletableFuture<WebSocket> started = future;
		connecting = started;
		started.whenComplete((ws, error) -> connected(started, ws, error, url));
		return started;
	}

	private synchronized void connected(CompletableFuture<WebSocket> future, WebSocket ws, Throwable error,
			String url) {
		if (connecting == future)
			connecting = null;
		if (ws != null) {
			socket = ws;
			System.out.println("O2O client: connected to " + url);
		} else {
			System.err.println("O2O client: cannot connect to " + url + " (" + error + ")");
		}
	}

	private void dispatch(String text) {
		MessageVO message = (MessageVO) JSONUtil.text2vo(text, MessageVO.class);
		if (message == null || message.getHead() == null) {
			System.err.println("O2O client: not a message: " + text);
			return;
		}
		MessageHandler handler = handlers.get(String.valueOf(message.getHead().getTypeCode()));
		if (handler == null) {
			System.err.println("O2O client: no handler for " + text);
			return;
		}
		try {
			handler.handle(message);
		} catch (Throwable e) {
			System.err.println("O2O client: handler failed on " + text);
			e.printStackTrace();
		}
	}

	/** Receives on one connection: joins the parts of each text message, then dispatches it. */
	private class Receiver implements WebSocket.Listener {
		private final StringBuilder parts = new StringBuilder();

		@Override
		public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
			parts.append(data);
			if (last) {
				String text = parts.toString();
				parts.setLength(0);
				dispatch(text);
			}
			ws.request(1);
			return null;
		}

		@Override
		public CompletionStage<?> onBinary(WebSocket ws, ByteBuffer data, boolean last) {
			ws.request(1);
			return null;
		}

		@Override
		public CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
			System.out.println("O2O client: connection closed (" + statusCode + " " + reason + ")");
			return null;
		}

		@Override
		public void onError(WebSocket ws, Throwable error) {
			System.err.println("O2O client: connection failed (" + error + ")");
		}
	}
}
