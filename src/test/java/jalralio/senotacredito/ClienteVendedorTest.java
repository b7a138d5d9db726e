/*
 * Drives the shared credit-note panel to check how the client and seller of a note in progress are
 * chosen, refused and saved. Each test seeds rows with sql and opens a note with devolucion. It
 * then changes the client or seller through their dialogs, saves with guardar and reads the stored
 * column back, most often through notaDe. Every panel action runs as a task from lanzar. The
 * dialogs that task opens are answered in the order the panel shows them, and only then is the
 * task handed to terminar.
 */
package jalralio.senotacredito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.math.BigDecimal;
import java.util.concurrent.FutureTask;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import jalralio.secliente.DDatosCliente;
import jalralio.sevendedores.DSelVendedor;
import jalralio.seventasc.DSelVentaR;
import jalralio.smodulos.jpa.Vendedor;

/** Cliente and Vendedor of a note in progress, with their refusals. */
class ClienteVendedorTest extends Escenario {

    /** Nuevo -> Devolución of the whole sale, as DConstructorNota opens it. */
    static void devolucion(int venId) throws Exception {
        // Kind, chooser and constructor are answered in the order Nuevo opens them, and the
        // constructor is accepted unchanged.
        FutureTask<Object> t = lanzar(panel::nuevo);
        elegirOpcion(dialogo(DTipoNotaCredito.class), "Devolución de mercancía");
        DSelVentaR sel = dialogo(DSelVentaR.class);
        edt(() -> {
            // The sale id is typed as the search text, and the found row is accepted with the
            // chooser's own method rather than a button.
            sel.buscar(String.valueOf(venId));
            sel.aceptar();
        });
        pulsar(dialogo(DConstructorNota.class), "Aceptar");
        terminar(t);
    }

    /**
     * Saving goes through cerrar and its DDevolucion dialog. The null sale afterwards shows the
     * note was finished and the panel emptied, which the later reads of notacredito rely on.
     */
    static void guardar() throws Exception {
        FutureTask<Object> t = lanzar(panel::cerrar);
        pulsar(dialogo(DDevolucion.class), "Aceptar");
        terminar(t);
        assertNull(panel.getVentaGeneral());
    }

    /** Vendedor -> chooses the seller in DSelVendedor. */
    static void elegirVendedor(int vndId) throws Exception {
        FutureTask<Object> t = lanzar(panel::vendedor);
        DSelVendedor d = dialogo(DSelVendedor.class);
        edt(() -> {
            @SuppressWarnings("unchecked")
            JList<Vendedor> l = componente(new Component[]{d}, JList.class);
            // The loop does not stop at a match, so if several rows carried the id the last one
            // would stay selected. With no match nothing is selected before Aceptar.
            for (int i = 0; i < l.getModel().getSize(); i++) {
                if (l.getModel().getElementAt(i).getVndId() == vndId) {
                    l.setSelectedIndex(i);
                }
            }
        });
        pulsar(d, "Aceptar");
        terminar(t);
    }

    /**
     * Finds the newest note through the ticket of the sale. A sale whose ticket row was deleted
     * finds nothing here, which is why the invoice test reads by facId instead.
     */
    static int notaDe(int venId) {
        return ((Number) valor("SELECT MAX(NCRID) FROM notacredito WHERE tckId = (SELECT TCKID FROM ticket WHERE venId = ?)", venId)).intValue();
    }

    /** The panel shows the text in one of its fields. */
    static void muestra(String texto) {
        // Hands esperar a lookup that yields null until some text field of the panel, at any
        // depth, holds exactly the text.
        esperar(() -> campo(panel.getComponents(), texto));
    }

    /**
     * Depth-first search over the component tree. Each component is checked before its children,
     * and the first JTextComponent whose text equals texto exactly is returned, or null when none
     * does; texto must not be null.
     */
    static JTextComponent campo(Component[] cs, String texto) {
        for (Component c : cs) {
            if (c instanceof JTextComponent && texto.equals(((JTextComponent) c).getText())) {
                return (JTextComponent) c;
            }
            JTextComponent t = c instanceof Container ? campo(((Container) c).getComponents(), texto) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /**
     * Only name and RFC vary. Status 1 and the zero flags are fixed, every address column is
     * empty, and the id sql returns is used as the new client's id.
     */
    static int cliente(String nombre, String rfc) {
        return sql("INSERT INTO cliente (NOMBRE, RFC, STATUS, RETENER, DESGLOSARIEPS, MAIL, DOMICILIO, NOEXT, NOINT, COLONIA, LOCALIDAD, CIUDAD, ESTADO, PAIS, CODIGOPOSTAL, TELEFONO)"
                + " VALUES (?, ?, 1, 0, 0, '', '', '', '', '', '', '', '', '', '', '')", nombre, rfc);
    }

    @Test
    void clienteDeUnTicketDePublicoEnGeneralSeCambiaYSeGuarda() throws Exception {
        // The nanoTime remainder keeps the RFC distinct between runs, so the search below finds
        // one row.
        String rfc = "W5C" + System.nanoTime() % 1000000000L;
        int cliId = cliente("CLIENTE W5 " + rfc, rfc);
        int venId = ticket(1, 1, "1", articulo("W5C1", false), 1, "58.00");
        devolucion(venId);
        FutureTask<Object> t = lanzar(panel::cliente);
        DDatosCliente d = dialogo(DDatosCliente.class);
        // It opens on the note's client, and finds the others by RFC (or name).
        JTable tabla = componente(new Component[]{d}, JTable.class);
        // The ticket was made for client 1, and the chooser opens with that client's row selected.
        edt(() -> assertEquals("PÚBLICO EN GENERAL", tabla.getValueAt(tabla.getSelectedRow(), 0)));
        // The RFC is typed in lower case. Finding exactly one row shows the filter ignores case.
        edt(() -> etiquetado(d.getContentPane(), "Buscar (nombre o RFC):").setText(rfc.toLowerCase()));
        edt(() -> assertEquals(1, tabla.getRowCount()));
        pulsar(d, "Aceptar");
        terminar(t);
        assertEquals(cliId, panel.getCliente().getCliId());
        muestra("CLIENTE W5 " + rfc);
        guardar();
        // The saved note carries the chosen client.
        assertEquals(cliId, ((Number) valor("SELECT cliId FROM notacredito WHERE NCRID = ?", notaDe(venId))).intValue());
    }

    @Test
    void clienteSeNiegaSinNotaYConClienteDelDocumento() throws Exception {
        // With no sale loaded, cliente only shows the message and changes nothing.
        FutureTask<Object> t = lanzar(panel::cliente);
        assertEquals("Primero debes seleccionar una venta para poder elegir el cliente", mensaje(JOptionPane.OK_OPTION));
        terminar(t);
        int cliId = cliente("CLIENTE W5 DOCUMENTO", "W5DOC");
        // The ticket is made for the client just inserted, so the note opens with it and Cliente
        // is then refused.
        devolucion(ticket(cliId, 1, "1", articulo("W5C2", false), 1, "58.00"));
        t = lanzar(panel::cliente);
        assertEquals("No puedes cambiar el cliente para esta nota de crédito", mensaje(JOptionPane.OK_OPTION));
        terminar(t);
        // The refusal leaves the note's client as it was.
        assertEquals(cliId, panel.getCliente().getCliId());
    }

    @Test
    void vendedorDeUnaVentaSinVendedorSeEligeYSeGuarda() throws Exception {
        // sql returns the new seller's id. The sale gets no seller, so the note opens without one
        // and Vendedor offers the chooser.
        int vndId = sql("INSERT INTO vendedor (NOMBRE, STATUS) VALUES ('VENDEDOR W5', 1)");
        int venId = ticket(1, 1, "1", articulo("W5V1", false), 1, "58.00");
        devolucion(venId);
        elegirVendedor(vndId);
        assertEquals(vndId, panel.getVendedor().getVndId());
        muestra("VENDEDOR W5");
        guardar();
        assertEquals(vndId, ((Number) valor("SELECT vndId FROM notacredito WHERE NCRID = ?", notaDe(venId))).intValue());
    }

    @Test
    void vendedorSeNiegaSinNotaYConVendedorDeLaVenta() throws Exception {
        // With no sale loaded, vendedor refuses the same way cliente does.
        FutureTask<Object> t = lanzar(panel::vendedor);
        assertEquals("Primero debes seleccionar una venta para poder elegir el vendedor", mensaje(JOptionPane.OK_OPTION));
        terminar(t);
        int vndId = sql("INSERT INTO vendedor (NOMBRE, STATUS) VALUES ('VENDEDOR W5 VENTA', 1)");
        int venId = ticket(1, 1, "1", articulo("W5V2", false), 1, "58.00");
        // The seller is set on the sale before the note opens, so the note takes it from the sale
        // and Vendedor is refused.
        sql("UPDATE venta SET vndId = ? WHERE VENID = ?", vndId, venId);
        devolucion(venId);
        assertEquals(vndId, panel.getVendedor().getVndId());
        t = lanzar(panel::vendedor);
        assertEquals("No puedes cambiar el vendedor para esta nota de crédito", mensaje(JOptionPane.OK_OPTION));
        terminar(t);
        // Closing the chooser of a sale without seller keeps none.
        edt(() -> panel.setVentaGeneral(null));
        devolucion(ticket(1, 1, "1", articulo("W5V3", false), 1, "58.00"));
        t = lanzar(panel::vendedor);
        pulsar(dialogo(DSelVendedor.class), "Cancelar");
        terminar(t);
        // Cancel leaves the seller null rather than picking one.
        assertNull(panel.getVendedor());
    }

    @Test
    void vendedorDeUnaFacturaDirectaSeEligeYSeGuardaConElDescuento() throws Exception {
        // A sale invoiced directly (no ticket) with a seller: the note takes the seller only from
        // ticketed sales, so it has none and one may be chosen.
        int vndId = sql("INSERT INTO vendedor (NOMBRE, STATUS) VALUES ('VENDEDOR W5 FACTURA', 1)");
        int venId = ticket(1, 1, "1", articulo("W5V4", false), 1, "58.00");
        // Deleting the ticket row leaves the sale without a ticket. The seller set next exists
        // only on the sale.
        sql("DELETE FROM ticket WHERE venId = ?", venId);
        sql("UPDATE venta SET vndId = ? WHERE VENID = ?", vndId, venId);
        // At most 89999999 is added to 900000000, which keeps the folio below Integer.MAX_VALUE,
        // so the (int) cast for descuento does not change it.
        long folio = 900000000L + System.nanoTime() % 90000000L;
        int facId = sql("INSERT INTO factura (FOLIO, SERIE, STATUS, TOTAL, MONTOTAL, TIPOCAMBIO, DECIMALES, PORPERIODO, FECHA, cliId, monId) VALUES (?, '', 1, 58, 0, 1, 2, 0, NOW(), 1, 1)", folio);
        // The facturaventa row ties the new invoice to the sale.
        sql("INSERT INTO facturaventa (facId, venId) VALUES (?, ?)", facId, venId);
        // descuento types its argument as search text, so here the invoice folio, not the sale id,
        // picks the document.
        FutureTask<Object> t = DescuentoTest.descuento((int) folio);
        DescuentoTest.llenar(dialogo(DConstructorNotaDes.class), "DESCUENTO", "11.60");
        terminar(t);
        // The document is the invoice, and the seller stays null although the sale has one.
        assertEquals("Factura", panel.getVentaGeneral().getDocumento());
        assertNull(panel.getVendedor());
        int otro = sql("INSERT INTO vendedor (NOMBRE, STATUS) VALUES ('VENDEDOR W5 NOTA', 1)");
        elegirVendedor(otro);
        guardar();
        // Both reads go by facId because the sale has no ticket for notaDe to follow.
        assertEquals(otro, ((Number) valor("SELECT vndId FROM notacredito WHERE facId = ?", facId)).intValue());
        assertEquals(new BigDecimal("11.60"), decimal("SELECT TOTAL FROM notacredito WHERE facId = ?", facId));
    }
}
