/*
 * Read access to a property's description, size, value and modified flag, plus an order setter;
 * implementations are Cloneable.
 */
package unnamed;

public interface Property extends java.lang.Cloneable
{
  public abstract java.lang.String getDescription();
  public abstract int getWidth();
  public abstract int getHeight();
  public abstract java.lang.Object getValue();
  public abstract void setOrder(int order);
  public abstract boolean isModified();
}
