// Stand-in for the maker's data flow record (plain stand-in: records are only logged).
package com.draleto.common.monitoring;

public class DataFlowRecord extends EventRecord {

	private final String contextId;
	private final String originComponent;

	public DataFlowRecord(String serviceId, String contextId, String originComponent, Status status, String message,
			Throwable error) {
		super(serviceId, status, error == null ? message : message + " (" + error + ")");
		this.contextId = contextId;
		this.originComponent = originComponent;
	}

	@Override
	public String toString() {
		return super.toString() + " [context " + contextId + ", origin " + originComponent + "]";
	}
}
