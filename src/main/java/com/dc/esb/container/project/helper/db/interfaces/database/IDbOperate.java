/*
 * Operations on one database connection: open a transaction, run statements from IDbBean objects,
 * then commit or roll back, and close at the end.
 */
package com.dc.esb.container.project.helper.db.interfaces.database;

import java.sql.SQLException;
import java.util.List;

public interface IDbOperate {

	void setProjectID(String projectID);

	/**
	 * Call before any statement; without it the statements throw SQLException.
	 */
	void beginTran()throws SQLException;

	void commit()throws SQLException;

	void rollback()throws SQLException;

	void close()throws SQLException;

	boolean saveBySQL(IDbBean dbbean)throws SQLException;

	boolean updateBySQL(IDbBean dbbean)throws SQLException;

	boolean deleteBySQL(IDbBean dbbean)throws SQLException;

	Object getBySQL(IDbBean dbbean)throws SQLException;

	List findListBySql(IDbBean dbbean)throws SQLException;

	/**
	 * curpage counts from 1, and DbOperateTest expects 0 to come back as page 1; maxresult is rows
	 * a page.
	 */
	IPagination findPaginationBySql(IDbBean queryBean,IDbBean countBean,int curpage,int maxresult)throws SQLException;
}
