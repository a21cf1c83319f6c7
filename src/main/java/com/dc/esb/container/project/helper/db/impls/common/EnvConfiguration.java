package com.dc.esb.container.project.helper.db.impls.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings from env.properties on the classpath, loaded once. A JVM system property of the same
 * name wins over the file.
 */
public class EnvConfiguration {

	private static final EnvConfiguration instance=new EnvConfiguration();
	private Properties properties=new Properties();

	private EnvConfiguration()
	{
		try(InputStream in=EnvConfiguration.class.getClassLoader().getResourceAsStream("env.properties"))
		{
			if(in!=null)
				properties.load(in);
		}
		catch(IOException e)
		{
			throw new IllegalStateException("env.properties读取失败", e);
		}
	}

	public static EnvConfiguration getInstance()
	{
		return instance;
	}

	public Object getEnvProperties(String key)
	{
		String value=System.getProperty(key);
		return value!=null?value:properties.getProperty(key);
	}
}
