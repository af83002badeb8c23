/*
 * Holds one editable property's metadata (description, label, value type, editor type, width,
 * height, order and a hidden flag) together with its value. It also tracks changes to that value
 * through a dirty flag. The constructor fills every field through the setters. As a result, a
 * non-null initial value also passes through setValue and marks the property dirty, while a null
 * one leaves it clean.
 */
package unnamed;

public class BaseProperty implements Property
{
  public BaseProperty(String description, String label, Object value, Class valueType, int width)
  {
    setValueType(valueType);
    setWidth(width);
    setDescription(description);
    // A null label falls back to the description text.
    if(label == null)
      label = description;
    setLabel(label);
    setValue(value);
  }

  public int getWidth()
  {
    return width;
  }

  public int getHeight()
  {
    return height;
  }

  public void setValueType(Class valueType)
  {
    this.valueType = valueType;
  }

  public void setOrder(int order)
  {
    this.order = order;
  }

  public void setWidth(int width)
  {
    this.width = width;
  }

  public void setHeight(int height)
  {
    this.height = height;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public Object getValue()
  {
    return value;
  }

  public void setValue(Object value)
  {
    final Object currentValue = getValue();
    // Two identical references, two nulls, or two equal objects count as no change and return
    // early. For example, setting "a" over an equal "a" neither replaces the value nor touches the
    // dirty flag. The flag is only ever raised here, never cleared.
    if(value == currentValue || value != null && currentValue != null && value.equals(currentValue))
      return;
    this.value = value;
    setDirty(true);
  }
  
  public void setHidden(boolean hidden)
  {
    this.hidden = hidden;
  }

  public boolean isModified()
  {
    return modified;
  }

  /**
   * This flag is independent of dirty: setValue never changes it, so callers maintain it
   * themselves.
   */
  public void setModified(boolean modified)
  {
    this.modified = modified;
  }

  public void setDirty(boolean dirty)
  {
    this.dirty = dirty;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public void setEditorType(Class editorType)
  {
    this.editorType = editorType;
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
