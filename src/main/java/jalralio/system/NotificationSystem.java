/*
 * Tells the user how many stamps remain once a stamp has been used. It compares the web service's
 * used-stamp count with the count at the last check.
 */
package jalralio.system;

import java.awt.GraphicsEnvironment;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import jalralio.ssicarws.JalralioWS;

// User notices after operations.
public class NotificationSystem {

    /**
     * Used count at the last check. It starts at 0, so the first call shows the notice only if the
     * service reports a nonzero count.
     */
    private static int timbresMostrados = 0;

    // After a stamp was used, shows (non-modal) the stamps left; nothing when none was used.
    public static synchronized void tryShowStampMsg() {
        int usados = JalralioWS.jalralioWS.getTimbresUsados();
        if (usados == timbresMostrados) {
            return;
        }
        // Updated before the headless check, so a change seen in a headless run is not shown
        // later.
        timbresMostrados = usados;
        int quedan = JalralioWS.jalralioWS.getTimbres();
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        // The dialog is built on the event thread and made non-modal, so it neither blocks the
        // caller nor waits for the user.
        SwingUtilities.invokeLater(() -> {
            JOptionPane pane = new JOptionPane("Timbre utilizado. Te quedan " + quedan + " timbres disponibles",
                    JOptionPane.INFORMATION_MESSAGE);
            JDialog d = pane.createDialog(null, "Timbres");
            d.setModal(false);
            d.setVisible(true);
        });
    }
}
