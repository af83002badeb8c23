package unnamed;

public class BaseProperty implements Property
{
  /**
   * A null label falls back to the description.
   */
  public BaseProperty(String s, String s1, Object obj, Class class1, int i)
  {
    setValueType(class1);
    setWidth(i);
    setDescription(s);
    if(s1 == null)
      s1 = s;
    setLabel(s1);
    // Set last and compared against a null start. A non-null initial value therefore marks the
    // property dirty, while a null one leaves it clean.
    setValue(obj);
  }

  public int getWidth()
  {
    return width;
  }

  public int getHeight()
  {
    return height;
  }

  public void setValueType(Class class1)
  {
    valueType = class1;
  }

  public void setOrder(int i)
  {
    order = i;
  }

  public void setWidth(int i)
  {
    width = i;
  }

  public void setHeight(int i)
  {
    height = i;
  }

  public void setLabel(String s)
  {
    label = s;
  }

  public Object getValue()
  {
    return value;
  }

  public void setValue(Object obj)
  {
    final Object currentValue = getValue();
    // Equality by identity or equals() is a no-op, including null to null. Only a real change sets
    // dirty.
    if(obj == currentValue || obj != null && currentValue != null && obj.equals(currentValue))
      return;
    value = obj;
    // This sets dirty, not modified. isModified() reports only the flag set through setModified.
    setDirty(true);
  }
  
  public void setHidden(boolean flag)
  {
    hidden = flag;
  }

  public boolean isModified()
  {
    return modified;
  }

  public void setModified(boolean flag)
  {
    modified = flag;
  }

  public void setDirty(boolean flag)
  {
    dirty = flag;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String s)
  {
    description = s;
  }

  public void setEditorType(Class class1)
  {
    editorType = class1;
  }

  private int order;
  private Class valueType;
  private int width;
  private int height;
  private String label;
  private Object value;
  private boolean hidden;
  private boolean dirty;
  private boolean modified;
  private String description;
  private Class editorType;
}
