package com.dc.esb.container.project.helper.db.interfaces.database;

import java.util.List;
import java.util.Map;

/**
 * One page of a query: pageSize is the number of pages, pageUnit the rows a page.
 */
public interface IPagination {

	int getPageNo();

	int getPageSize();

	int getPageUnit();

	int getTotal();

	List<Map<String,Object>> getRows();
}
