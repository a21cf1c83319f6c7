package com.dc.esb.container.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Log over a java.util.logging.Logger named after the given class. Debug is the FINE level.
 */
public class MyLog {

	private Logger logger;

	public MyLog(Class<?> clazz)
	{
		logger=Logger.getLogger(clazz.getName());
	}

	public boolean isDebugEnabled()
	{
		return logger.isLoggable(Level.FINE);
	}

	public void debug(String message)
	{
		logger.fine(message);
	}

	public void error(String message)
	{
		logger.severe(message);
	}
}
