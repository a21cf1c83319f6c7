/*
 * Plain holder for one page of a query result: the fields are filled through the setters and read
 * back through the IPagination getters, with no checks or derived values of its own.
 */
package com.dc.esb.container.project.helper.db.database;

import com.dc.esb.container.project.helper.db.interfaces.database.IPagination;

import java.util.List;
import java.util.Map;

public class Pagination implements IPagination{

	private int pageNo;
	/**
	 * A count of pages, not of rows per page: with a total of 3 and 2 rows a page, DbOperateTest
	 * expects 2 here.
	 */
	private int pageSize;
	/**
	 * Rows on each page; a page's own rows list may hold fewer, as the last page does.
	 */
	private int pageUnit;
	private int total;
	private List<Map<String,Object>> rows;

	@Override
	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public int getPageUnit() {
		return pageUnit;
	}

	public void setPageUnit(int pageUnit) {
		this.pageUnit = pageUnit;
	}

	@Override
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	@Override
	public List<Map<String,Object>> getRows() {
		return rows;
	}

	public void setRows(List<Map<String,Object>> rows) {
		this.rows = rows;
	}
}
