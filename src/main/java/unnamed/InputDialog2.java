/*
 * Shows an optional message and one labelled text field per prompt, pre-filled from a private copy
 * of the given values. On OK every field is checked with the validator, and only when all pass are
 * the texts copied into values, which getValue then returns. After a cancel, values keep their
 * initial contents.
 */
package unnamed;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InputDialog2 extends Dialog {

  private String title;

  private String message;

  private Label[] labels;

  private Text[] texts;

  private String[] prompts;

  private String[] values;

  private IInputValidator validator;

  public InputDialog2(
    Shell parent,
    String title,
    String message,
    String[] prompts,
    String[] values,
    IInputValidator validator) {
    super(parent);
    this.title = title;
    this.message = message;
    this.prompts = prompts;
    this.validator = validator;
    // Copying keeps the dialog's edits out of the caller's array.
    this.values = new String[values.length];
    System.arraycopy(values, 0, this.values, 0, values.length);
  }

  public Control createDialogArea(Composite parent) {
    getShell().setText(title);
    Composite composite = new Composite(parent, SWT.NULL);
    GridLayout layout = new GridLayout();
    layout.marginWidth = 4;
    layout.marginHeight = 4;
    layout.horizontalSpacing = 4;
    layout.verticalSpacing = 4;
    layout.numColumns = 2;
    composite.setLayout(layout);
    // The field count comes from prompts, and values must have the same length: this loop reads
    // values[i] and okPressed writes values[i] from texts[i].
    int n = prompts.length;
    labels = new Label[n];
    texts = new Text[n];
    if (message != null) {
      Label messageLabel = new Label(composite, SWT.NONE);
      messageLabel.setText(message);
      GridData gridData = new GridData(
        GridData.VERTICAL_ALIGN_CENTER |
        GridData.HORIZONTAL_ALIGN_FILL);
      // Spanning both grid columns puts the message above the label and field pairs.
      gridData.horizontalSpan = 2;
      messageLabel.setLayoutData(gridData);
    }
    for (int i = 0; i < n; i++) {
      labels[i] = new Label(composite, SWT.READ_ONLY);
      texts[i] = new Text(composite,
        SWT.SINGLE | SWT.BORDER);
      labels[i].setText(prompts[i]);
      if (values[i] != null) {
        texts[i].setText(values[i]);
      }
      // Selecting the pre-filled text lets the first keystroke replace it.
      texts[i].selectAll();
      labels[i].setLayoutData(
        new GridData(
          GridData.VERTICAL_ALIGN_CENTER |
          GridData.HORIZONTAL_ALIGN_FILL));
      texts[i].setLayoutData(
        new GridData(GridData.VERTICAL_ALIGN_CENTER |
        GridData.HORIZONTAL_ALIGN_FILL |
        GridData.GRAB_HORIZONTAL));
      ((GridData) texts[i].getLayoutData()).widthHint = 300;
    }

    // The separator spans both columns and divides the fields from the button bar that Dialog adds
    // below this area.
    Label spacer = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
    GridData gridData = new GridData(
      GridData.VERTICAL_ALIGN_CENTER |
      GridData.HORIZONTAL_ALIGN_FILL);
    gridData.horizontalSpan = 2;
    spacer.setLayoutData(gridData);

    return composite;
  }

  /**
   * Reflects field edits only after a successful OK; before that it returns the initial value.
   */
  public String getValue(int index) {
    return values[index];
  }

  public void okPressed() {
    // Each field is checked; an error is shown and the dialog stays open.
    for (int i = 0; i < texts.length && validator != null; ++i) {
      // The first failing field stops the check, so later fields are not validated and nothing is
      // stored.
      String error = validator.isValid(texts[i].getText());
      if (error != null) {
        MessageDialog.openError(getShell(), title, error);
        return;
      }
    }
    // Reached only after every field passed, so a rejected OK leaves values unchanged.
    for (int i = 0; i < values.length; ++i) {
      values[i] = texts[i].getText();
    }
    // The base implementation sets the OK return code and closes the dialog.
    super.okPressed();
  }

}
