package com.dc.esb.container.project.helper.db.impls.statement;

import com.dc.esb.container.project.helper.db.interfaces.database.IDbBean;
import com.dc.esb.container.project.helper.db.interfaces.statement.IDynamicStatement;

/**
 * The SQL is carried by the bean itself, so the query is the bean's SQL.
 */
public class DynamicStatementImpl implements IDynamicStatement{

	private static final DynamicStatementImpl instance=new DynamicStatementImpl();

	public static IDynamicStatement getInstance(String projectID,IDbBean dbbean)
	{
		return instance;
	}

	@Override
	public String getQuery(IDbBean dbbean)
	{
		return dbbean.getSql();
	}
}
