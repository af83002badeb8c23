/*
 * Builds a menu whose actions each insert a configured string into the focused text field. Entries
 * come from numbered config keys, read in order until the first missing value. When entry 0 is
 * absent, four defaults are first written into the store.
 */
package unnamed;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class InsertMenu extends MenuManager {
	public InsertMenu(String text, ConfigStore cs) {
		super(text);
		addInsertActions(cs);
	}
	
	public void addInsertActions(final ConfigStore cs) {
		// default values
		if (cs.getValue(keyPrefix(0) + ".value") == null) {
			cs.setValue(keyPrefix(0) + ".value", "\u00bf");
			cs.setValue(keyPrefix(0) + ".hotkey", "Ctrl+?");
			cs.setValue(keyPrefix(1) + ".value", "\u00A1");
			cs.setValue(keyPrefix(1) + ".hotkey", "Ctrl+!");
			cs.setValue(keyPrefix(2) + ".value", "\u00F1");
			cs.setValue(keyPrefix(2) + ".hotkey", "Ctrl+n");
			cs.setValue(keyPrefix(3) + ".value", "\u00D1");
			cs.setValue(keyPrefix(3) + ".hotkey", "Ctrl+Shift+N");
		}
		
		// Reading stops at the first gap, so with index 2 missing, index 3 and later are never
		// shown.
		for (int i = 0; ; i++) {
			String text = cs.getValue(keyPrefix(i) + ".value");
			if (text == null)
				break;
			String hotkey = cs.getValue(keyPrefix(i) + ".hotkey");
			Action a = new Action() {
				private String label;
				{
					// In JFace action text, the part after '@' is shown as the accelerator.
					setText("Insert " + text + (hotkey != null ? "@" + hotkey : "" ));
					label = text;
				}
				public void run() {
					Display d = Display.getCurrent();
					Control focus = d.getFocusControl();

					// Only SWT Text controls receive the string, which replaces the current
					// selection at the caret.
					if (focus instanceof Text) {
						((Text) focus).insert(label);
					} else {
						Log.logFine("no textfield selected");
					}
				}
			};
			
			add(a);
		}
	}
	
	public String keyPrefix(int index) {
		return "insert_menu[" + index + "]"; 
	}
}
