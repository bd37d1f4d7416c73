// Stand-in for the maker's CftSmsService: the SMS draft and sent boxes, kept in memory. The
// methods are synchronized because the timed sender polls from its own thread.
package com.veldanex.server.service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import com.veldanex.server.common.PageObject;
import com.veldanex.server.po.Customer;
import com.veldanex.server.po.SMSendBox;

public class CftSmsService extends CftBaseService {

	private final CftCustomerService customerService;
	private final List<SMSendBox> messages = new ArrayList<SMSendBox>();
	private long lastId;
	private int batchSeq;

	CftSmsService(CftCustomerService customerService) {
		this.customerService = customerService;
	}

	/**
	 * Filters by "name" (the customer's name contains), "mobile" and "content" (contain) and
	 * "status" (equals); orders newest update time first unless po has a sort field. Rows are
	 * Object[]{SMSendBox, Customer}, with an empty Customer when the customer is unknown.
	 */
	@Override
	public void findPagerResult(PageObject po, Object queryMap) {
		String name = filter(queryMap, "name");
		String mobile = filter(queryMap, "mobile");
		String content = filter(queryMap, "content");
		String status = filter(queryMap, "status");
		List<SMSendBox> boxes;
		synchronized (this) {
			boxes = new ArrayList<SMSendBox>(messages);
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		for (SMSendBox box : boxes) {
			if (status != null && !status.equals(box.getStatus())) {
				continue;
			}
			if (!contains(box.getMobile(), mobile) || !contains(box.getContent(), content)) {
				continue;
			}
			Customer customer = customerService.findById(box.getCustomerId());
			if (customer == null) {
				customer = new Customer();
			}
			if (!contains(customer.getName(), name)) {
				continue;
			}
			rows.add(new Object[] { box, customer });
		}
		if (po.getSortField() == null || po.getSortField().isEmpty()) {
			Collections.sort(rows, new Comparator<Object[]>() {
				@Override
				public int compare(Object[] a, Object[] b) {
					return time((SMSendBox) b[0]).compareTo(time((SMSendBox) a[0]));
				}
			});
		} else {
			sort(rows, po);
		}
		fillPage(po, rows);
	}

	private static Date time(SMSendBox box) {
		return box.getUpdateTime() == null ? new Date(0) : box.getUpdateTime();
	}

	/**
	 * Sorts a row by the SMSendBox property of that name, else by the Customer's (e.g. "name").
	 */
	@Override
	protected Object sortValue(Object row, String field) {
		Object[] pair = (Object[]) row;
		Object value = property(pair[0], field);
		return value != null ? value : property(pair[1], field);
	}

	/**
	 * Stores one draft per non-empty mobile. Both lists are ";"-separated (a trailing ";" is
	 * allowed) and aligned by position; all drafts of the call share one batch number.
	 *
	 * @return the new ids joined by ";"
	 */
	public synchronized String saveSMS(String mobiles, String customerIds, String content) {
		String[] mobileArray = mobiles == null ? new String[0] : mobiles.split(";");
		String[] customerArray = customerIds == null ? new String[0] : customerIds.split(";");
		Date now = new Date();
		String batchNo = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%03d", ++batchSeq % 1000);
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < mobileArray.length; i++) {
			String mobile = mobileArray[i].trim();
			if (mobile.isEmpty()) {
				continue;
			}
			SMSendBox box = new SMSendBox();
			box.setId(String.valueOf(++lastId));
			box.setCustomerId(i < customerArray.length ? customerArray[i].trim() : "");
			box.setMobile(mobile);
			box.setContent(content == null ? "" : content);
			box.setBatchNo(batchNo);
			box.setStatus(SMSendBox.STATUS_DRAFT);
			box.setUpdateTime(now);
			messages.add(box);
			if (ids.length() > 0) {
				ids.append(";");
			}
			ids.append(box.getId());
		}
		return ids.toString();
	}

	/**
	 * Sets when the message with that id is to be sent.
	 */
	public synchronized void setScheduleSMS(String id, Date scheduleTime) {
		SMSendBox box = findById(id);
		if (box != null) {
			box.setScheduleTime(scheduleTime);
		}
	}

	/**
	 * Returns copies of the drafts that have a schedule time.
	 */
	public synchronized List<SMSendBox> findScheduledSMS() {
		List<SMSendBox> list = new ArrayList<SMSendBox>();
		for (SMSendBox box : messages) {
			if (SMSendBox.STATUS_DRAFT.equals(box.getStatus()) && box.getScheduleTime() != null) {
				list.add(new SMSendBox(box));
			}
		}
		return list;
	}

	/**
	 * Marks the messages with the given ids (";"-separated, may be null or end with ";") as sent
	 * now.
	 */
	public synchronized void updateSMS(String ids) {
		if (ids == null) {
			return;
		}
		Date now = new Date();
		for (String id : ids.split(";")) {
			SMSendBox box = findById(id.trim());
			if (box != null) {
				box.setStatus(SMSendBox.STATUS_SENT);
				box.setUpdateTime(now);
			}
		}
	}

	/**
	 * Removes the given SMSendBox (matched by id); a view row Object[]{SMSendBox, Customer} is
	 * accepted too.
	 */
	@Override
	public synchronized void remove(Object smsendBox) {
		Object record = smsendBox instanceof Object[] && ((Object[]) smsendBox).length > 0
				? ((Object[]) smsendBox)[0] : smsendBox;
		if (record instanceof SMSendBox) {
			String id = ((SMSendBox) record).getId();
			messages.removeIf(box -> box.getId().equals(id));
		}
	}

	private SMSendBox findById(String id) {
		if (id == null || id.isEmpty()) {
			return null;
		}
		for (SMSendBox box : messages) {
			if (id.equals(box.getId())) {
				return box;
			}
		}
		return null;
	}
}
