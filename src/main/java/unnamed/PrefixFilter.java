/*
 * Accepts strings that start with a fixed prefix, optionally ignoring case.
 */
package unnamed;

public class PrefixFilter extends StringValidator
{
    private String prefix;
    private boolean ignoreCase;
    
    public PrefixFilter(String prefix, boolean ignoreCase)
    {
        super();
        
        this.prefix = prefix;
        this.ignoreCase = ignoreCase;
        // The prefix is lower-cased once here and isValidString lower-cases each suggestion, so
        // both sides match; a null prefix or suggestion is always rejected.
        if (prefix != null && ignoreCase)
        {
            this.prefix = prefix.toLowerCase();
        }
    }
    
    public boolean isValidString(String suggestion)
    {
        if (suggestion != null && prefix != null)
        {
            if (ignoreCase)
            {
                return suggestion.toLowerCase().startsWith(prefix);
            } else {
                return suggestion.startsWith(prefix);
            }
        }
        return false;
    }
}
