// Stand-in for the maker's PageObject: one page of a query, with its position, size, sort order
// and the rows the service put in it.
package com.veldanex.server.common;

import java.util.ArrayList;
import java.util.List;

public class PageObject {

	public static final int DEFAULT_PAGE_SIZE = 10;

	/** 1-based. */
	private int pageIndex = 1;
	private int pageSize = DEFAULT_PAGE_SIZE;
	private List<?> result = new ArrayList<Object>();
	private int totalSize;
	private int pageCount;
	/** Property to sort on, or null for the service's default order. */
	private String sortField;
	private boolean ascending = true;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	/** Sizes below 1 fall back to the default size. */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize > 0 ? pageSize : DEFAULT_PAGE_SIZE;
	}

	public List<?> getResult() {
		return result;
	}

	public void setResult(List<?> result) {
		this.result = result == null ? new ArrayList<Object>() : result;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public String getSortField() {
		return sortField;
	}

	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

	public boolean isAscending() {
		return ascending;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}
}
