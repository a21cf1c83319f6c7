/*
 * Turns a bean into the SQL text to run; DynamicStatementImpl returns the bean's own SQL.
 */
package com.dc.esb.container.project.helper.db.interfaces.statement;

import com.dc.esb.container.project.helper.db.interfaces.database.IDbBean;

public interface IDynamicStatement {

	String getQuery(IDbBean dbbean);
}
