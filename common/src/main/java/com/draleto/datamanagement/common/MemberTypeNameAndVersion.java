/*
 * Value object that keys a member by name, version and group. Equality and hashing use all three
 * fields, while ordering sorts by name, then version, then group.
 */
package com.draleto.datamanagement.common;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

public class MemberTypeNameAndVersion implements Serializable, Comparable<MemberTypeNameAndVersion>{
	
	/**
	 * A null field equals only a null field, and a subclass instance is never equal because the
	 * runtime classes must match exactly.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {return true;}
		if (o != null && getClass() == o.getClass()) {
			MemberTypeNameAndVersion that = (MemberTypeNameAndVersion) o;
			if (memberGroup != null ? !memberGroup.equals(that.memberGroup) : that.memberGroup != null) {return false;}
			if (memberName != null ? !memberName.equals(that.memberName) : that.memberName != null) {return false;}
			if (memberVersion != null ? !memberVersion.equals(that.memberVersion) : that.memberVersion != null) {return false;}
			return true;
		}
		return false;
	}

	/**
	 * Combines the same three fields that equals compares, so objects that are equal always
	 * produce the same hash.
	 */
	@Override
	public int hashCode() {
		int result = memberName != null ? memberName.hashCode() : 0;
		result = 31 * result + (memberVersion != null ? memberVersion.hashCode() : 0);
		result = 31 * result + (memberGroup != null ? memberGroup.hashCode() : 0);
		return result;
	}

	public MemberTypeNameAndVersion(String memberName, String memberVersion,String memberGroup) {
			this.memberName = memberName;
			this.memberVersion = memberVersion;
			this.memberGroup = memberGroup;
	}
	private String memberName;
	private String memberVersion;
	private String memberGroup;
	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberVersion() {
		return memberVersion;
	}

	public void setMemberVersion(String memberVersion) {
		this.memberVersion = memberVersion;
	}

	public String getMemberGroup() {
		return memberGroup;
	}

	public void setMemberGroup(String memberGroup) {
		this.memberGroup = memberGroup;
	}

	/**
	 * Name and version must be non-null on both sides. When both match, the group decides, with
	 * null before any string, so ("a","1",null) sorts before ("a","1","g"). Otherwise the name
	 * decides first, so ("a","2",x) against ("b","1",y) is negative whatever the versions and
	 * groups.
	 */
	@Override
	public int compareTo(MemberTypeNameAndVersion o) {
		if (o.memberName.equals(memberName) && o.memberVersion.equals(memberVersion)){
			return Objects.compare(memberGroup, o.memberGroup, Comparator.nullsFirst(Comparator.<String>naturalOrder()));
		}

		int byName = memberName.compareTo(o.memberName);
		return byName != 0 ? byName : memberVersion.compareTo(o.memberVersion);
	}
}
