// Stand-in for the maker's service registry: hands out the process's one instance of a service class
// (created with its no-argument constructor the first time it is asked for).
package com.draleto.base.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceUtils {

	private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

	public static synchronized <T> T getService(Class<T> serviceClass) {
		Object service = services.get(serviceClass);
		if (service == null) {
			try {
				service = serviceClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create service " + serviceClass.getName(), e);
			}
			services.put(serviceClass, service);
		}
		return serviceClass.cast(service);
	}
}
