// Stand-in for the maker's com.o2o.messagevo.MessageConstants: the values a message head carries.
// The plug-in's IMMessageConstants extends this class, so it stays open with public static fields.
package com.o2o.messagevo;

public class MessageConstants {

	/** Head dataSource of messages sent by the RCP client. */
	public static final String DATA_SOURCE_RCP = "rcp";

	/** Head dataMode of a message whose body is JSON text. */
	public static final String DATA_MODE_JSON = "json";
}
