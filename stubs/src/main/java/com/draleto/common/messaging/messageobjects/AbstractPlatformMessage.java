// Stand-in for the maker's base class of messages sent on the platform's topics.
package com.draleto.common.messaging.messageobjects;

import com.draleto.common.util.PlatformException;

import java.io.Serializable;

public abstract class AbstractPlatformMessage implements Serializable {

	public abstract String getAttributeByName(String attributeName) throws PlatformException;
}
