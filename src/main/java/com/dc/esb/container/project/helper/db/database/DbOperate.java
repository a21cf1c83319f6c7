/*
 * Runs dynamically generated SQL over a single JDBC connection that this object holds and that the
 * caller must manage. beginTran takes a pooled connection for the configured database type and
 * turns off auto-commit, so every later statement joins one transaction until commit or rollback,
 * and close releases the connection. Each data method asks the dynamic statement factory for SQL
 * built from an IDbBean, binds the bean's parameters by position, and executes it. Query methods
 * turn each row into a map from column name to value. The pagination method first runs a count
 * query, then wraps the main query in MySQL or Oracle paging SQL.
 */
package com.dc.esb.container.project.helper.db.database;

import com.dc.esb.container.log.MyLog;
import com.dc.esb.container.log.MyLogHelper;
import com.dc.esb.container.project.helper.db.impls.common.EnvConfiguration;
import com.dc.esb.container.project.helper.db.impls.jdbc.jdbcConnectPool;
import com.dc.esb.container.project.helper.db.impls.statement.DynamicStatementImpl;
import com.dc.esb.container.project.helper.db.interfaces.database.IDbBean;
import com.dc.esb.container.project.helper.db.interfaces.database.IDbOperate;
import com.dc.esb.container.project.helper.db.interfaces.database.IPagination;
import com.dc.esb.container.project.helper.db.interfaces.statement.IDynamicStatement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DbOperate implements IDbOperate{

	private MyLog log= MyLogHelper.getFactory().getLog(DbOperate.class);
	/**
	 * Passed to the dynamic statement factory with each bean, so SQL is built for this project; it
	 * must be set before any data method runs.
	 */
	private String projectID=null;
	/**
	 * Shared by all methods and assigned only in beginTran; every other method reports an error
	 * while it is still null.
	 */
	private Connection connection=null;
	public String getProjectID() {
		return projectID;
	}

	@Override
	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}
	/**
	 * 开启事务，将自动模式改为手动模式
	 * @throws SQLException
	 */
	@Override
	public void beginTran()throws SQLException
	{
		// The configured database type chooses which pool the connection is taken from; the same
		// key also selects the paging dialect in findPaginationBySql.
		String dbType=(String) EnvConfiguration.getInstance().getEnvProperties("env.db.dbType");
		// An existing connection is reused, so calling beginTran again adds no second connection
		// and only resets auto-commit to off.
		if(connection==null)
			connection=getConnection(dbType);
		connection.setAutoCommit(false);
		if(log.isDebugEnabled())
			log.debug("SQL事务已经开启!");
	}
	/**
	 * 提交数据库
	 * @throws SQLException
	 */
	@Override
	public void commit()throws SQLException
	{
		if(connection!=null)
		{
			connection.commit();
			if(log.isDebugEnabled())
				log.debug("SQL事务已经提交!");
		}
		else
			throw new SQLException("数据库链接为空，请检查代码中是否包含beginTran()方法");
	}
	/**
	 * 回滚事务
	 * @throws SQLException
	 */
	@Override
	public void rollback()throws SQLException
	{
		if(connection!=null)
		{
			connection.rollback();
			if(log.isDebugEnabled())
				log.debug("SQL事务回滚成功!");
		}
		else
			throw new SQLException("数据库链接为空，请检查代码中是否包含beginTran()方法");
	}
	/**
	 * 关闭连接
	 * @throws SQLException
	 */
	@Override
	public void close()throws SQLException
	{
		if(connection!=null)
		{
			connection.close();
			if(log.isDebugEnabled())
				log.debug("SQL链接已经关闭!");
		}
		else
			throw new SQLException("数据库链接为空，请检查代码中是否包含beginTran()方法");
	}
	/**
	 * 根据解析IDBBean得到SQL，然后执行插入或更新SQL操作
	 * @param dbbean
	 * @throws SQLException
	 */
	@Override
	public boolean saveBySQL(IDbBean dbbean)throws SQLException
	{
		// Save, update and delete follow the same steps and differ only in the bean they receive:
		// build the SQL, check the connection, bind, executeUpdate.
		IDynamicStatement statment=DynamicStatementImpl.getInstance(projectID, dbbean);
		Map<String,Object> params=dbbean.getParams();
		String sql=statment.getQuery(dbbean);
		PreparedStatement ps=null;
		try
		{
			if(log.isDebugEnabled())
				log.debug("当前将要执行的sql语句为："+sql);
			// Nothing is prepared until the connection is known to be open; a null connection
			// means beginTran was never called.
			if(connection==null||connection.isClosed())
			{
				if(connection==null)
					throw new SQLException("数据库链接为空，请检查代码中是否包含beginTran()方法");
				if(connection.isClosed())
					throw new SQLException("数据库链接已关闭！");
			}
				
			ps=connection.prepareStatement(sql);
			if(params!=null&&params.size()>0)
			{
				int index=1;
				// Placeholders are filled from 1 upward in the map's iteration order, so that
				// order must match the order of the ? marks in the generated SQL. For example,
				// with entries a=5 then b="x", 5 goes to index 1 and "x" to index 2.
				for(Map.Entry<String, Object> entry:params.entrySet())
				{
					ps.setObject(index, entry.getValue());
					index++;
				}
			}
			if(log.isDebugEnabled())
				log.debug("执行sql......."+sql);
			// The affected row count is discarded, so the method returns true even when no row
			// matched.
			ps.executeUpdate();
		}
		finally
		{
			// Closing in finally releases the statement even when binding or execution throws,
			// while the shared connection stays open for the rest of the transaction.
			if(ps!=null)
				ps.close();
		}
		return true;
	}
	/**
	 * 根据解析IDBBean得到SQL，然后执行更新SQL操作
	 * @param dbbean
	 * @throws SQLException
	 */
	@Override
	public boolean updateBySQL(IDbBean dbbean)throws SQLException
	{
		IDynamicStatement statment=DynamicStatementImpl.getInstance(projectID, dbbean);
		Map<String,Object> params=dbbean.getParams();
		String sql=statment.getQuery(dbbean);
		PreparedStatement ps=null;
		try
		{
			if(log.isDebugEnabled())
				log.debug("当前将要执行的sql语句为："+sql);
			if(connection==null||connection.isClosed())
			{
				if(connection==null)
					throw new SQLException("数据库链接为空，请检查代码中是否包含beginTran()方法");
				if(connection.isClosed())
					throw new SQLException("数据库链接已关闭！");
			}
				
			ps=connection.prepareStatement(sql);
			if(params!=null&&params.size()>0)
			{
				int index=1;
				for(Map.Entry<String, Object> entry:params.entrySet())
				{
					ps.setObject(index, entry.getValue());
					index++;
				}
			}
			if(log.isDebugEnabled())
				log.debug("执行sql......."+sql);
			ps.executeUpdate();
		}
		finally
		{
			if(ps!=null)
				ps.close();
		}
		return true;
	}
	/**
	 * 根据解析IDBBean得到SQL，然后执行删除SQL操作
	 * @param dbbean
	 * @throws SQLException
	 */
	@Override
	public boolean deleteBySQL(IDbBean dbbean)throws SQLException
	{
		IDynamicStatement statment=DynamicStatementImpl.getInstance(projectID, dbbean);
		Map<String,Object> params=dbbean.getParams();
		String sql=statment.getQuery(dbbean);
		PreparedStatement ps=null;
		try
		{
			if(log.isDebugEnabled())
				log.debug("当前将要执行的sql语句为："+sql);
			if(connection==null||connection.isClosed())
			{
				if(connection==null)
					throw new SQLException("数据库链接为空，请检查代码中是否包含beginTran()方法");
				if(connection.isClosed())
					throw new SQLException("数据库链接已关闭！");
			}
				
			ps=connection.prepareStatement(sql);
			if(params!=null&&params.size()>0)
			{
				int index=1;
				for(Map.Entry<String, Object> entry:params.entrySet())
				{
					ps.setObject(index, entry.getValue());
					index++;
				}
			}
			if(log.isDebugEnabled())
				log.debug("执行sql......."+sql);
			ps.executeUpdate();
		}
		finally
		{
			if(ps!=null)
				ps.close();
		}
		return true;
	}
	/**
	 * 根据解析IDBBean得到SQL，然后执行指定SQL操作，同时获取唯一记录，如果不存在，则返回空的Map
	 * @param dbbean
	 * @throws SQLException
	 */
	@Override
	public Object getBySQL(IDbBean dbbean)throws SQLException
	{
		IDynamicStatement statment=DynamicStatementImpl.getInstance(projectID, dbbean);
		Map<String,Object> params=dbbean.getParams();
		String sql=statment.getQuery(dbbean);
		PreparedStatement ps=null;
		ResultSet resultSet=null;
		// Created before the query runs, so when no row is found the caller gets this empty map,
		// not null.
		Map<String,Object> map=new HashMap<String,Object>();
		try
		{
			if(log.isDebugEnabled())
				log.debug("当前将要执行的sql语句为："+sql);
			if(connection!=null&&!connection.isClosed())
				ps=connection.prepareStatement(sql);
			else
			{
				if(connection==null)
					throw new SQLException("数据库链接为空，请检查代码中是否包含beginTran()方法");
				if(connection.isClosed())
					throw new SQLException("数据库链接已关闭！");
			}
				
			if(params!=null&&params.size()>0)
			{
				int index=1;
				for(Map.Entry<String, Object> entry:params.entrySet())
				{
					ps.setObject(index, entry.getValue());
					index++;
				}
			}
			if(log.isDebugEnabled())
				log.debug("执行sql......."+sql);
			resultSet=ps.executeQuery();
			// Only the first row is read, and any further rows are ignored.
			if(resultSet.next())
			{
				ResultSetMetaData metaData = resultSet.getMetaData();
				int columnCount = metaData.getColumnCount();
				for(int i=1;i<=columnCount;i++)
				{
					// Keys come from getColumnName, so two result columns with the same name end
					// up as a single entry, and the later column's value is kept.
					map.put(metaData.getColumnName(i), resultSet.getObject(i));
				}
				return map;
			}
		}
		finally
		{
			if(resultSet!=null)
				resultSet.close();
			if(ps!=null)
				ps.close();
		}
		return map;
	}
	/**
	 * 根据解析IDBBean得到SQL，然后执行指定SQL操作，同时获取列表记录，如果不存在，则返回空的List
	 * @param dbbean
	 * @throws SQLException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List findListBySql(IDbBean dbbean)throws SQLException
	{
		IDynamicStatement statment=DynamicStatementImpl.getInstance(projectID, dbbean);
		Map<String,Object> params=dbbean.getParams();
		String sql=statment.getQuery(dbbean);
		// Starts empty and is returned as is when the query matches no rows.
		List<Map<String,Object>> list=new LinkedList<Map<String,Object>>();
		PreparedStatement ps=null;
		ResultSet resultSet=null;
		try
		{
			if(log.isDebugEnabled())
				log.debug("当前将要执行的sql语句为："+sql);
			if(connection!=null&&!connection.isClosed())
				ps=connection.prepareStatement(sql);
			else
			{
				if(connection==null)
					throw new SQLException("数据库链接为空，请检查代码中是否包含beginTran()方法");
				if(connection.isClosed())
					throw new SQLException("数据库链接已关闭！");
			}
				
			if(params!=null&&params.size()>0)
			{
				int index=1;
				for(Map.Entry<String, Object> entry:params.entrySet())
				{
					ps.setObject(index, entry.getValue());
					index++;
				}
			}
			if(log.isDebugEnabled())
				log.debug("执行sql......."+sql);
			resultSet=ps.executeQuery();
			// Metadata is read once before the loop because every row has the same columns.
			ResultSetMetaData metaData = resultSet.getMetaData();
			int columnCount = metaData.getColumnCount();
			while(resultSet.next())
			{
				Map<String,Object> map=new HashMap<String, Object>();
				for(int i=1;i<=columnCount;i++)
				{
					map.put(metaData.getColumnName(i), resultSet.getObject(i));
					
				}
				list.add(map);
			}
		}
		finally
		{
			if(resultSet!=null)
				resultSet.close();
			if(ps!=null)
				ps.close();
		}
		return list;
	}
	/**
	 * 分页查询，需要传递记录总数sql到IDbBean对象中，统一命名为count
	 */
	@Override
	public IPagination findPaginationBySql(IDbBean queryBean,IDbBean countBean,int curpage,int maxresult)throws SQLException
	{
		IDynamicStatement statment=DynamicStatementImpl.getInstance(projectID, queryBean);
		// Page numbers start at 1; zero or a negative value is treated as the first page.
		if(curpage<=0)
			curpage=1;
		// The count query runs first, on the same connection and inside the same transaction. It
		// must return a row with a numeric column keyed exactly "count".
		@SuppressWarnings("unchecked")
		Map<String,Object> countMap=(Map<String,Object>)getBySQL(countBean);
		int total=((Number) countMap.get("count")).intValue();
		// Rounds the page count up: total 25 with maxresult 10 gives 25%10=5>0, so 3 pages; total
		// 20 gives 2. A maxresult of 0 throws ArithmeticException here.
		int pageSize=total%maxresult>0?(total/maxresult+1):total/maxresult;
		Map<String,Object> params=queryBean.getParams();
		String sql=statment.getQuery(queryBean);
		String dbType=(String) EnvConfiguration.getInstance().getEnvProperties("env.db.dbType");
		// The database type is compared ignoring case; any type other than mysql or oracle is
		// logged and raised as an SQLException before a statement is prepared.
		if(dbType.equalsIgnoreCase("mysql"))
			sql=buildMysqlPaginationSql(sql, curpage, maxresult);
		else if(dbType.equalsIgnoreCase("oracle"))
			sql=buildOraclePaginationSql(sql, curpage, maxresult);
		else
		{
			log.error("不支持的数据库类型"+dbType+"，分页查询失败");
			throw new SQLException("不支持的数据库类型"+dbType);
		}
		PreparedStatement ps=null;
		ResultSet resultSet=null;
		List<Map<String,Object>> list=new LinkedList<Map<String,Object>>();
		try
		{
			
			// The paging SQL only adds literal numbers, so the bean's parameters bind to the same
			// positions as in the unwrapped query.
			if(connection!=null&&!connection.isClosed())
			{
				ps=connection.prepareStatement(sql);
			}
			else
			{
				if(connection==null)
					throw new SQLException("数据库链接为空，请检查代码中是否包含beginTran()方法");
				if(connection.isClosed())
					throw new SQLException("数据库链接已关闭！");
			}
				
			if(params!=null&&params.size()>0)
			{
				int index=1;
				for(Map.Entry<String, Object> entry:params.entrySet())
				{
					ps.setObject(index, entry.getValue());
					index++;
				}
			}
			resultSet=ps.executeQuery();
			ResultSetMetaData metaData = resultSet.getMetaData();
			int columnCount = metaData.getColumnCount();
			while(resultSet.next())
			{
				Map<String,Object> map=new HashMap<String, Object>();
				for(int i=1;i<=columnCount;i++)
					map.put(metaData.getColumnName(i), resultSet.getObject(i));
				list.add(map);
			}
		}
		finally
		{
			if(resultSet!=null)
				resultSet.close();
			if(ps!=null)
				ps.close();
		}
		// pageNo keeps the adjusted page number, pageSize holds the page count and pageUnit the
		// rows per page, even when the requested page lies past the last one and rows comes back
		// empty.
		Pagination p	= new Pagination();
		p.setPageNo(curpage);
		p.setPageSize(pageSize);
		p.setPageUnit(maxresult);
		p.setTotal(total);
		p.setRows(list);
		return p;
	}
	// 行号范围 ((curpage-1)*maxresult, curpage*maxresult]
	private String buildOraclePaginationSql(String sql,int curpage,int maxresult)
	{
		// The inner query numbers rows with rownum, and the outer query keeps those above the
		// lower bound. For curpage 2 and maxresult 10 the condition becomes rownum <= '20' and rn
		// > '10', which returns rows 11 to 20.
		StringBuffer buffer=new StringBuffer("select * from (select a.* ,rownum rn from (");
		buffer.append(sql);
		buffer.append(") a where rownum <='"+curpage*maxresult+"' ) where rn> '"+(curpage-1)*maxresult+"'");
		return buffer.toString();
	}
	// limit 偏移量,每页条数
	private String buildMysqlPaginationSql(String sql,int curpage,int maxresult)
	{
		StringBuffer buffer=new StringBuffer();
		buffer.append(sql);
		// For curpage 2 and maxresult 10 this appends " limit 10,10", which skips 10 rows and
		// returns the next 10.
		buffer.append(" limit "+(curpage-1)*maxresult+","+maxresult);
		return buffer.toString();
	}
	
	private Connection getConnection(String dbtype)throws SQLException{
		// The pool is looked up on every call, but beginTran calls this only when no connection is
		// held yet.
		return jdbcConnectPool.getInstence().getConnection(dbtype);
	}
}
