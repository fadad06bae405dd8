/*
 * Wraps a java.util.logging Logger, built anew on each getLogger call; info passes through and
 * error logs at SEVERE with the throwable attached.
 */
package org.braravio.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WikiLogger {
	private final Logger logger;
	
	private WikiLogger(Logger logger) {
		this.logger = logger;
	}
	
	public static WikiLogger getLogger(String name) {
		return new WikiLogger(Logger.getLogger(name));
	}
	
	public void info(String message) {
		logger.info(message);
	}
	
	public void error(String message, Throwable thrown) {
		logger.log(Level.SEVERE, message, thrown);
	}
}
