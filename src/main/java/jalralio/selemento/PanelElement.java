package jalralio.selemento;

import javax.persistence.EntityManagerFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * Base of the program's screens: a panel shown in the application's main window that works with
 * the persistence unit handed to it by {@link #initEntityManagerFactory(EntityManagerFactory)}.
 */
public abstract class PanelElement extends JPanel {

    /**
     * Null until setEMF is called.
     */
    private EntityManagerFactory emf;

    public JFrame getMainFrame() {
        // This only works while the running application is a SingleFrameApplication. Otherwise the
        // cast fails.
        return ((SingleFrameApplication) Application.getInstance()).getMainFrame();
    }

    public EntityManagerFactory getEntityManagerFactory() {
        return emf;
    }

    public void setEMF(EntityManagerFactory emf) {
        this.emf = emf;
    }

    public abstract void initEntityManagerFactory(EntityManagerFactory emf);
}
