/*
 * Runs a demo_user table through create, insert, update, delete and the three kinds of read on one
 * DbOperate with project ID "example", committing after each group of writes.
 */
package com.dc.esb.container.project.helper.db.example;

import com.dc.esb.container.project.helper.db.database.DbBean;
import com.dc.esb.container.project.helper.db.database.DbOperate;
import com.dc.esb.container.project.helper.db.interfaces.database.IPagination;

import java.sql.SQLException;

/**
 * Runs every job of DbOperate on the database named in env.properties.
 */
public class DbOperateExample {

	public static void main(String[] args)throws SQLException
	{
		DbOperate db=new DbOperate();
		db.setProjectID("example");
		// Must come before any statement; DbOperateTest shows a DbOperate without it throws
		// SQLException on the first statement.
		db.beginTran();
		try
		{
			db.saveBySQL(new DbBean("drop table if exists demo_user"));
			db.saveBySQL(new DbBean("create table demo_user(id int primary key, name varchar(50), age int)"));
			String[] names={"Alice","Bob","Carol","Dave"};
			// Gives ids 1 to 4 with ages 20 to 23.
			for(int i=0;i<names.length;i++)
				db.saveBySQL(new DbBean("insert into demo_user(id,name,age) values(?,?,?)").addParam("id", i+1).addParam("name", names[i]).addParam("age", 20+i));
			db.commit();

			db.updateBySQL(new DbBean("update demo_user set age=? where id=?").addParam("age", 30).addParam("id", 1));
			db.deleteBySQL(new DbBean("delete from demo_user where id=?").addParam("id", 4));
			db.commit();

			System.out.println("user 1: "+db.getBySQL(new DbBean("select id,name,age from demo_user where id=?").addParam("id", 1)));
			System.out.println("all users: "+db.findListBySql(new DbBean("select id,name,age from demo_user order by id")));
			// After the delete, ids 1 to 3 remain, so page 1 at 2 rows a page holds ids 1 and 2,
			// with a total of 3.
			IPagination page=db.findPaginationBySql(new DbBean("select id,name,age from demo_user order by id"), new DbBean("select count(*) as count from demo_user"), 1, 2);
			// getPageSize is the page count, here 2, not the rows per page.
			System.out.println("page "+page.getPageNo()+": "+page.getRows()+", total "+page.getTotal()+", pages "+page.getPageSize());
		}
		finally
		{
			// In finally so the connection is closed even when a statement throws.
			db.close();
		}
	}
}
