// Stand-in for the maker's monitoring event record (plain stand-in: records are only logged).
package com.draleto.common.monitoring;

public class EventRecord {

	private final String serviceId;
	private final Status status;
	private final String message;

	public EventRecord(String serviceId, Status status, String message) {
		this.serviceId = serviceId;
		this.status = status;
		this.message = message;
	}

	@Override
	public String toString() {
		return serviceId + " " + status + ": " + message;
	}
}
