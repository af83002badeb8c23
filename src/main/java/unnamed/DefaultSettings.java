/*
 * Supplies one lazily created Settings instance with strict mode off and lower-case names on; the
 * public constructor still lets more instances be made.
 */
package unnamed;

/**
 * Default, hard coded set of settings.
 */
public class DefaultSettings extends Settings
{
	private static DefaultSettings instance;
	
	public DefaultSettings()
	{
		strict = false;
		lowerCaseNames = true;
	}
	
	public static Settings getInstance()
	{
		if (instance == null)
		{
			instance = new DefaultSettings();
		}
		return instance;
	}
}
