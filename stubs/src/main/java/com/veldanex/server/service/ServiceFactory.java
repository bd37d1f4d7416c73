// Stand-in for the maker's ServiceFactory: hands out the single instances of the services.
package com.veldanex.server.service;

public class ServiceFactory {

	private static ServiceFactory instance;

	private final CftCustomerService customerService;
	private final CftSmsService smsService;

	private ServiceFactory() {
		customerService = new CftCustomerService();
		smsService = new CftSmsService(customerService);
	}

	public static synchronized ServiceFactory getInstance() {
		if (instance == null) {
			instance = new ServiceFactory();
		}
		return instance;
	}

	public CftSmsService getSmsService() {
		return smsService;
	}

	public CftCustomerService getCftCustomerService() {
		return customerService;
	}
}
