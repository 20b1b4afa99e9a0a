// Stand-in for the maker's BaseLogger: {0}-style messages over java.util.logging.
package com.draleto.base.log;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BaseLogger {

	private final Logger logger;

	BaseLogger(String name) {
		this.logger = Logger.getLogger(name);
	}

	public void debug(String message, Object... args) {
		log(Level.FINE, message, null, args);
	}

	public void info(String message, Object... args) {
		log(Level.INFO, message, null, args);
	}

	public void warn(String message, Object... args) {
		log(Level.WARNING, message, null, args);
	}

	public void error(String message, Object... args) {
		log(Level.SEVERE, message, null, args);
	}

	public void error(String message, Throwable t, Object... args) {
		log(Level.SEVERE, message, t, args);
	}

	private void log(Level level, String message, Throwable t, Object[] args) {
		if (!logger.isLoggable(level)) {
			return;
		}
		String text = message;
		if (args != null && args.length > 0) {
			try {
				text = MessageFormat.format(message, args);
			} catch (IllegalArgumentException e) {
				text = message;
			}
		}
		logger.logp(level, logger.getName(), null, text, t);
	}
}
