// Stand-in for the maker's BaseLoggerFactory.
package com.draleto.base.log;

public class BaseLoggerFactory {

	public static BaseLogger getLogger(Class<?> clazz) {
		return new BaseLogger(clazz.getName());
	}
}
