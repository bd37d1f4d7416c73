// Stand-in for the maker's CftBaseService: the common base of the services a list view talks to
// (paged query and remove), with the filtering, sorting and paging helpers they share.
package com.veldanex.server.service;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.veldanex.server.common.PageObject;

public abstract class CftBaseService {

	/**
	 * Runs the query and puts the requested page of rows, the total size and the page count into
	 * po; the page index is clamped into 1..pageCount.
	 *
	 * @param queryMap a Map<String,String> of filters, or null for none
	 */
	public abstract void findPagerResult(PageObject po, Object queryMap);

	/**
	 * Removes the given record.
	 */
	public abstract void remove(Object record);

	/**
	 * Returns the value of the filter key, or null when the map or the value is missing or empty.
	 */
	@SuppressWarnings("unchecked")
	protected static String filter(Object queryMap, String key) {
		if (!(queryMap instanceof Map)) {
			return null;
		}
		Object value = ((Map<String, Object>) queryMap).get(key);
		if (value == null || value.toString().isEmpty()) {
			return null;
		}
		return value.toString();
	}

	/**
	 * True when part is null (no filter) or value contains it, ignoring case.
	 */
	protected static boolean contains(String value, String part) {
		if (part == null) {
			return true;
		}
		return value != null && value.toLowerCase().contains(part.toLowerCase());
	}

	/**
	 * The value a row is sorted by for the given field; by default the row's getter of that name.
	 */
	protected Object sortValue(Object row, String field) {
		return property(row, field);
	}

	/**
	 * Calls bean.getField() and returns its value, or null when there is no such getter.
	 */
	protected static Object property(Object bean, String field) {
		if (bean == null || field == null || field.isEmpty()) {
			return null;
		}
		String getter = "get" + Character.toUpperCase(field.charAt(0)) + field.substring(1);
		try {
			Method method = bean.getClass().getMethod(getter);
			return method.invoke(bean);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/**
	 * Sorts rows by po's sort field when it is set; nulls come first in ascending order.
	 */
	protected <T> void sort(List<T> rows, PageObject po) {
		final String field = po.getSortField();
		if (field == null || field.isEmpty()) {
			return;
		}
		Comparator<T> comparator = new Comparator<T>() {
			@Override
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public int compare(T a, T b) {
				Object va = sortValue(a, field);
				Object vb = sortValue(b, field);
				if (va == null || vb == null) {
					return va == null ? (vb == null ? 0 : -1) : 1;
				}
				if (va instanceof Comparable && va.getClass() == vb.getClass()) {
					return ((Comparable) va).compareTo(vb);
				}
				return va.toString().compareTo(vb.toString());
			}
		};
		Collections.sort(rows, po.isAscending() ? comparator : Collections.reverseOrder(comparator));
	}

	/**
	 * Puts the page of rows that po asks for into po, with the total size and page count.
	 */
	protected static void fillPage(PageObject po, List<?> rows) {
		int total = rows.size();
		int size = po.getPageSize() > 0 ? po.getPageSize() : PageObject.DEFAULT_PAGE_SIZE;
		int count = (int) ((total + (long) size - 1) / size);
		int index = Math.max(1, Math.min(po.getPageIndex(), count));
		int from = (index - 1) * size;
		int to = (int) Math.min(total, (long) from + size);
		po.setTotalSize(total);
		po.setPageCount(count);
		po.setPageIndex(index);
		po.setResult(from < to ? new ArrayList<Object>(rows.subList(from, to)) : new ArrayList<Object>());
	}
}
