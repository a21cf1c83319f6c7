package com.dc.esb.container.project.helper.db.interfaces.database;

import java.util.Map;

/**
 * Carries the SQL text, with ? placeholders, and the values bound to them in iteration order.
 */
public interface IDbBean {

	String getSql();

	Map<String,Object> getParams();
}
