/*
 * Holds settings in a Properties object backed by one file. load replaces the values from the file
 * and keeps a copy as the last saved state. saveIfChanged writes only when the values differ from
 * that copy, while save always writes. Values are strings, and the int helpers convert them.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ConfigStore {
	private String configPath = "./vellero.properties";
	private Properties properties = new Properties();
	/**
	 * Snapshot taken by the last load. It stays null until a load succeeds, so saveIfChanged
	 * writes on every call before that.
	 */
	private Properties savedProperties = null;
	
	public ConfigStore(String path) {
		this.configPath = path;
	}
	
	public void setValue(String key, String value) {
		// A null value deletes the key, so later reads fall back to their defaults.
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
	}
	
	public String getValue(String key) {
		return properties.getProperty(key);
	}
	
	public String getValueOrDefault(String key, String fallback) {
		String s = getValue(key);
		if (s == null) {
			return fallback;
		} else {
			return s;
		}
	}
	
	/**
	 * A stored value that isn't a number throws NumberFormatException, and the fallback is not
	 * used.
	 */
	public int getInt(String key, int fallback) {
		String v = getValue(key);
		if (v == null)
			return fallback;
		else
			return Integer.parseInt(v);
	}
	
	public void setInt(String key, int value) {
		setValue(key, Integer.toString(value));
	}
	
	public void load() throws FileNotFoundException, IOException {
		// The old values are dropped before the file is opened, so a missing file leaves an empty
		// set in memory.
		properties = new Properties();
		InputStream istream = new FileInputStream(configPath); 
		try {
			properties.load(istream);
		} finally {
			istream.close();
		}
		savedProperties = (Properties) properties.clone();
	}
	
	public boolean sameProperties(Properties p1, Properties p2) {
		return p1.equals(p2);
	}
	
	public void saveIfChanged() throws FileNotFoundException, IOException {
		if (savedProperties != null && sameProperties(savedProperties, properties)) {
			return;
		}
		save();
	}

	public void save() throws FileNotFoundException, IOException {
		OutputStream ostream = new FileOutputStream(configPath); 
		try {
			properties.store(ostream, "velleRo config");
		} finally {
			ostream.close();
		}
	}

}
