// Stand-in for the maker's ServerResources: addresses of the O2O server.
package com.veldanex.server.common;

public class ServerResources {

	/** System property naming the O2O web host. */
	public static final String O2O_HOST_PROPERTY = "o2o.host";

	public static final String DEFAULT_O2O_HOST = "http://localhost:8080/o2o/";

	private ServerResources() {
	}

	/**
	 * Returns the O2O web host from the system property o2o.host (default
	 * http://localhost:8080/o2o/), always ending with "/".
	 */
	public static String getO2OHost() {
		String host = System.getProperty(O2O_HOST_PROPERTY);
		if (host == null || host.trim().isEmpty()) {
			host = DEFAULT_O2O_HOST;
		}
		host = host.trim();
		return host.endsWith("/") ? host : host + "/";
	}
}
