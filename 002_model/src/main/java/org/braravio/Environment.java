package org.braravio;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Environment {
	
	/**
	 * Loads the named classpath resource; an empty Properties when there is no such resource.
	 */
	public static Properties loadProperties(String name) {
		// The name resolves relative to this class's package unless it starts with "/".
		Properties p = new Properties();
		try (InputStream in = Environment.class.getResourceAsStream(name)) {
			if (in != null)
				p.load(in);
		} catch (IOException e){}
		return p;
	}
}
