// Stand-in for the maker's com.veldanex.server.websocket.MessageHandler: handles the messages of
// one type code that DefaultWebSocketClient receives (registered with registerHandler).
package com.veldanex.server.websocket;

import com.o2o.messagevo.MessageVO;

public abstract class MessageHandler {

	/** Called on the client's receiving thread, not the UI thread. */
	public abstract void handle(MessageVO message);
}
