/*
 * Runs the discount path of the credit-note panel. descuento starts Nuevo with the discount kind
 * and picks the document; llenar types description and total into DConstructorNotaDes and accepts.
 * The tests then check what the panel derives from the entered total: subtotal, taxes and amounts
 * in the document's currency. They also check that Editar reopens with the same values and what
 * cerrar stores in the note tables. Empty, zero and negative totals must be refused with the
 * dialog left open.
 */
package jalralio.senotacredito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.math.BigDecimal;
import java.util.concurrent.FutureTask;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import jalralio.seventasc.DSelVentaR;

/** Nuevo -> Descuento, Editar of a discount note, and its refusals. */
class DescuentoTest extends Escenario {

    /** Nuevo -> Descuento on the sale; leaves the DConstructorNotaDes open (its task is returned). */
    static FutureTask<Object> descuento(int venId) {
        // The returned task is still running while DConstructorNotaDes is open. The caller must
        // answer that dialog before passing the task to terminar.
        FutureTask<Object> t = lanzar(panel::nuevo);
        elegirOpcion(dialogo(DTipoNotaCredito.class), "Descuento / bonificación");
        DSelVentaR sel = dialogo(DSelVentaR.class);
        edt(() -> {
            // The argument is typed as search text. Callers pass either a sale id or an invoice
            // folio.
            sel.buscar(String.valueOf(venId));
            sel.aceptar();
        });
        return t;
    }

    /**
     * Both fields are set on the event thread before Aceptar is pressed. A refusal is read by the
     * caller with mensaje.
     */
    static void llenar(DConstructorNotaDes d, String descripcion, String total) {
        edt(() -> {
            etiquetado(d.getContentPane(), "Descripción:").setText(descripcion);
            etiquetado(d.getContentPane(), "Total del descuento:").setText(total);
        });
        pulsar(d, "Aceptar");
    }

    @Test
    void descuentoSeGuardaConSuIvaYSeEdita() throws Exception {
        int artId = articulo("W5D1", false);
        // Two units at 116.00 make a 232.00 sale; the discount below is 116.00 of it.
        int venId = ticket(1, 1, "1", artId, 2, "116.00");
        FutureTask<Object> t = descuento(venId);
        DConstructorNotaDes d = dialogo(DConstructorNotaDes.class);
        llenar(d, "DESCUENTO POR PRONTO PAGO", "116.00");
        terminar(t);
        assertEquals(1, panel.getListaConstructorSel().size());
        ConstructorNota cn = panel.getListaConstructorSel().get(0);
        // The discount becomes a single line with the ARTNCR article, not a line of the sale.
        assertEquals("ARTNCR", cn.getDetalleV().getArticulo().getClave());
        assertEquals(new BigDecimal("116.00"), cn.getImporteCon().setScale(2));
        // The entered 116.00 includes tax: 116.00 / 1.16 = 100.00 without it. The 16.00 difference
        // is what is stored under IMPID 1 below.
        assertEquals(new BigDecimal("100.00"), cn.getImporteSin().setScale(2));
        assertEquals(new BigDecimal("116.00"), panel.getTotal().setScale(2));
        assertEquals(new BigDecimal("100.00"), panel.getSubtotal().setScale(2));
        JTable tabla = componente(panel.getComponents(), JTable.class);
        edt(() -> assertEquals(1, tabla.getRowCount()));
        // Column 4 of the panel's table holds the line amount with tax.
        edt(() -> assertEquals(new BigDecimal("116.00"), ((BigDecimal) tabla.getModel().getValueAt(0, 4)).setScale(2)));

        // Editar reopens with the stored description and total. Accepting unchanged keeps one line
        // and the same total.
        t = lanzar(panel::editar);
        DConstructorNotaDes e = dialogo(DConstructorNotaDes.class);
        assertEquals("DESCUENTO POR PRONTO PAGO", etiquetado(e.getContentPane(), "Descripción:").getText());
        assertEquals("116.00", etiquetado(e.getContentPane(), "Total del descuento:").getText());
        pulsar(e, "Aceptar");
        terminar(t);
        assertEquals(1, panel.getListaConstructorSel().size());
        assertEquals(new BigDecimal("116.00"), panel.getTotal().setScale(2));

        t = lanzar(panel::cerrar);
        pulsar(dialogo(DDevolucion.class), "Aceptar");
        terminar(t);
        assertNull(panel.getVentaGeneral());
        // The saved note is found through the ticket of the sale.
        int ncrId = ((Number) valor("SELECT MAX(NCRID) FROM notacredito WHERE tckId = (SELECT TCKID FROM ticket WHERE venId = ?)", venId)).intValue();
        assertEquals(new BigDecimal("116.00"), decimal("SELECT TOTAL FROM notacredito WHERE NCRID = ?", ncrId));
        assertEquals(new BigDecimal("100.00"), decimal("SELECT SUBTOTAL FROM notacredito WHERE NCRID = ?", ncrId));
        assertEquals("DESCUENTO POR PRONTO PAGO", valor("SELECT d.DESCRIPCION FROM detallen d JOIN articulo a ON a.ARTID = d.ARTID WHERE d.NCRID = ? AND a.CLAVE = 'ARTNCR'", ncrId));
        assertEquals(new BigDecimal("16.00"), decimal("SELECT TOTAL FROM notacreditoimp WHERE NCRID = ? AND IMPID = 1", ncrId));
        // The rows with TPAID 1 add up to the full 116.00 total.
        assertEquals(new BigDecimal("116.00"), decimal("SELECT SUM(TOTAL) FROM notacreditotipopago WHERE NCRID = ? AND TPAID = 1", ncrId));
        // Nothing is returned to stock by a discount.
        assertEquals(new BigDecimal("10.00"), decimal("SELECT EXISTENCIA FROM articulo WHERE ARTID = ?", artId));
    }

    @Test
    void descuentoEnDolaresSeDaEnLaMonedaDelDocumento() throws Exception {
        // Same single-unit sale, but with a currency and rate other than the previous test's.
        int venId = ticket(1, 2, "20", articulo("W5D3", false), 1, "58.00");
        FutureTask<Object> t = descuento(venId);
        llenar(dialogo(DConstructorNotaDes.class), "BONIFICACIÓN", "11.60");
        terminar(t);
        // The panel total is the entered 11.60 times the 20 passed to ticket, 232.00. MonTotal
        // keeps 11.60, and MonSubtotal is 11.60 / 1.16 = 10.00.
        assertEquals(new BigDecimal("232.00"), panel.getTotal().setScale(2));
        assertEquals(new BigDecimal("11.60"), panel.getMonTotal().setScale(2));
        assertEquals(new BigDecimal("10.00"), panel.getMonSubtotal().setScale(2));
        t = lanzar(panel::editar);
        DConstructorNotaDes e = dialogo(DConstructorNotaDes.class);
        // Editar shows the total in the document's currency, not the converted 232.00.
        assertEquals("11.60", etiquetado(e.getContentPane(), "Total del descuento:").getText());
        // Cancel on Editar leaves the note as it was before saving.
        pulsar(e, "Cancelar");
        terminar(t);
        t = lanzar(panel::cerrar);
        pulsar(dialogo(DDevolucion.class), "Aceptar");
        terminar(t);
        assertNull(panel.getVentaGeneral());
        int ncrId = ((Number) valor("SELECT MAX(NCRID) FROM notacredito WHERE tckId = (SELECT TCKID FROM ticket WHERE venId = ?)", venId)).intValue();
        assertEquals(new BigDecimal("232.00"), decimal("SELECT TOTAL FROM notacredito WHERE NCRID = ?", ncrId));
        assertEquals(new BigDecimal("11.60"), decimal("SELECT MONTOTAL FROM notacredito WHERE NCRID = ?", ncrId));
        // Tax follows the same rule: 1.60 in the document's currency and 1.60 × 20 = 32.00
        // converted.
        assertEquals(new BigDecimal("32.00"), decimal("SELECT TOTAL FROM notacreditoimp WHERE NCRID = ? AND IMPID = 1", ncrId));
        assertEquals(new BigDecimal("1.60"), decimal("SELECT MONTOTAL FROM notacreditoimp WHERE NCRID = ? AND IMPID = 1", ncrId));
    }

    @Test
    void totalVacioCeroONegativoSeRechaza() throws Exception {
        int venId = ticket(1, 1, "1", articulo("W5D2", false), 1, "50.00");
        FutureTask<Object> t = descuento(venId);
        DConstructorNotaDes d = dialogo(DConstructorNotaDes.class);
        // Each case pairs the typed total with its refusal; an empty field gets the same message
        // as 0.00.
        String[][] casos = {{"", "El total no puede quedar en 0.00"}, {"0.00", "El total no puede quedar en 0.00"},
            {"-5", "El total no puede quedar en negativo"}};
        for (String[] c : casos) {
            llenar(d, "X", c[0]);
            assertEquals(c[1], mensaje(JOptionPane.OK_OPTION));
            // After each refusal the same dialog instance is still the open one, so the next case
            // types into it.
            assertSame(d, dialogo(DConstructorNotaDes.class));
        }
        // Cancelling the constructor leaves no sale on the panel.
        pulsar(d, "Cancelar");
        terminar(t);
        assertNull(panel.getVentaGeneral());
    }
}
