/*
 * Opens named resources, looking first on the classpath and then in the working directory, under a
 * path prefix that is "res/" by default. It returns null when neither place has the resource.
 * openReader wraps the stream with the platform default charset.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class ResourceLoader {
	/**
	 * Class whose loader resolves classpath resources. It is set to this class on first use unless
	 * assigned earlier.
	 */
	public static Class loaderClass;

	public static InputStream openResource(String pathOrNull, String name) {
		String path = pathOrNull;
		if (path == null)
			path = "res/";

		InputStream istream;
		if (loaderClass == null) {
			loaderClass = classForName("unnamed.ResourceLoader");
		}

		// The leading slash starts the lookup at the classpath root: name "x.png" with the default
		// path tries "/res/x.png", then "./res/x.png".
		istream = loaderClass.getResourceAsStream("/" + path + name);
		// A missing file is ignored, so the caller gets null.
		if (istream == null) {
			try {
				istream = new FileInputStream("./" + path + name);
			} catch (FileNotFoundException e) {
			}
		}
		return istream;
	}

	public static InputStream openResource(String name) {
		return openResource(null, name);
	}

	public static Reader openReader(String path, String name) {
		InputStream istream = openResource(path, name);
		return (istream != null ? new InputStreamReader(istream) : null);
	}

	/**
	 * Return a Class representing the class with the given name, or throw a
	 * replacement for ClassNotFoundException that is a descendent of
	 * NoClassDefFoundError.
	 */
	public static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
