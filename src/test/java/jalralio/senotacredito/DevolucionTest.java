/*
 * Covers the return path of the credit-note panel, from picking a document to the lines kept on
 * the note. Data helpers seed clients, invoices, earlier notes and lots with sql, and dialog
 * helpers answer the kind, chooser, constructor and lot dialogs on the event thread.
 * notaDeUnaLinea builds the starting note that the Editar and Remover tests reuse. The tests check
 * the forms accepted in the Documento field and which documents and lines are offered or refused.
 * They also check the quantity and lot limits left by earlier notes, retentions and wallet
 * amounts, and that Editar and Remover change the note only when accepted.
 */
package jalralio.senotacredito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.jasypt.util.text.BasicTextEncryptor;
import org.junit.jupiter.api.Test;

import jalralio.selote.DLoteCompra;
import jalralio.selote.DLoteManualEnt;
import jalralio.seventasc.DSelVentaR;
import jalralio.smodulos.VentaGeneral;
import jalralio.smodulos.jpa.DetalleNLote;
import jalralio.smodulos.jpa.Lote;

/** Nuevo -> Devolución, the document typed in "Documento:", Editar and Remover. */
class DevolucionTest extends Escenario {

    // ---- data -------------------------------------------------------------------------------

    /** A client whose name only this test uses, so the chooser finds its documents by it. */
    static String cliente(String nombre, boolean retener) {
        // Every such client gets the same RFC, so lookups go by the name, which unico keeps
        // distinct.
        sql("INSERT INTO cliente (NOMBRE, RFC, STATUS, RETENER, DESGLOSARIEPS) VALUES (?, 'XAXX010101000', 1, ?, 0)", nombre, retener);
        return nombre;
    }

    static int cliId(String nombre) {
        // Expects exactly one client with that name. An unknown name yields null, and intValue
        // then throws a NullPointerException.
        return ((Number) valor("SELECT CLIID FROM cliente WHERE NOMBRE = ?", nombre)).intValue();
    }

    static String unico(String p) {
        // The nanoTime suffix keeps generated keys and names distinct between calls.
        return p + System.nanoTime();
    }

    static int factura(String tabla, String serie, long folio, String cli, int... ventas) {
        // tabla names the invoice table, and with "venta" appended its link table. Each invoice
        // gets total 10 and status 1, and its client is found by name.
        int id = sql("INSERT INTO " + tabla + " (SERIE, FOLIO, FECHA, TOTAL, MONTOTAL, TIPOCAMBIO, DECIMALES, PORPERIODO, STATUS, cliId, monId)"
                + " VALUES (?, ?, NOW(), 10, 0, 1, 2, 0, 1, ?, 1)", serie, folio, cliId(cli));
        for (int v : ventas) {
            // The link insert lists no columns, so it depends on the link table's column order:
            // invoice id first, then sale id.
            sql("INSERT INTO " + tabla + "venta VALUES (?, ?)", id, v);
        }
        return id;
    }

    /** An earlier note (status 1 or -1) that returned cant of the sale line; returns its id. */
    static int notaPrevia(int status, int venId, int artId, String cant) {
        // The header has a zero total and client 1. Its detallen row ties cant units to the sale
        // and article, and the status decides whether they count.
        int ncr = sql("INSERT INTO notacredito (STATUS, FECHA, TOTAL, cliId, monId) VALUES (?, NOW(), 0, 1, 1)", status);
        sql("INSERT INTO detallen (NCRID, VENID, ARTID, CANTIDAD, CLAVE, DESCRIPCION, UNIDAD) VALUES (?, ?, ?, ?, '', '', 'PZA')", ncr, venId, artId, cant);
        return ncr;
    }

    static int lote(int artId, String num) {
        // Each lot starts with 5 units, initial and current, and status 1.
        return sql("INSERT INTO lote (NUMLOTE, EXISINICIAL, EXISACTUAL, STATUS, artId) VALUES (?, 5, 5, 1, ?)", num, artId);
    }

    // ---- dialogs ----------------------------------------------------------------------------

    static void tipo(int t) {
        // 1 picks returns, and any other value picks discount.
        elegirOpcion(dialogo(DTipoNotaCredito.class), t == 1 ? "Devolución de mercancía" : "Descuento / bonificación");
    }

    /** The chooser after searching the text, with the first row of that document kind selected. */
    static DSelVentaR selector(String texto, String documento) {
        // All on the event thread. A missing document fails with the labels found, and indexOf
        // selects the first row that matches.
        DSelVentaR s = dialogo(DSelVentaR.class);
        edt(() -> {
            s.buscar(texto);
            List<String> docs = documentos(s);
            assertTrue(docs.contains(documento), docs.toString());
            s.seleccionar(docs.indexOf(documento));
        });
        return s;
    }

    static List<String> documentos(DSelVentaR s) {
        // Each label joins columns 0 and 1 with a space, the same form the tests build, such as
        // "Ticket " followed by the sale id.
        JTable t = componente(new Component[]{s}, JTable.class);
        List<String> l = new ArrayList<>();
        for (int r = 0; r < t.getRowCount(); r++) {
            l.add(t.getValueAt(r, 0) + " " + t.getValueAt(r, 1));
        }
        return l;
    }

    /** Nuevo -> Devolución -> the client's document -> the constructor. */
    static DConstructorNota elegir(String cli, String documento) {
        // Must run inside a task started on Nuevo. It returns the constructor without touching its
        // lines.
        tipo(1);
        DSelVentaR s = selector(cli, documento);
        edt(s::aceptar);
        return dialogo(DConstructorNota.class);
    }

    static ConstructorNota linea(List<ConstructorNota> l, int artId) {
        // Throws NoSuchElementException when the article has no line, so callers also use it to
        // assert that a line is offered.
        return l.stream().filter(cn -> cn.getDetalleV().getArticulo().getArtId() == artId).findFirst().orElseThrow();
    }

    static void cambiar(DConstructorNota dc, int artId, boolean sel, String cant) {
        edt(() -> {
            // Selection and quantity are written straight into the constructor's line object on
            // the event thread; the dialog's totals then reflect them.
            ConstructorNota cn = linea(dc.getListaConstructor(), artId);
            cn.setSeleccionado(sel);
            cn.setCantidad(new BigDecimal(cant));
        });
    }

    /** Escape, as the user closes a dialog without accepting. */
    static void escape(JDialog d) {
        edt(() -> {
            JRootPane rp = d.getRootPane();
            // Looks up the action bound to Escape in the root pane and runs it directly with a
            // null event. A dialog with no such binding would fail with a NullPointerException.
            Object k = rp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
            rp.getActionMap().get(k).actionPerformed(null);
        });
    }

    static boolean visible(Class<? extends Window> c) {
        // Only showing windows count, so a hidden or disposed dialog of the class is ignored.
        for (Window w : Window.getWindows()) {
            if (c.isInstance(w) && w.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Types a new lot, expiring 31/12/2030, in the first row of DLoteCompra. */
    static void loteNuevo(DLoteCompra d, String num, BigDecimal cant) {
        // Writes straight into the table model, with no cell editor involved. The caller runs it
        // on the event thread, and repeated calls overwrite the same first row.
        JTable t = componente(new Component[]{d}, JTable.class);
        t.setValueAt(num, 0, 0);
        t.setValueAt("31/12/2030", 0, 1);
        t.setValueAt(cant, 0, 2);
    }

    static int filaLote(JDialog d, String num) {
        // Returns the first row whose column 0 equals num. When none does, the AssertionError
        // carries the lot number.
        JTable t = componente(new Component[]{d}, JTable.class);
        for (int r = 0; r < t.getRowCount(); r++) {
            if (num.equals(t.getValueAt(r, 0))) {
                return r;
            }
        }
        throw new AssertionError(num);
    }

    static BigDecimal d2(BigDecimal b) {
        // BigDecimal.equals compares scale, and 58.0 and 58.00 are not equal, so amounts are
        // brought to two places, rounded half up, before assertions; null passes through.
        return b == null ? null : b.setScale(2, RoundingMode.HALF_UP);
    }

    /** A ticket of two articles (2 × 116.00 and 3 × 58.00) for a client of its own. */
    static int[] ticketDeDos(String cli) {
        int a = articulo(unico("W3A"), false);
        int b = articulo(unico("W3B"), false);
        // Returns the sale id, then the two article ids; the sale totals 2 × 116 + 3 × 58 =
        // 406.00.
        return new int[]{ticket(cliId(cli), 1, "1", a, 2, "116", b, 3, "58"), a, b};
    }

    /** The first line left out, 1 of the 3 units of the second returned. */
    static int[] notaDeUnaLinea() throws Exception {
        // Returns sale id, first and second article ids, and the client id, in that order.
        String cli = cliente(unico("W3 CLIENTE "), false);
        int[] t = ticketDeDos(cli);
        FutureTask<Object> f = lanzar(panel::nuevo);
        DConstructorNota dc = elegir(cli, "Ticket " + t[0]);
        assertEquals(new BigDecimal("406.00"), d2(dc.getTotal()));
        // The first line is unselected, so its quantity of 2 does not count.
        cambiar(dc, t[1], false, "2");
        cambiar(dc, t[2], true, "1");
        // Only 1 × 58.00 of the second line is left selected.
        assertEquals(new BigDecimal("58.00"), d2(dc.getTotal()));
        pulsar(dc, "Aceptar");
        terminar(f);
        return new int[]{t[0], t[1], t[2], cliId(cli)};
    }

    // ---- tests ------------------------------------------------------------------------------

    @Test
    void devolucionDeUnaLineaDeUnTicket() throws Exception {
        int[] t = notaDeUnaLinea();
        // The panel now holds the chosen sale, a return note and a single selected line of
        // quantity 1.
        assertEquals(t[0], panel.getVentaGeneral().getVenta().getVenId());
        assertTrue(panel.isDevolucion());
        assertEquals(1, panel.getListaConstructorSel().size());
        ConstructorNota cn = panel.getListaConstructorSel().get(0);
        assertEquals(t[2], cn.getDetalleV().getArticulo().getArtId());
        assertEquals(0, BigDecimal.ONE.compareTo(cn.getCantidad()));
        assertEquals(t[3], panel.getCliente().getCliId());
        // 58.00 with tax is 58.00 / 1.16 = 50.00 without it.
        assertEquals(new BigDecimal("58.00"), d2(panel.getTotal()));
        assertEquals(new BigDecimal("50.00"), d2(panel.getSubtotal()));
        // No wallet movement was recorded for this sale, and getMonedas stays null.
        assertNull(panel.getMonedas());
    }

    @Test
    void documentoEscritoEnDocumento() throws Exception {
        // The Documento field is found by its tooltip.
        JTextField tf = campo(panel);
        // A ticket number that matches no sale ends with the message and leaves the panel without
        // a sale.
        edt(() -> tf.setText("T-999999999999999"));
        FutureTask<Object> f = lanzar(tf::postActionEvent);
        assertEquals("No existe ninguna Venta", mensaje(JOptionPane.OK_OPTION));
        terminar(f);
        assertNull(panel.getVentaGeneral());

        // A sale with a rounding line (AJXRED1): the line is never offered.
        int a = articulo(unico("W3A"), false);
        // The rounding article is read by its key and must already exist in the database.
        int red = ((Number) valor("SELECT ARTID FROM articulo WHERE CLAVE = 'AJXRED1'")).intValue();
        int[] t = {ticket(cliId(cliente(unico("W3 CLIENTE "), false)), 1, "1", a, 2, "116", red, 1, "0.01")};
        // Lower case and spaces around the dash are still accepted for the ticket form.
        edt(() -> tf.setText("t - " + t[0]));
        f = lanzar(tf::postActionEvent);
        tipo(1);
        DConstructorNota dc = dialogo(DConstructorNota.class);
        // A typed document skips the chooser: after the kind dialog the constructor opens
        // directly.
        assertFalse(visible(DSelVentaR.class));
        pulsar(dc, "Aceptar");
        terminar(f);
        assertEquals(t[0], panel.getVentaGeneral().getVenta().getVenId());
        // Only the 2 × 116 line is offered, giving 232.00; the 0.01 line is left out.
        assertEquals(1, panel.getListaConstructor().size());
        assertEquals(new BigDecimal("232.00"), d2(panel.getTotal()));
    }

    @Test
    void documentoEscritoQueNoSeUsaNoQuedaPendiente() throws Exception {
        JTextField tf = campo(panel);
        String cli = cliente(unico("W3 PENDIENTE "), false);
        int[] t = ticketDeDos(cli);
        edt(() -> tf.setText("T-" + t[0]));
        FutureTask<Object> f = lanzar(tf::postActionEvent);
        // Escape on the kind dialog ends the typed entry.
        escape(dialogo(DTipoNotaCredito.class));
        terminar(f);
        // The next Nuevo shows the chooser, so the typed document was not kept for it.
        f = lanzar(panel::nuevo);
        tipo(1);
        pulsar(dialogo(DSelVentaR.class), "Cancelar");
        terminar(f);

        // A typed document that is refused is not offered again and again.
        int srv = sql("INSERT INTO serviciorpm VALUES ()");
        int art = articulo(unico("W3R"), false);
        sql("UPDATE articulo SET srpId = ? WHERE ARTID = ?", srv, art);
        int v = ticket(cliId(cli), 1, "1", art, 1, "50");
        edt(() -> tf.setText("T-" + v));
        f = lanzar(tf::postActionEvent);
        tipo(1);
        // After the refusal the chooser opens, not the typed document again; Cancel ends the
        // entry.
        assertTrue(mensaje(JOptionPane.OK_OPTION).contains("Recarga/Pago de Servicio"));
        pulsar(dialogo(DSelVentaR.class), "Cancelar");
        terminar(f);
        assertNull(panel.getVentaGeneral());
    }

    /**
     * Depth-first search for a JTextField whose tooltip equals the panel's tooltip text; returns
     * null when none matches, and panel.getTooltipText must not be null.
     */
    static JTextField campo(Container c) {
        for (Component comp : c.getComponents()) {
            if (comp instanceof JTextField && panel.getTooltipText().equals(((JTextField) comp).getToolTipText())) {
                return (JTextField) comp;
            }
            if (comp instanceof Container) {
                JTextField tf = campo((Container) comp);
                if (tf != null) {
                    return tf;
                }
            }
        }
        return null;
    }

    @Test
    void selectorDeDocumentosYBuscador() throws Exception {
        String cli = cliente(unico("W3 SELECTOR "), false);
        int cl = cliId(cli);
        // One folio is shared by the remisión, the nota and three invoices, so one search by folio
        // reaches them all; the serie is W plus up to five digits.
        long folio = System.nanoTime() % 1_000_000_000_000L;
        String serie = "W" + (System.nanoTime() % 100000);
        int tck = ticket(cl, 1, "1", articulo(unico("W3S"), false), 1, "10");
        int rem = ticket(cl, 1, "1", articulo(unico("W3S"), false), 1, "10");
        int nota = ticket(cl, 1, "1", articulo(unico("W3S"), false), 1, "10");
        // The ticket rows of rem and nota are replaced by remision and nota rows, so those sales
        // are listed under those documents instead.
        sql("DELETE FROM ticket WHERE venId IN (?, ?)", rem, nota);
        sql("INSERT INTO remision (FOLIO, venId) VALUES (?, ?)", folio, rem);
        sql("INSERT INTO nota (FOLIO, venId) VALUES (?, ?)", folio, nota);
        // The plain invoice has an empty serie and covers tck. The CBB invoice covers rem, and the
        // CFDI invoice covers nota.
        factura("factura", "", folio, cli, tck);
        factura("facturacbb", serie, folio, cli, rem);
        int cfdi = factura("facturacfdi", serie, folio, cli, nota);
        // A cancelled invoice is never offered.
        factura("facturacfdi", serie, folio + 1, cli, tck);
        // The cancelled CFDI invoice, with the next folio, also covers tck.
        sql("UPDATE facturacfdi SET STATUS = -1 WHERE FOLIO = ? AND SERIE = ?", folio + 1, serie);

        // Closing the kind dialog gives -1: no chooser.
        FutureTask<Object> f = lanzar(panel::nuevo);
        escape(dialogo(DTipoNotaCredito.class));
        terminar(f);
        assertFalse(visible(DSelVentaR.class));

        f = lanzar(panel::nuevo);
        tipo(1);
        // The search by client name lists every document of the client, and the CFDI invoice must
        // be among them.
        DSelVentaR s = selector(cli, "Factura CFDI " + serie + "-" + folio);
        Set<String> docs = new HashSet<>();
        edt(() -> docs.addAll(documentos(s)));
        // Equality of the whole set shows the cancelled invoice is not listed, while the invoiced
        // ticket still is.
        assertEquals(Set.of("Ticket " + tck, "Remisión " + folio, "Nota " + folio, "Factura " + folio,
                "Factura CBB " + serie + "-" + folio, "Factura CFDI " + serie + "-" + folio), docs);
        // A search by folio finds the documents numbered with it. The ticket, whose label carries
        // the sale id, is not among them.
        edt(() -> s.buscar(String.valueOf(folio)));
        assertTrue(documentos(s).containsAll(List.of("Remisión " + folio, "Factura " + folio, "Factura CFDI " + serie + "-" + folio)));
        assertFalse(documentos(s).contains("Ticket " + tck));
        pulsar(s, "Cancelar");
        terminar(f);
        assertNull(panel.getVentaGeneral());
        assertFalse(visible(DConstructorNota.class));

        // The forms the tooltip tells.
        assertEquals(cfdi, panel.getVenta("FCFDI-" + serie + "-" + folio).getFacturacfdi().getFcfId());
        VentaGeneral vg = panel.getVenta("f-" + folio);
        assertEquals("Factura", vg.getDocumento());
        // The plain invoice found by folio is the one covering ticket tck.
        assertEquals(tck, vg.getFactura().getVentaList().get(0).getVenId());
        assertEquals("Remisión", panel.getVenta("R-" + folio).getDocumento());
        assertEquals("Factura CBB", panel.getVenta("FCBB " + serie + " " + folio).getDocumento());
        // Null for the cancelled invoice, for a ticket written with a serie and for an unknown
        // prefix.
        assertNull(panel.getVenta("FCFDI-" + serie + "-" + (folio + 1)));
        assertNull(panel.getVenta("T-" + serie + "-" + tck));
        assertNull(panel.getVenta("X-" + folio));
    }

    @Test
    void devolucionDeUnaFacturaPorPeriodo() throws Exception {
        String cli = cliente(unico("W3 PERIODO "), false);
        int ven = sql("INSERT INTO vendedor (NOMBRE, STATUS) VALUES ('W3 VENDEDOR', 1)");
        int[] v = new int[3];
        int[] art = new int[3];
        for (int i = 0; i < 3; i++) {
            art[i] = articulo(unico("W3P"), false);
            v[i] = ticket(cliId(cli), 1, "1", art[i], 1, "10");
        }
        // PORPERIODO becomes 1 for v[0] and v[2], and 0 for v[1], where the comparison is false;
        // all three get the seller.
        sql("UPDATE venta SET vndId = ?, PORPERIODO = (VENID <> ?) WHERE VENID IN (?, ?, ?)", ven, v[1], v[0], v[1], v[2]);
        long fol = System.nanoTime() % 1_000_000_000_000L;
        int fac = factura("factura", "", fol, cli, v[0], v[1], v[2]);
        // factura inserts with PORPERIODO 0, so the invoice is marked afterwards.
        sql("UPDATE factura SET PORPERIODO = 1 WHERE FACID = ?", fac);
        FutureTask<Object> f = lanzar(panel::nuevo);
        DConstructorNota dc = elegir(cli, "Factura " + fol);
        List<ConstructorNota> l = new ArrayList<>();
        edt(() -> l.addAll(dc.getListaConstructor()));
        // Only the two sales marked by period are offered. linea fails if either of their articles
        // is missing.
        assertEquals(2, l.size());
        linea(l, art[0]);
        linea(l, art[2]);
        pulsar(dc, "Aceptar");
        terminar(f);
        assertEquals(fac, panel.getVentaGeneral().getFactura().getFacId());
        // 2 × 10 = 20.00, and the seller and client come from the sales and the invoice.
        assertEquals(new BigDecimal("20.00"), d2(panel.getTotal()));
        assertEquals(ven, panel.getVendedor().getVndId());
        assertEquals(cliId(cli), panel.getCliente().getCliId());
    }

    @Test
    void nuevoRechazaDocumentosQueNoProceden() throws Exception {
        // Invoiced ticket: asks first; No ends Nuevo.
        String cli = cliente(unico("W3 FACTURADO "), false);
        int[] t = ticketDeDos(cli);
        // The ticket is linked to a plain invoice, which makes it an invoiced ticket.
        factura("factura", "", t[0], cli, t[0]);
        FutureTask<Object> f = lanzar(panel::nuevo);
        tipo(1);
        edt(selector(cli, "Ticket " + t[0])::aceptar);
        // The question is answered No, which ends Nuevo without a note.
        assertTrue(mensaje(JOptionPane.NO_OPTION).startsWith("El documento seleccionado está facturado"));
        terminar(f);
        assertNull(panel.getVentaGeneral());

        // Recharge/service article: refused, the chooser comes back.
        cli = cliente(unico("W3 RECARGA "), false);
        int srv = sql("INSERT INTO serviciorpm VALUES ()");
        int art = articulo(unico("W3R"), false);
        sql("UPDATE articulo SET srpId = ? WHERE ARTID = ?", srv, art);
        int v = ticket(cliId(cli), 1, "1", art, 1, "50");
        f = lanzar(panel::nuevo);
        tipo(1);
        edt(selector(cli, "Ticket " + v)::aceptar);
        // The refusal leaves the chooser open for another document.
        assertEquals("No se puede realizar una nota de crédito de un documento que tenga un artículo de Recarga/Pago de Servicio",
                mensaje(JOptionPane.OK_OPTION));
        pulsar(dialogo(DSelVentaR.class), "Cancelar");
        terminar(f);
        assertNull(panel.getVentaGeneral());

        // An invoice of two sales, one of them on credit.
        cli = cliente(unico("W3 CREDITO "), false);
        int v1 = ticket(cliId(cli), 1, "1", articulo(unico("W3C"), false), 1, "50");
        int v2 = ticket(cliId(cli), 1, "1", articulo(unico("W3C"), false), 1, "50");
        sql("UPDATE venta SET LETRA = 'CINCUENTA PESOS' WHERE VENID IN (?, ?)", v1, v2);
        // Only v2 has a credit row. The refusal names it as T followed by its sale id.
        sql("INSERT INTO creditocliente (TOTAL, ABONADO, STATUS, cliId, venId) VALUES (50, 0, 1, ?, ?)", cliId(cli), v2);
        long fol = System.nanoTime() % 1_000_000_000_000L;
        factura("factura", "", fol, cli, v1, v2);
        f = lanzar(panel::nuevo);
        tipo(1);
        edt(selector(cli, "Factura " + fol)::aceptar);
        assertEquals("No se puede realizar la nota de crédito, el documento T " + v2 + " está a crédito", mensaje(JOptionPane.OK_OPTION));
        // Escape on the chooser ends Nuevo.
        escape(dialogo(DSelVentaR.class));
        terminar(f);
        assertNull(panel.getVentaGeneral());
    }

    @Test
    void cantidadesQueNoSePuedenDevolver() throws Exception {
        String cli = cliente(unico("W3 CANTIDAD "), false);
        int[] t = ticketDeDos(cli);
        // The line of t[2] sold 3. A note with status 1 returned 2 of them; the one with status -1
        // returned 1, which does not count, so 1 unit is left.
        notaPrevia(1, t[0], t[2], "2");
        notaPrevia(-1, t[0], t[2], "1");
        FutureTask<Object> f = lanzar(panel::nuevo);
        DConstructorNota dc = elegir(cli, "Ticket " + t[0]);

        // 3 units of a line that sold 2 are refused.
        cambiar(dc, t[1], true, "3");
        pulsar(dc, "Aceptar");
        assertEquals("Existe un error en la cantidad de un artículo", mensaje(JOptionPane.OK_OPTION));
        // With both lines unselected the total is 0.00, which is refused.
        cambiar(dc, t[1], false, "2");
        cambiar(dc, t[2], false, "3");
        pulsar(dc, "Aceptar");
        assertEquals("El total no puede quedar en 0.00", mensaje(JOptionPane.OK_OPTION));

        // 2 of the 3 units went back with an earlier note (the cancelled one does not count).
        cambiar(dc, t[2], true, "2");
        pulsar(dc, "Aceptar");
        String m = mensaje(JOptionPane.OK_OPTION);
        // The message gives the asked 2, the 2 already returned, and the limit 3 − 2 = 1.
        assertTrue(m.startsWith("No puedes devolver la cantidad de 2 del artículo"), m);
        assertTrue(m.contains("Este artículo tiene una devolución de 2"), m);
        assertTrue(m.contains("No debes sobrepasar la cantidad de 1"), m);
        // After each refusal the constructor stays open, and the same Nuevo task continues.
        assertTrue(dc.isShowing());
        cambiar(dc, t[2], true, "1");
        pulsar(dc, "Aceptar");
        terminar(f);
        // The accepted 1 unit of the 58.00 line.
        assertEquals(new BigDecimal("58.00"), d2(panel.getTotal()));
    }

    @Test
    void loteDeLaVentaRecibeLasUnidades() throws Exception {
        String cli = cliente(unico("W3 LOTES "), false);
        int art = articulo(unico("W3L"), true);
        String n1 = unico("L1-");
        String n2 = unico("L2-");
        int l1 = lote(art, n1);
        int l2 = lote(art, n2);
        int v = ticket(cliId(cli), 1, "1", art, 3, "10");
        // The line is flagged as sold from lots: 2 units from l1 and 1 from l2.
        sql("UPDATE detallev SET LOTE = 1 WHERE VENID = ?", v);
        sql("INSERT INTO detallevlote (VENID, ARTID, LOTID, CANTIDAD) VALUES (?, ?, ?, 2), (?, ?, ?, 1)", v, art, l1, v, art, l2);
        int ncr = notaPrevia(1, v, art, "1");
        // The earlier note took 1 unit back into l1, so each lot can take back at most 1 more.
        sql("INSERT INTO detallenlote (NCRID, VENID, ARTID, LOTID, CANTIDAD) VALUES (?, ?, ?, ?, 1)", ncr, v, art, l1);

        FutureTask<Object> f = lanzar(panel::nuevo);
        DConstructorNota dc = elegir(cli, "Ticket " + v);
        cambiar(dc, art, true, "2");
        pulsar(dc, "Aceptar");
        // With lots on the sale line, the manual entry dialog lists them to spread the returned
        // units.
        DLoteManualEnt d = dialogo(DLoteManualEnt.class);
        int r1 = filaLote(d, n1);
        int r2 = filaLote(d, n2);
        JTable tl = componente(new Component[]{d}, JTable.class);
        // Column 3 holds the quantity returned to that lot.
        edt(() -> tl.setValueAt(new BigDecimal("2"), r1, 3));
        // aceptar runs as its own task because it may stop on a message. That task is not awaited.
        lanzar(d::aceptar);
        assertEquals("La cantidad del lote " + n1 + " sobrepasa el máximo de 1", mensaje(JOptionPane.OK_OPTION));
        edt(() -> tl.setValueAt(BigDecimal.ONE, r1, 3));
        lanzar(d::aceptar);
        // The lot quantities must add up to the 2 units chosen in the constructor.
        assertEquals("La suma de las cantidades (1) debe ser igual a 2", mensaje(JOptionPane.OK_OPTION));
        edt(() -> tl.setValueAt(BigDecimal.ONE, r2, 3));
        lanzar(d::aceptar);
        terminar(f);

        List<DetalleNLote> dl = panel.getListaConstructorSel().get(0).getListaDetalleLote();
        assertEquals(2, dl.size());
        for (DetalleNLote dnl : dl) {
            assertTrue(Set.of(l1, l2).contains(dnl.getLote().getLotId()));
            assertEquals(0, BigDecimal.ONE.compareTo(dnl.getCantidad()));
        }
        // One DetalleNLote of 1 unit per lot; the total is 2 × 10 = 20.00.
        assertEquals(new BigDecimal("20.00"), d2(panel.getTotal()));
    }

    @Test
    void articuloConLotesSinLotesEnLaVenta() throws Exception {
        String cli = cliente(unico("W3 LOTENUEVO "), false);
        int art = articulo(unico("W3N"), true);
        int v = ticket(cliId(cli), 1, "1", art, 3, "10");
        FutureTask<Object> f = lanzar(panel::nuevo);
        DConstructorNota dc = elegir(cli, "Ticket " + v);
        cambiar(dc, art, true, "1");
        pulsar(dc, "Aceptar");
        // The article uses lots but the sale recorded none, so a DLoteCompra opens to type the
        // lots of the returned units.
        DLoteCompra d = dialogo(DLoteCompra.class);
        String num = unico("N-");
        edt(() -> loteNuevo(d, num, new BigDecimal("2")));
        lanzar(d::aceptar);
        // The 2 typed against the 1 returned unit is refused.
        assertEquals("La suma de las cantidades (2) debe ser igual a 1", mensaje(JOptionPane.OK_OPTION));
        edt(() -> loteNuevo(d, num, BigDecimal.ONE));
        lanzar(d::aceptar);
        terminar(f);

        List<Lote> l = panel.getListaConstructorSel().get(0).getListaLotes();
        assertEquals(1, l.size());
        assertEquals(num, l.get(0).getNumLote());
        // The lot is new and still without an id; its current stock equals the returned unit.
        assertNull(l.get(0).getLotId());
        assertEquals(art, l.get(0).getArticulo().getArtId());
        assertEquals(0, BigDecimal.ONE.compareTo(l.get(0).getExisActual()));
    }

    @Test
    void retencionesYMonederoDeLaVenta() throws Exception {
        String cli = cliente(unico("W3 RETENER "), true);
        int cl = cliId(cli);
        int art = articulo(unico("W3T"), false);
        // A 10 percent tax row with TRAS 0, linked to the article, for a client created with
        // retener true.
        int isr = sql("INSERT INTO impuesto (NOMBRE, IMPUESTO, TRAS, LOCAL, ORDEN, ACTIVO) VALUES ('ISR 10%', 10, 0, 0, 9, 0)");
        sql("INSERT INTO articuloimpuesto (artId, impId) VALUES (?, ?)", art, isr);
        int v = ticket(cl, 1, "1", art, 2, "116");
        // Wallet amounts are stored encrypted with BasicTextEncryptor, using the client id as
        // password.
        BasicTextEncryptor bte = new BasicTextEncryptor();
        bte.setPassword("" + cl);
        int mdr = sql("INSERT INTO monedero (SALDO, cliId) VALUES (?, ?)", bte.encrypt("0"), cl);
        sql("INSERT INTO movimientomon (FECHA, MONEDAS, SALDO, PUNTOS, COMENTARIO, TIPO, STATUS, mdrId, venId) VALUES (NOW(), ?, '', '', '', 0, 1, ?, ?)",
                bte.encrypt("-40"), mdr, v);
        // A movement of another kind is not counted.
        sql("INSERT INTO movimientomon (FECHA, MONEDAS, SALDO, PUNTOS, COMENTARIO, TIPO, STATUS, mdrId, venId) VALUES (NOW(), ?, '', '', '', 1, 1, ?, ?)",
                bte.encrypt("-99"), mdr, v);

        FutureTask<Object> f = lanzar(panel::nuevo);
        DConstructorNota dc = elegir(cli, "Ticket " + v);
        cambiar(dc, art, true, "1");
        // 1 unit at 116.00 is 100.00 before tax, and 10 percent of it is 10.00 retained.
        assertEquals(new BigDecimal("10.00"), d2(dc.getRetenciones()));
        pulsar(dc, "Aceptar");
        terminar(f);
        assertEquals(new BigDecimal("10.00"), d2(panel.getRetenciones()));
        // 116.00 − 10.00 = 106.00. The wallet share is 40.00 × 106.00 / 232.00 = 18.2758…, which
        // d2 rounds to 18.28.
        assertEquals(new BigDecimal("106.00"), d2(panel.getTotal()));
        // 106.00 of a 232.00 sale that used 40.00 of the wallet.
        assertEquals(new BigDecimal("18.28"), d2(panel.getMonedas()));
    }

    @Test
    void editarReabreConLasCantidadesElegidas() throws Exception {
        int[] t = notaDeUnaLinea();
        // The panel's lines before Editar are kept to compare identity with the dialog's.
        List<ConstructorNota> antes = panel.getListaConstructor();
        FutureTask<Object> f = lanzar(panel::editar);
        DConstructorNota dc = dialogo(DConstructorNota.class);
        List<ConstructorNota> l = new ArrayList<>();
        edt(() -> l.addAll(dc.getListaConstructor()));
        assertFalse(linea(l, t[1]).isSeleccionado());
        assertEquals(0, BigDecimal.ONE.compareTo(linea(l, t[2]).getCantidad()));
        // Editar works on copies of the lines, so a change in the dialog does not touch the panel
        // until accepted.
        assertNotSame(linea(antes, t[2]), linea(l, t[2]));
        assertEquals(new BigDecimal("58.00"), d2(dc.getTotal()));
        // Changed and closed without accepting: the note keeps what it had.
        cambiar(dc, t[2], true, "3");
        escape(dc);
        terminar(f);
        assertEquals(0, BigDecimal.ONE.compareTo(linea(panel.getListaConstructor(), t[2]).getCantidad()));
        assertEquals(new BigDecimal("58.00"), d2(panel.getTotal()));

        f = lanzar(panel::editar);
        DConstructorNota dc2 = dialogo(DConstructorNota.class);
        cambiar(dc2, t[2], true, "2");
        cambiar(dc2, t[1], true, "1");
        pulsar(dc2, "Aceptar");
        terminar(f);
        assertEquals(2, panel.getListaConstructorSel().size());
        // Two selected lines: 2 × 58.00 + 1 × 116.00 = 232.00.
        assertEquals(new BigDecimal("232.00"), d2(panel.getTotal()));
    }

    @Test
    void removerPreguntaYLimpia() throws Exception {
        notaDeUnaLinea();
        FutureTask<Object> f = lanzar(panel::nuevo);
        // With a note in progress Nuevo asks first, and No keeps the note.
        assertTrue(mensaje(JOptionPane.NO_OPTION).startsWith("Tienes una nota de crédito sin finalizar"));
        terminar(f);
        f = lanzar(panel::remover);
        // No on Remover keeps the sale and total.
        assertTrue(mensaje(JOptionPane.NO_OPTION).startsWith("Estás seguro de remover"));
        terminar(f);
        assertNotNull(panel.getVentaGeneral());
        assertEquals(new BigDecimal("58.00"), d2(panel.getTotal()));

        f = lanzar(panel::remover);
        // Yes empties sale, client, total and both line lists.
        mensaje(JOptionPane.YES_OPTION);
        terminar(f);
        assertNull(panel.getVentaGeneral());
        assertNull(panel.getCliente());
        assertNull(panel.getTotal());
        assertTrue(panel.getListaConstructorSel().isEmpty());
        assertTrue(panel.getListaConstructor().isEmpty());
    }
}
