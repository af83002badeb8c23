/*
 * Asks a question with Yes, No and Cancel buttons through a JFace MessageDialog and turns the
 * chosen button into an SWT constant.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class YesNoCancelDialog extends MessageDialog
{
    public YesNoCancelDialog(Shell parentShell, String dialogTitle,
            Image dialogTitleImage, String dialogMessage, int dialogImageType,
            String[] dialogButtonLabels, int defaultIndex)
    {
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
                dialogImageType, dialogButtonLabels, defaultIndex);
    }

    public static int askYesNoCancel(final Shell shell, final String title,
            final String dialogText)
    {
        String[] buttons = new String[3];
        buttons[0] = "Yes";
        buttons[1] = "No";
        buttons[2] = "Cancel";
        // Button index 0, Yes, is the default; open() blocks until the dialog closes and returns
        // the index of the pressed button.
        YesNoCancelDialog dialog = new YesNoCancelDialog(shell, title, null, dialogText,
                MessageDialog.QUESTION, buttons, 0);

        int result = dialog.open();
        switch (result)
        {
        case 0:
            return SWT.YES;

        case 1:
            return SWT.NO;

        // Any other result, Cancel at index 2 included, maps to SWT.CANCEL.
        default:
            return SWT.CANCEL;
        }
    }
}
