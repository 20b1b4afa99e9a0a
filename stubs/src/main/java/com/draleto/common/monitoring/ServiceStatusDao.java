// Stand-in for the maker's monitoring store (plain stand-in: records are only logged).
package com.draleto.common.monitoring;

public interface ServiceStatusDao {

	void logEventRecord(EventRecord record);
}
