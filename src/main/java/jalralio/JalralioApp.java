/*
 * Starts the desktop program: it builds the JPA factory for persistence unit jalralioPU and loads
 * the session's cash register, user and credit-note series through one short-lived EntityManager.
 * It then fills the static session holders, including the ticket printer and the wallet factory.
 * Finally it puts the credit-note panel and a toolbar of its actions in the main window. The same
 * factory is shared by the history controller, PCloud and the panel, and is closed only in
 * shutdown.
 */
package jalralio;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.ActionMap;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.jdesktop.application.SingleFrameApplication;

import jalralio.secaja.PCajas;
import jalralio.secloud.PCloud;
import jalralio.seimpresoras.PImpresoras;
import jalralio.seimpresoras.TImpresora;
import jalralio.senotacredito.PNotaCredito;
import jalralio.seseriescfdi.PSeriesCFDI;
import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.controller.HistorialController;
import jalralio.smodulos.jpa.Caja;
import jalralio.smodulos.jpa.SerieCfdi;
import jalralio.smodulos.jpa.Usuario;

/**
 * The program's start: opens the database, sets the session (cash register 1, user 1, the CFDI
 * series for credit notes, the ticket printer) and shows the credit-note screen with its actions.
 */
public class JalralioApp extends SingleFrameApplication {

    private EntityManagerFactory emf;

    @Override
    protected void startup() {
        // -Djavax.persistence.jdbc.url=..., .user and .password point the program at another database.
        Map<String, String> props = new HashMap<>();
        // Only properties actually set are copied, so an unset one leaves the persistence unit's
        // own value in force; entries in the map override the unit's matching properties.
        for (String p : new String[]{"javax.persistence.jdbc.url", "javax.persistence.jdbc.user", "javax.persistence.jdbc.password"}) {
            if (System.getProperty(p) != null) {
                props.put(p, System.getProperty(p));
            }
        }
        emf = Persistence.createEntityManagerFactory("jalralioPU", props);
        EntityManager em = emf.createEntityManager();
        try {
            // find returns null when no row has id 1, so the session register or user can end up
            // null.
            PCajas.cajaSel = em.find(Caja.class, 1);
            HistorialAuxiliar.setUsuario(em.find(Usuario.class, 1));
            // With no ORDER BY, when several series are flagged for credit notes the one taken is
            // whichever the database returns first; none flagged gives null.
            List<SerieCfdi> series = em.createQuery("SELECT s FROM SerieCfdi s WHERE s.notaCredito = :nc", SerieCfdi.class)
                    .setParameter("nc", true).getResultList();
            PSeriesCFDI.serieNota = series.isEmpty() ? null : series.get(0);
        } finally {
            em.close();
        }
        HistorialAuxiliar.historialController = new HistorialController();
        HistorialAuxiliar.historialController.setEntityManagerFactory(emf);
        // Without -Djalralio.impresora the name is null, which TImpresora turns into no printer.
        PImpresoras.tImpresora = new TImpresora(System.getProperty("jalralio.impresora"));
        PCloud.emf = emf;

        PNotaCredito pNotaCredito = new PNotaCredito();
        pNotaCredito.initEntityManagerFactory(emf);
        // The names below must match actions defined for PNotaCredito; an unknown name makes
        // am.get return null.
        ActionMap am = getContext().getActionMap(pNotaCredito);
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        for (String a : new String[]{"nuevo", "editar", "remover", "cliente", "vendedor", "cerrar"}) {
            toolBar.add(am.get(a));
        }
        JPanel main = new JPanel(new BorderLayout());
        main.add(toolBar, BorderLayout.NORTH);
        main.add(pNotaCredito, BorderLayout.CENTER);
        getMainFrame().setTitle("Nota de Crédito");
        show(main);
        // Called after show, so the panel is already in a displayed frame.
        pNotaCredito.recuperarFocus();
    }

    @Override
    protected void shutdown() {
        super.shutdown();
        emf.close();
    }

    public static void main(String[] args) {
        launch(JalralioApp.class, args);
    }
}
