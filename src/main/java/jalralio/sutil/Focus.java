package jalralio.sutil;

import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Focus helpers for text fields: the whole text is selected when the field gains focus, so
 * typing replaces it, and the selection is dropped when it loses focus.
 */
public class Focus {

    /**
     * Only text components react; any other source is ignored. The text is selected at once, so
     * typing replaces it even if no mouse press follows.
     */
    public static void gainFocus(FocusEvent evt) {
        if (evt.getComponent() instanceof JTextComponent) {
            final JTextComponent tc = (JTextComponent) evt.getComponent();
            tc.selectAll();
            // Again after the mouse press that gave the focus has placed the caret.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Skipped when focus has already moved on, so a field left quickly keeps its
                    // caret.
                    if (tc.isFocusOwner()) {
                        tc.selectAll();
                    }
                }
            });
        }
    }

    public static void loseFocus(FocusEvent evt) {
        if (evt.getComponent() instanceof JTextComponent) {
            JTextComponent tc = (JTextComponent) evt.getComponent();
            // An empty selection at the caret: the text stays as it is and only the highlight
            // goes.
            tc.select(tc.getCaretPosition(), tc.getCaretPosition());
        }
    }
}
