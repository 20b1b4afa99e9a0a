// Stand-in for the maker's data model: an entity schema, answered from its own declarations and its chain of base schemas.
package com.draleto.datamodel.schemas;

import com.draleto.datamodel.schemas.types.MemberDataType;
import com.draleto.datamodel.schemas.types.MemberType;
import com.draleto.datamodel.schemas.types.PropertyValueType;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class EntitySchema implements Serializable {

	private String name;
	private short id;
	private String version;
	private String group;
	private String displayName;
	private String description;
	private String lastModifiedBy;
	private Long lastModified;
	private Set<String> assignableTo;
	private String refDataName;
	private EntitySchema baseSchema;
	private Map<String, DynamicProperty> declaredDynamicProperties = new HashMap<String, DynamicProperty>();
	private Map<String, Member> declaredMembers = new HashMap<String, Member>();
	private Map<String, Key> declaredKeys = new HashMap<String, Key>();
	private Map<String, ComputedMember> declaredComputedMembers = new HashMap<String, ComputedMember>();
	private Map<String, EnrichedMember> declaredEnrichedMembers = new HashMap<String, EnrichedMember>();

	private EntitySchema() {
	}

	public String getName() { return name; }
	public short getId() { return id; }
	public String getVersion() { return version; }
	public String getGroup() { return group; }
	public String getDisplayName() { return displayName; }
	public String getDescription() { return description; }
	public EntitySchema getBaseSchema() { return baseSchema; }
	public Map<String, DynamicProperty> getDeclaredDynamicProperties() { return declaredDynamicProperties; }
	public Map<String, Member> getDeclaredMembers() { return declaredMembers; }
	public Map<String, Key> getDeclaredKeys() { return declaredKeys; }
	public Map<String, ComputedMember> getDeclaredComputedMembers() { return declaredComputedMembers; }
	public Map<String, EnrichedMember> getDeclaredEnrichedMembers() { return declaredEnrichedMembers; }

	/** The names of the schemas that this one is assignable to; empty when the schema names none. */
	public Set<String> getAssignableTo() {
		return assignableTo == null ? Collections.<String>emptySet() : assignableTo;
	}

	/** Members of every kind declared in this schema. */
	private List<Member> getAllDeclaredMembers() {
		List<Member> members = new ArrayList<Member>(declaredMembers.values());
		members.addAll(declaredKeys.values());
		members.addAll(declaredComputedMembers.values());
		members.addAll(declaredEnrichedMembers.values());
		return members;
	}

	/** Members of every kind, inherited ones first; keyed by name, a name declared twice appears twice. */
	public Map<String, Member> getAllMembers() {
		final List<Member> members = new ArrayList<Member>();
		for (EntitySchema schema = this; schema != null; schema = schema.baseSchema) {
			members.addAll(0, schema.getAllDeclaredMembers());
		}
		return new AbstractMap<String, Member>() {
			@Override
			public Set<Entry<String, Member>> entrySet() {
				Set<Entry<String, Member>> entries = new LinkedHashSet<Entry<String, Member>>();
				for (Member member : members) {
					entries.add(new SimpleImmutableEntry<String, Member>(member.getName(), member));
				}
				return entries;
			}
		};
	}

	public Map<String, Key> getKeys() {
		Map<String, Key> keys = baseSchema == null ? new LinkedHashMap<String, Key>() : baseSchema.getKeys();
		keys.putAll(declaredKeys);
		return keys;
	}

	public Map<String, ComputedMember> getComputedMembers() {
		Map<String, ComputedMember> computed = baseSchema == null ? new LinkedHashMap<String, ComputedMember>()
				: baseSchema.getComputedMembers();
		computed.putAll(declaredComputedMembers);
		return computed;
	}

	public Set<Member> getDeclaredReferences() {
		Set<Member> references = new LinkedHashSet<Member>();
		for (Member member : getAllDeclaredMembers()) {
			if (member.getReferencedMember() != null) {
				references.add(member);
			}
		}
		return references;
	}

	public Set<Member> getAllReferences() {
		Set<Member> references = baseSchema == null ? new LinkedHashSet<Member>() : baseSchema.getAllReferences();
		references.addAll(getDeclaredReferences());
		return references;
	}

	public Member getMemberByName(String memberName) {
		return getAllMembers().get(memberName);
	}

	public List<String> getNamesOfAllDeclaredMembers() {
		List<String> names = new ArrayList<String>();
		for (Member member : getAllDeclaredMembers()) {
			names.add(member.getName());
		}
		return names;
	}

	/** This schema and the schemas above it, nearest first. */
	public List<EntitySchema> getAllParents() {
		List<EntitySchema> parents = new ArrayList<EntitySchema>();
		for (EntitySchema schema = this; schema != null; schema = schema.baseSchema) {
			parents.add(schema);
		}
		return parents;
	}

	/** True when this schema or one above it has the name. */
	public boolean isDerivedFrom(String schemaName) {
		for (EntitySchema schema : getAllParents()) {
			if (schema.name.equals(schemaName)) {
				return true;
			}
		}
		return false;
	}

	/** True when this schema or one above it has the name and version. */
	public boolean isDerivedFrom(String schemaName, String schemaVersion) {
		for (EntitySchema schema : getAllParents()) {
			if (schema.name.equals(schemaName) && schema.version.equals(schemaVersion)) {
				return true;
			}
		}
		return false;
	}

	/** True when one of the schemas derives from the other. */
	public static boolean sameHierarchy(EntitySchema first, EntitySchema second) {
		return first.isDerivedFrom(second.name, second.version) || second.isDerivedFrom(first.name, first.version);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof EntitySchema)) {
			return false;
		}
		EntitySchema that = (EntitySchema) o;
		return Objects.equals(name, that.name) && Objects.equals(version, that.version);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, version);
	}

	@Override
	public String toString() {
		return name + ":" + version;
	}

	public static class Builder {

		private final EntitySchema schema = new EntitySchema();

		public Builder(String name, short id, String version, String group) {
			schema.name = name;
			schema.id = id;
			schema.version = version;
			schema.group = group;
			schema.displayName = name;
		}

		public Builder setDisplayName(String displayName) { schema.displayName = displayName; return this; }
		public Builder setDescription(String description) { schema.description = description; return this; }
		public Builder setLastModifiedBy(String lastModifiedBy) { schema.lastModifiedBy = lastModifiedBy; return this; }
		public Builder setLastModified(Long lastModified) { schema.lastModified = lastModified; return this; }
		public Builder setAssignableTo(Set<String> assignableTo) { schema.assignableTo = assignableTo; return this; }
		public Builder setRefDataName(String refDataName) { schema.refDataName = refDataName; return this; }
		public Builder setBaseSchema(EntitySchema baseSchema) { schema.baseSchema = baseSchema; return this; }
		public Builder setDeclaredDynamicProperties(Map<String, DynamicProperty> properties) { schema.declaredDynamicProperties = properties; return this; }
		public Builder setDeclaredMembers(Map<String, Member> members) { schema.declaredMembers = members; return this; }
		public Builder setDeclaredKeys(Map<String, Key> keys) { schema.declaredKeys = keys; return this; }
		public Builder setDeclaredComputedMembers(Map<String, ComputedMember> members) { schema.declaredComputedMembers = members; return this; }
		public Builder setDeclaredEnrichedMembers(Map<String, EnrichedMember> members) { schema.declaredEnrichedMembers = members; return this; }

		public EntitySchema build() {
			return schema;
		}
	}

	public static class Member implements Serializable {

		private final MemberType type;
		private final ReferencedMember referencedMember;

		public Member(MemberType type, ReferencedMember referencedMember) {
			this.type = type;
			this.referencedMember = referencedMember;
		}

		public String getName() { return type.getName(); }
		public MemberType getType() { return type; }
		public MemberDataType getDataType() { return type.getDataType(); }
		public String getEnumTypeName() { return type.getEnumTypeName(); }
		public boolean isCanHaveMultipleValues() { return type.isCanHaveMultipleValues(); }
		public ReferencedMember getReferencedMember() { return referencedMember; }

		public static class ReferencedMember implements Serializable {

			private final String entityName;
			private final String entityVersion;
			private final String memberName;

			public ReferencedMember(String entityName, String entityVersion, String memberName) {
				this.entityName = entityName;
				this.entityVersion = entityVersion;
				this.memberName = memberName;
			}

			public String getEntityName() { return entityName; }
			public String getEntityVersion() { return entityVersion; }
			public String getMemberName() { return memberName; }
		}
	}

	public static class Key extends Member {

		public Key(MemberType type, ReferencedMember referencedMember) {
			super(type, referencedMember);
		}
	}

	public static class ComputedMember extends Member {

		private final String ruleID;
		private final int ruleOrder;
		private final boolean overWriteExisting;

		public ComputedMember(MemberType type, String ruleID, int ruleOrder, boolean overWriteExisting,
				ReferencedMember referencedMember) {
			super(type, referencedMember);
			this.ruleID = ruleID;
			this.ruleOrder = ruleOrder;
			this.overWriteExisting = overWriteExisting;
		}

		public String getRuleID() { return ruleID; }
		public int getRuleOrder() { return ruleOrder; }
		public boolean getOverWriteExisting() { return overWriteExisting; }
	}

	public static class EnrichedMember extends Member {

		private final Member lookupKey;
		private final String targetMemberName;
		private final boolean overWriteExisting;

		public EnrichedMember(MemberType type, Member lookupKey, String targetMemberName, boolean overWriteExisting,
				ReferencedMember referencedMember) {
			super(type, referencedMember);
			this.lookupKey = lookupKey;
			this.targetMemberName = targetMemberName;
			this.overWriteExisting = overWriteExisting;
		}

		public Member getLookupKey() { return lookupKey; }
		public String getTargetMemberName() { return targetMemberName; }
		public boolean getOverWriteExisting() { return overWriteExisting; }
	}

	public static class DynamicProperty implements Serializable {

		private final String name;
		private final PropertyValueType valueType;
		private final String value;

		private DynamicProperty(String name, PropertyValueType valueType, String value) {
			this.name = name;
			this.valueType = valueType;
			this.value = value;
		}

		public static DynamicProperty build(String name, PropertyValueType valueType, String value) {
			return new DynamicProperty(name, valueType, value);
		}

		public String getName() { return name; }
		public PropertyValueType getValueType() { return valueType; }
		public String getValue() { return value; }
	}
}
