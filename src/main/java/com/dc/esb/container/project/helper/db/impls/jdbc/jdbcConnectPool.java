/*
 * Builds and caches one HikariDataSource per database type, named in keys under env.db, and hands
 * out connections from it. Settings come from EnvConfiguration, so a JVM system property overrides
 * the file.
 */
package com.dc.esb.container.project.helper.db.impls.jdbc;

import com.dc.esb.container.project.helper.db.impls.common.EnvConfiguration;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * One pool per database type, made on first use from env.db.&lt;dbType&gt;.url, .username and
 * .password.
 */
public class jdbcConnectPool {

	private static final jdbcConnectPool instance=new jdbcConnectPool();
	/**
	 * Only read or written inside the synchronized getDataSource, which guards this plain HashMap.
	 */
	private Map<String,HikariDataSource> pools=new HashMap<String,HikariDataSource>();

	public static jdbcConnectPool getInstence()
	{
		return instance;
	}

	public Connection getConnection(String dbType)throws SQLException
	{
		return getDataSource(dbType).getConnection();
	}

	/**
	 * Synchronized so two threads asking for the same new type at once build only one pool.
	 */
	private synchronized HikariDataSource getDataSource(String dbType)
	{
		HikariDataSource dataSource=pools.get(dbType);
		if(dataSource==null)
		{
			EnvConfiguration env=EnvConfiguration.getInstance();
			String prefix="env.db."+dbType;
			dataSource=new HikariDataSource();
			// getEnvProperties returns a String or null, so a missing key sets null here.
			dataSource.setJdbcUrl((String) env.getEnvProperties(prefix+".url"));
			dataSource.setUsername((String) env.getEnvProperties(prefix+".username"));
			dataSource.setPassword((String) env.getEnvProperties(prefix+".password"));
			// Cached pools are never rebuilt, so config changes after the first call for a type
			// are not seen.
			pools.put(dbType, dataSource);
		}
		return dataSource;
	}
}
