/*
 * Checks the credit-note panel as it opens: its next folio matches the database, its serie is
 * empty, its date is today, the six action buttons appear, and editing with no note in process
 * shows a warning.
 */
package jalralio.senotacredito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.FutureTask;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class InicioTest extends Escenario {

    @Test
    void abreElPanelConSuFolioYSusAcciones() throws Exception {
        // COALESCE makes the expected folio 1 on an empty table, otherwise max FOLIONC plus one;
        // both sides go through toString so differing numeric types still compare.
        assertEquals(valor("SELECT COALESCE(MAX(FOLIONC), 0) + 1 FROM notacredito").toString(), panel.getFolio().toString());
        assertEquals("", panel.getSerie());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(f.format(new Date()), f.format(panel.getFecha()));
        for (String a : new String[]{"Nuevo", "Editar", "Remover", "Cliente", "Vendedor", "Cerrar"}) {
            assertNotNull(esperar(() -> boton(SwingUtilities.getWindowAncestor(panel).getComponents(), a)));
        }
        // editar runs as a task so the test can answer its message before terminar finishes it.
        FutureTask<Object> t = lanzar(panel::editar);
        assertEquals("No hay ninguna nota de crédito en proceso", mensaje(JOptionPane.OK_OPTION));
        terminar(t);
    }
}
