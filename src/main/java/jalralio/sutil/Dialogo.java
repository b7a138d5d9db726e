package jalralio.sutil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Helpers shared by the dialogs: Escape closes a dialog without accepting it.
 */
public class Dialogo {

    private static final String ESCAPE = "jalralio.escape";

    /**
     * Escape hides the dialog (setVisible(false)), which releases a modal setVisible(true).
     */
    public static void addEscapeListener(JDialog dialog) {
        addEscapeListener(dialog, false);
    }

    /**
     * @param cerrar true: Escape acts like the window's close button (a WINDOW_CLOSING event is
     * dispatched, so the dialog's windowClosing handlers run and its default close operation
     * applies); false: the dialog is just hidden.
     */
    public static void addEscapeListener(final JDialog dialog, final boolean cerrar) {
        JComponent rp = dialog.getRootPane();
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child of the dialog has focus.
        rp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE);
        // The action is stored under a fixed name, so calling this again on the same dialog
        // replaces the previous behaviour.
        rp.getActionMap().put(ESCAPE, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (cerrar) {
                    // Dispatching the event runs the windowClosing listeners, which a plain
                    // setVisible(false) would skip.
                    dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
                } else {
                    dialog.setVisible(false);
                }
            }
        });
    }
}
