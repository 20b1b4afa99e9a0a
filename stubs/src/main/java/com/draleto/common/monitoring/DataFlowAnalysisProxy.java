// Stand-in for the maker's data flow analysis service: a plain stand-in that logs each record it is handed.
package com.draleto.common.monitoring;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;

public class DataFlowAnalysisProxy implements ServiceStatusDao {

	private final BaseLogger logger;

	public DataFlowAnalysisProxy(Class<?> source, Class<? extends EventRecord> recordType) {
		this.logger = BaseLoggerFactory.getLogger(source);
	}

	@Override
	public void logEventRecord(EventRecord record) {
		logger.info("Data flow record: {0}", record);
	}
}
