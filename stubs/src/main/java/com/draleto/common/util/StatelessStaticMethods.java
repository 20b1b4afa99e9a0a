// Stand-in for the maker's StatelessStaticMethods helper.
package com.draleto.common.util;

import com.draleto.base.log.BaseLogger;

public class StatelessStaticMethods {

	public static void closeIfNotNullAndLogErrorIfHadOne(AutoCloseable closeable, BaseLogger logger) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Exception e) {
			logger.error("Failed to close {0}", e, closeable);
		}
	}
}
