package unnamed;

/**
 * Plain holder for the four TextQuad strings. Every field starts null and setters accept any value
 * unchecked.
 */
public class TextQuadImpl implements TextQuad {
	private String driver;
	private String url;
	private String username;
	private String password;
	
	public TextQuadImpl() {
	}
	
	/**
	 * Returns the url.
	 * @return String
	 */
	public String getUrl() {
		return url;
	}
	
	/**
	 * Returns the driver.
	 * @return String
	 */
	public String getDriver() {
		return driver;
	}
	
	/**
	 * Returns the password.
	 * @return String
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Returns the username.
	 * @return String
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * Sets the url.
	 * @param url The url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * Sets the driver.
	 * @param driver The driver to set
	 */
	public void setDriver(String driver) {
		this.driver = driver;
	}
	
	/**
	 * Sets the password.
	 * @param password The password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Sets the username.
	 * @param username The username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	
}
