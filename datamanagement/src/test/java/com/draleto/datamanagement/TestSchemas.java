/*
 * Holds the XML fixtures shared by the manager tests and a small JMS topic consumer for checking
 * published notifications. The fixtures build on each other: CUSTOMER inherits PERSON and refers
 * to its Name member, RAW_CUSTOMER inherits BASE_RAW, and MAPPING links RAW_CUSTOMER fields to
 * CUSTOMER members, so each must be stored after the ones it names.
 */
package com.draleto.datamanagement;

import com.draleto.base.messaging.MessageBroker;
import com.draleto.base.service.ServiceUtils;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Schemas that the manager tests store: member types, a base entity and one derived from it, a base raw schema
 * and one derived from it, and a mapping from the derived raw schema to the derived entity.
 */
public class TestSchemas {

	public static final String V1 = "1.0.0.0";

	/**
	 * CustomerId is the only member type here marked as an identifier, and PERSON uses it as its
	 * key; Nick exists so CUSTOMER can declare a member that refers to Person's Name.
	 */
	public static final String MEMBER_TYPES = "<membertypes>"
			+ "<membertype name=\"CustomerId\" dataType=\"string\" isIdentifier=\"true\" hasInfrequentlySharedValues=\"true\" identifierTypeClass=\"customer\"/>"
			+ "<membertype name=\"Name\" dataType=\"string\" displayName=\"Full name\"/>"
			+ "<membertype name=\"Age\" dataType=\"integer\"/>"
			+ "<membertype name=\"Score\" dataType=\"float\"/>"
			+ "<membertype name=\"Nick\" dataType=\"string\"/>"
			+ "</membertypes>";

	public static final String PERSON = "<EntitySchema name=\"Person\" version=\"1.0.0.0\" group=\"Shop\">"
			+ "<members><key name=\"CustomerId\"/><member name=\"Name\"/></members></EntitySchema>";

	/**
	 * Score is a computed member and Nick refers to Person's Name; with the inherited CustomerId
	 * and Name, CUSTOMER has five members.
	 */
	public static final String CUSTOMER = "<EntitySchema name=\"Customer\" version=\"1.0.0.0\" group=\"Shop\">"
			+ "<baseSchema name=\"Person\" version=\"1.0.0.0\"/>"
			+ "<dynamicProperties><dynamicProperty name=\"region\" value=\"EU\" valueType=\"string\"/></dynamicProperties>"
			+ "<members><member name=\"Age\"/><computedMember name=\"Score\" ruleId=\"score\"/>"
			+ "<member name=\"Nick\" referencedEntityName=\"Person\" referencedEntityVersion=\"1.0.0.0\" referencedMemberName=\"Name\"/>"
			+ "</members></EntitySchema>";

	public static final String BASE_RAW = "<DataSchema name=\"BaseRaw\" type=\"file\" version=\"1.0.0.0\" delimiter=\"|\">"
			+ "<members><member name=\"id\" type=\"string\" description=\"id\" nullable=\"false\"/>"
			+ "<member name=\"name\" type=\"string\" description=\"name\" nullable=\"true\"/></members></DataSchema>";

	public static final String RAW_CUSTOMER = "<DataSchema name=\"RawCustomer\" type=\"file\" version=\"1.0.0.0\" delimiter=\"|\">"
			+ "<baseSchema name=\"BaseRaw\" version=\"1.0.0.0\"/>"
			+ "<members><member name=\"age\" type=\"int\" description=\"age\" nullable=\"true\"/>"
			+ "<member name=\"score\" type=\"decimal\" description=\"score\" nullable=\"true\"/></members></DataSchema>";

	/**
	 * Maps the raw fields id, name and age to entity members; id and name come from BASE_RAW
	 * through inheritance, and score is left unmapped.
	 */
	public static final String MAPPING = "<RawEntityMap name=\"CustomerMap\" version=\"1.0.0.0\" raw_schema_name=\"RawCustomer\""
			+ " raw_schema_version=\"1.0.0.0\" entity_schema_name=\"Customer\" entity_schema_version=\"1.0.0.0\"><members>"
			+ "<member raw_field=\"id\" entity_field=\"CustomerId\"/><member raw_field=\"name\" entity_field=\"Name\"/>"
			+ "<member raw_field=\"age\" entity_field=\"Age\"/></members></RawEntityMap>";

	/** A consumer on localhost of a topic of the process's broker. */
	public static class TopicListener implements AutoCloseable {

		private final Connection connection;
		private final MessageConsumer consumer;

		/**
		 * Gets the broker service and opens and closes a publisher before connecting, then
		 * subscribes without a durable subscription, so only messages published after construction
		 * arrive; open the listener before the action that publishes.
		 */
		public TopicListener(String topic) throws Exception {
			ServiceUtils.getService(MessageBroker.class).createPublisher().close();
			connection = new ActiveMQConnectionFactory("tcp://localhost:61616").createConnection();
			// A JMS connection delivers no messages until it is started.
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			consumer = session.createConsumer(session.createTopic(topic));
		}

		/** The next message's text, or null when none comes within 10 seconds. */
		public String receive() throws JMSException {
			// Waits at most 10000 ms; a message that is not a TextMessage fails with
			// ClassCastException.
			TextMessage message = (TextMessage) consumer.receive(10000);
			return message == null ? null : message.getText();
		}

		@Override
		public void close() throws JMSException {
			// Closing the connection also closes its session and consumer.
			connection.close();
		}
	}
}
