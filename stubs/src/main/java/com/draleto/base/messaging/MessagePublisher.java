// Stand-in for the maker's MessagePublisher: sends text messages to JMS topics.
package com.draleto.base.messaging;

import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

public class MessagePublisher implements AutoCloseable {

	private final Session session;

	MessagePublisher(Session session) {
		this.session = session;
	}

	public void send(String topicName, String text) throws JMSException {
		MessageProducer producer = session.createProducer(session.createTopic(topicName));
		try {
			producer.send(session.createTextMessage(text));
		} finally {
			producer.close();
		}
	}

	@Override
	public void close() throws JMSException {
		session.close();
	}
}
