/*
 * Creates entity, member-type and enum managers. Each method picks a constructor by whether a
 * message broker and a schema table name were given, and turns any construction failure into a
 * PlatformException.
 */
package com.draleto.datamanagement.common;

import com.draleto.base.messaging.MessageBroker;
import com.draleto.common.util.PlatformException;
import com.draleto.datamanagement.entities.EntityManagement;
import com.draleto.datamanagement.entities.EntityManager;
import com.draleto.datamanagement.enums.EnumManagement;
import com.draleto.datamanagement.membertypes.MemberTypeManagement;
import com.draleto.datamanagement.membertypes.MemberTypeManager;

public class SchemaManagersFactory {
	/**
	 * Passes the default schemas table name, so with a non-null broker this always reaches the
	 * broker-and-table constructor.
	 */
	public static EntityManager createEntityManager(MessageBroker messageBroker)
			throws PlatformException {
		return createEntityManager(messageBroker, Constants.SCHEMAS_TABLE_NAME);
	}

	public static EntityManager createEntityManager(MessageBroker messageBroker,
			String schemaTableName) throws PlatformException {
		try {
			if (messageBroker != null) {
				if (schemaTableName != null) {
					return new EntityManagement(messageBroker, schemaTableName);
				} else {
					return new EntityManagement(messageBroker);
				}
			} else {
				// Without a broker the table name is passed on as given, even when it is null; the
				// null check on it applies only when a broker is present.
				return new EntityManagement(schemaTableName);
			}
		} catch (Exception e) {
			throw new PlatformException(
					"Failed to instantiate EntityManagement class.", e);
		}
	}

	/**
	 * Uses the constructors that take no table name, so the table choice is left to
	 * MemberTypeManagement.
	 */
	public static MemberTypeManager createMemberTypeManagement(
			MessageBroker messageBroker) throws PlatformException {
		try {
			if (messageBroker != null) {
				return new MemberTypeManagement(messageBroker);
			} else {
				return new MemberTypeManagement();
			}
		} catch (Exception e) {
			throw new PlatformException(
					"Failed to instantiate MemberTypeManagement class.", e);
		}
	}

	public static MemberTypeManager createMemberTypeManagement(
			MessageBroker messageBroker, String schemaTableName)
			throws PlatformException {
		try {
			if (messageBroker != null) {
				// Unlike createEntityManager, this passes a null schemaTableName on unchanged in
				// both branches.
				return new MemberTypeManagement(messageBroker, schemaTableName);
			} else {
				return new MemberTypeManagement(schemaTableName);
			}
		} catch (Exception e) {
			throw new PlatformException(
					"Failed to instantiate MemberTypeManagement class.", e);
		}
	}

	public static EnumManagement createEnumManagement(MessageBroker messageBroker)
			throws PlatformException {
		try {
			if (messageBroker != null) {
				return new EnumManagement(messageBroker);
			} else {
				return new EnumManagement();
			}
		} catch (Exception e) {
			// Rethrows with only the original message; the original exception is neither attached
			// as the cause nor logged.
			throw new PlatformException(e.getMessage());
		}
	}

	public static EnumManagement createEnumManagement(
			MessageBroker messageBroker, String schemaTableName)
			throws PlatformException {
		try {
			if (messageBroker != null) {
				return new EnumManagement(messageBroker, schemaTableName);
			} else {
				return new EnumManagement(schemaTableName);
			}
		} catch (Exception e) {
			throw new PlatformException(e.getMessage());
		}
	}
}
