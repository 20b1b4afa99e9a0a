// Stand-in for the maker's data model: how the changes of a member's value are kept.
package com.draleto.datamodel.schemas.types;

public enum RetentionPolicy {
	RETAIN_EVERY_CHANGE, RETAIN_LATEST, RETAIN_FIRST
}
