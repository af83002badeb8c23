package unnamed;

import java.util.EventListener;

/**
 * Change listener notified of a generic change.
 */
public interface ChangeListener extends EventListener {
  /**
   * Called when a change has been made. The interface does not dictate what
   * the listener should do in case of a change.
   */
  void changed();
}
