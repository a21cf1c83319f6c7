package com.dc.esb.container.project.helper.db.database;

import com.dc.esb.container.project.helper.db.interfaces.database.IDbBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SQL with its parameters. The values are kept in the order added, which is the order they are
 * bound to the ? placeholders.
 */
public class DbBean implements IDbBean{

	private String sql;
	private Map<String,Object> params=new LinkedHashMap<String,Object>();

	public DbBean(String sql)
	{
		this.sql=sql;
	}

	public DbBean addParam(String name,Object value)
	{
		params.put(name, value);
		return this;
	}

	@Override
	public String getSql() {
		return sql;
	}

	@Override
	public Map<String,Object> getParams() {
		return params;
	}
}
