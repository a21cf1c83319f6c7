package com.dc.esb.container.log;

/**
 * One shared factory that hands out a MyLog for each class.
 */
public class MyLogHelper {

	private static final MyLogHelper factory=new MyLogHelper();

	public static MyLogHelper getFactory()
	{
		return factory;
	}

	public MyLog getLog(Class<?> clazz)
	{
		return new MyLog(clazz);
	}
}
