// Stand-in for the maker's CftCustomerService: the shop's members, seeded from the class-path
// resource data/customers.json and kept in memory.
package com.veldanex.server.service;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.veldanex.server.common.PageObject;
import com.veldanex.server.po.Customer;

public class CftCustomerService extends CftBaseService {

	public static final String CUSTOMERS_RESOURCE = "data/customers.json";

	private final List<Customer> customers = new ArrayList<Customer>();

	CftCustomerService() {
		load();
	}

	private void load() {
		InputStream in = ServiceFactory.class.getClassLoader().getResourceAsStream(CUSTOMERS_RESOURCE);
		if (in == null) {
			System.err.println("CftCustomerService: resource " + CUSTOMERS_RESOURCE + " not found, no customers");
			return;
		}
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			Customer[] loaded = new Gson().fromJson(reader, Customer[].class);
			if (loaded != null) {
				for (Customer c : loaded) {
					if (c != null && c.getId() != null) {
						customers.add(c);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Filters by "name" and "mobile" (both contain, ignoring case), sorts by po's sort field and
	 * puts the requested page of Customer rows into po.
	 */
	@Override
	public void findPagerResult(PageObject po, Object queryMap) {
		String name = filter(queryMap, "name");
		String mobile = filter(queryMap, "mobile");
		List<Customer> rows = new ArrayList<Customer>();
		synchronized (this) {
			for (Customer c : customers) {
				if (contains(c.getName(), name) && contains(c.getMobile(), mobile)) {
					rows.add(c);
				}
			}
		}
		sort(rows, po);
		fillPage(po, rows);
	}

	/**
	 * Returns the customer with that id, or null.
	 */
	public synchronized Customer findById(String id) {
		if (id == null) {
			return null;
		}
		for (Customer c : customers) {
			if (id.equals(c.getId())) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Removes the given Customer (matched by id).
	 */
	@Override
	public synchronized void remove(Object customer) {
		if (customer instanceof Customer) {
			String id = ((Customer) customer).getId();
			customers.removeIf(c -> c.getId().equals(id));
		}
	}
}
