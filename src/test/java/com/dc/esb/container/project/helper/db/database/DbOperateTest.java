/*
 * Each test gets a DbOperate with an open transaction and a committed t_user table holding ids 1
 * to 3. Tests that change the database type do so through the env.db.dbType system property, which
 * tearDown clears. Reads go through getBySQL, which returns one row as a map, and findListBySql
 * and findPaginationBySql, checked against the seeded rows.
 */
package com.dc.esb.container.project.helper.db.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dc.esb.container.project.helper.db.interfaces.database.IPagination;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs DbOperate as a caller does, on H2 in memory: its MySQL mode, and its Oracle mode in place of
 * an Oracle server.
 */
public class DbOperateTest {

	private DbOperate db;

	@Before
	public void setUp()throws SQLException
	{
		db=open();
		seed(db);
	}

	@After
	public void tearDown()throws SQLException
	{
		// Cleared before close so a type set by one test cannot leak into later tests, since
		// EnvConfiguration reads system properties first, and so it is cleared even if close
		// throws.
		System.clearProperty("env.db.dbType");
		db.close();
	}

	private static DbOperate open()throws SQLException
	{
		DbOperate db=new DbOperate();
		db.setProjectID("test");
		db.beginTran();
		return db;
	}

	private static void seed(DbOperate db)throws SQLException
	{
		// Dropping first lets seeding work whether or not an earlier test left the table.
		db.saveBySQL(new DbBean("drop table if exists t_user"));
		db.saveBySQL(new DbBean("create table t_user(id int primary key, name varchar(50), age int)"));
		// Rows are ids 1 to 3, names u1 to u3, ages 21 to 23.
		for(int id=1;id<=3;id++)
			db.saveBySQL(new DbBean("insert into t_user(id,name,age) values(?,?,?)").addParam("id", id).addParam("name", "u"+id).addParam("age", 20+id));
		// Committed so a second DbOperate from open() sees the rows.
		db.commit();
	}

	private static Map<?,?> user(DbOperate db,int id)throws SQLException
	{
		// getBySQL returns Object; the tests use it as a map, which is empty when no row matches.
		return (Map<?,?>) db.getBySQL(new DbBean("select id,name,age from t_user where id=?").addParam("id", id));
	}

	@Test
	public void commitKeepsRowsAndRollbackDropsThem()throws SQLException
	{
		db.saveBySQL(new DbBean("insert into t_user(id,name,age) values(?,?,?)").addParam("id", 4).addParam("name", "u4").addParam("age", 30));
		db.commit();
		db.saveBySQL(new DbBean("insert into t_user(id,name,age) values(?,?,?)").addParam("id", 5).addParam("name", "u5").addParam("age", 30));
		db.rollback();
		// A separate connection shows what was really committed: u4 is there, and u5, rolled back,
		// reads as an empty map.
		DbOperate other=open();
		try
		{
			assertEquals("u4", user(other, 4).get("name"));
			assertTrue(user(other, 5).isEmpty());
		}
		finally
		{
			other.close();
		}
	}

	@Test
	public void statementWithoutOpenConnectionThrows()throws SQLException
	{
		DbBean bean=new DbBean("select id from t_user");
		try
		{
			// A fresh DbOperate that never began a transaction has no connection.
			new DbOperate().findListBySql(bean);
			fail();
		}
		catch(SQLException e)
		{
			assertTrue(e.getMessage().startsWith("数据库链接为空"));
		}
		DbOperate closed=open();
		// Once closed, a statement throws with a different message than for a missing connection.
		closed.close();
		try
		{
			closed.saveBySQL(bean);
			fail();
		}
		catch(SQLException e)
		{
			assertEquals("数据库链接已关闭！", e.getMessage());
		}
	}

	@Test
	public void updateAndDeleteChangeLaterQueries()throws SQLException
	{
		db.updateBySQL(new DbBean("update t_user set age=? where id=?").addParam("age", 40).addParam("id", 2));
		db.deleteBySQL(new DbBean("delete from t_user where id=?").addParam("id", 3));
		// The age comes back as an Integer equal to 40.
		assertEquals(40, user(db, 2).get("age"));
		assertTrue(user(db, 3).isEmpty());
		// After the update and delete only ids 1 and 2 remain, and age > 0 matches both.
		List<?> rows=db.findListBySql(new DbBean("select id,name from t_user where age>? order by id").addParam("age", 0));
		assertEquals(2, rows.size());
		assertEquals("u1", ((Map<?,?>) rows.get(0)).get("name"));
		assertEquals(2, ((Map<?,?>) rows.get(1)).get("id"));
	}

	@Test
	public void mysqlPagination()throws SQLException
	{
		// Page 2 at 2 rows a page over 3 rows holds only id 3.
		IPagination page=db.findPaginationBySql(new DbBean("select id from t_user order by id"), new DbBean("select count(*) as count from t_user"), 2, 2);
		assertPage(page, 2, "id", 3);
		// Both beans carry their own parameters; curpage 0 comes back as page 1 with ids 1 and 2.
		page=db.findPaginationBySql(new DbBean("select id from t_user where age>? order by id").addParam("age", 0), new DbBean("select count(*) as count from t_user where age>?").addParam("age", 0), 0, 2);
		assertPage(page, 1, "id", 1, 2);
	}

	@Test
	public void oraclePagination()throws SQLException
	{
		// Set before open() so the new DbOperate works in Oracle mode.
		System.setProperty("env.db.dbType", "oracle");
		DbOperate oracle=open();
		try
		{
			seed(oracle);
			// The count column is quoted so its label stays lower case "count"; the id column
			// comes back as "ID".
			IPagination page=oracle.findPaginationBySql(new DbBean("select id from t_user order by id"), new DbBean("select count(*) as \"count\" from t_user"), 2, 2);
			assertPage(page, 2, "ID", 3);
		}
		finally
		{
			oracle.close();
		}
	}

	@Test(expected=SQLException.class)
	public void otherDatabaseTypeCannotPage()throws SQLException
	{
		// Any type other than mysql or oracle is expected to make paging throw SQLException.
		System.setProperty("env.db.dbType", "sqlserver");
		db.findPaginationBySql(new DbBean("select id from t_user"), new DbBean("select count(*) as count from t_user"), 1, 2);
	}

	/**
	 * Every call expects a total of 3, 2 pages and 2 rows a page, with only the page number and
	 * ids changing.
	 */
	private static void assertPage(IPagination page,int pageNo,String idColumn,int... ids)
	{
		assertEquals(pageNo, page.getPageNo());
		assertEquals(3, page.getTotal());
		assertEquals(2, page.getPageSize());
		assertEquals(2, page.getPageUnit());
		assertEquals(ids.length, page.getRows().size());
		for(int i=0;i<ids.length;i++)
			assertEquals(ids[i], ((Number) page.getRows().get(i).get(idColumn)).intValue());
	}
}
