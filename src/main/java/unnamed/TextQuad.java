package unnamed;

/**
 * The driver, url, username and password of one database source. Implementations decide whether
 * null or empty values are accepted.
 */
public interface TextQuad {
	/**
	 * Returns the url.
	 * @return String
	 */
	public abstract String getUrl();
	
	/**
	 * Returns the driver.
	 * @return String
	 */
	public abstract String getDriver();
		
	/**
	 * Returns the password.
	 * @return String
	 */
	public abstract String getPassword();

	/**
	 * Returns the username.
	 * @return String
	 */
	public abstract String getUsername();
	
	/**
	 * Sets the url.
	 * @param url The url to set
	 */
	public abstract void setUrl(String url);
	/**
	 * Sets the driver.
	 * @param driver The driver to set
	 */
	public abstract void setDriver(String driver);
	
	/**
	 * Sets the password.
	 * @param password The password to set
	 */
	public abstract void setPassword(String password);

	/**
	 * Sets the username.
	 * @param username The username to set
	 */
	public abstract void setUsername(String username);
	
}
