package org.braravio.model;

/**
 * Hands out the integrity settings in force, created once.
 */
public class IntegritySettingsHandler {
	private static IntegritySettingsI settings;
	
	/**
	 * Synchronized so that concurrent first calls share one instance. Every caller, test included,
	 * gets the same object.
	 */
	public static synchronized IntegritySettingsI getIntegritySettings() {
		if (settings == null)
			settings = new IntegritySettingsAlternative();
		return settings;
	}
}
