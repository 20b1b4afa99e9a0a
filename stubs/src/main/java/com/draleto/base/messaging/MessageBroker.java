// Stand-in for the maker's MessageBroker over ActiveMQ 5 (javax.jms). The URL is the jms.url setting; by default
// an embedded broker that also listens on localhost:61616, so that consumers in other processes can subscribe.
// One connection is kept open for the broker's life, which keeps the embedded broker running.
package com.draleto.base.messaging;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

public class MessageBroker {

	public static final String DEFAULT_JMS_URL = "vm:(broker:(tcp://localhost:61616)?persistent=false&useJmx=false)";

	private final String jmsUrl;
	private Connection connection;

	public MessageBroker() {
		this.jmsUrl = System.getProperty("jms.url", DEFAULT_JMS_URL);
	}

	public String getJmsUrl() {
		return jmsUrl;
	}

	public synchronized MessagePublisher createPublisher() throws JMSException {
		if (connection == null) {
			connection = new ActiveMQConnectionFactory(jmsUrl).createConnection();
			connection.start();
		}
		return new MessagePublisher(connection.createSession(false, Session.AUTO_ACKNOWLEDGE));
	}
}
