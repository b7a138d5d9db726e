/*
 * End-to-end tests of closing a credit note without CFDI. Each test inserts its data with SQL,
 * then drives the panel and its dialogs from the test thread. Actions that open modal dialogs are
 * started with lanzar and awaited with terminar, so the test can answer the dialogs in between.
 * The saved rows, balances and stocks are then checked with SQL queries.
 */
package jalralio.senotacredito;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jasypt.util.text.BasicTextEncryptor;
import org.junit.jupiter.api.Test;

import jalralio.seimpresoras.PImpresoras;
import jalralio.seimpresoras.TImpresora;
import jalralio.selote.DLoteCompra;
import jalralio.selote.DLoteManualEnt;
import jalralio.seventasc.DSelVentaR;
import jalralio.sutil.dialogs.DContar;

/** Cerrar without CFDI: each note from Nuevo to its saved rows. */
class CerrarTest extends Escenario {

    private static int n;

    /**
     * Article codes unique across runs and within one run: the clock's last eight digits plus a
     * counter, for example "W4-12345678-3".
     */
    static String clave() {
        return "W4-" + System.currentTimeMillis() % 100000000 + "-" + (++n);
    }

    /**
     * Inserts an active client with no retention and no IEPS breakdown; the mail is the only
     * varying field. The result of sql is used as the client id.
     */
    static int cliente(String mail) {
        return sql("INSERT INTO cliente (NOMBRE, RFC, DOMICILIO, NOEXT, NOINT, COLONIA, LOCALIDAD, CIUDAD, ESTADO, PAIS, CODIGOPOSTAL, TELEFONO, MAIL, RETENER, DESGLOSARIEPS, STATUS)"
                + " VALUES ('CLIENTE W4', 'XAXX010101000', '', '', '', '', '', '', '', 'MÉXICO', '', '', ?, 0, 0, 1)", mail);
    }

    static BigDecimal bd(String v) {
        return new BigDecimal(v);
    }

    /**
     * The column name is spliced into the query text, so callers pass only fixed column names.
     */
    static BigDecimal nota(String columna, int ncr) {
        return decimal("SELECT " + columna + " FROM notacredito WHERE NCRID = ?", ncr);
    }

    /**
     * 0 when no note exists yet. Tests compare it before and after a close to see whether a note
     * was saved.
     */
    static int ultimaNota() {
        return (int) entero("SELECT COALESCE(MAX(NCRID), 0) FROM notacredito");
    }

    /** Nuevo -> Devolución -> the ticket -> DConstructorNota Aceptar, with the lines as they come. */
    static void enCurso(int venId) throws Exception {
        // When a note is already in progress, Nuevo first asks whether to drop it, and the test
        // answers yes.
        boolean otra = panel.getVentaGeneral() != null;
        FutureTask<Object> t = lanzar(panel::nuevo);
        if (otra) {
            assertTrue(mensaje(JOptionPane.YES_OPTION).startsWith("Tienes una nota de crédito sin finalizar"));
        }
        pulsar(constructor(venId), "Aceptar");
        terminar(t);
        // Confirms the panel now holds the chosen sale.
        assertEquals(venId, panel.getVentaGeneral().getVenta().getVenId());
    }

    static DConstructorNota constructor(int venId) {
        elegirOpcion(dialogo(DTipoNotaCredito.class), "Devolución de mercancía");
        DSelVentaR sel = dialogo(DSelVentaR.class);
        JTable t = buscar(sel.getContentPane(), x -> x instanceof JTable, JTable.class);
        // Searching, selecting and accepting run together on the event thread because they touch
        // the table. A row must match both the type "Ticket" and the sale id.
        edt(() -> {
            sel.buscar(String.valueOf(venId));
            for (int r = 0; r < t.getRowCount(); r++) {
                if ("Ticket".equals(t.getValueAt(r, 0)) && String.valueOf(venId).equals(t.getValueAt(r, 1))) {
                    sel.seleccionar(r);
                }
            }
            sel.aceptar();
        });
        return dialogo(DConstructorNota.class);
    }

    static <T extends Component> T nombrado(Container c, String nombre, Class<T> clase) {
        // Waits until a component with that name and class exists, since the dialog may still be
        // building its content.
        return esperar(() -> buscar(c, x -> clase.isInstance(x) && nombre.equals(x.getName()), clase));
    }

    /** Cerrar, and Aceptar in DDevolucion as it opens; waits for the save. */
    static int cerrarAceptando() throws Exception {
        FutureTask<Object> c = lanzar(panel::cerrar);
        pulsar(dialogo(DDevolucion.class), "Aceptar");
        terminar(c);
        // The highest note id after the save, which is the new note when the close succeeded.
        return ultimaNota();
    }

    @Test
    void devolucionEnEfectivoContadaGuardaLaNotaYReiniciaElPanel() throws Exception {
        int artId = articulo(clave(), false);
        // Two units at 116 with tax included: a total of 232, a subtotal of 200 and 32 of tax.
        int venId = ticket(1, 1, "1", artId, 2, "116");
        // Box 1 balance before the close, to check that the refund comes out of it.
        BigDecimal caja = decimal("SELECT SALDO FROM caja WHERE CAJID = 1");
        enCurso(venId);
        BigInteger folio = panel.getFolio();
        FutureTask<Object> c = lanzar(panel::cerrar);
        DDevolucion dev = dialogo(DDevolucion.class);
        assertEquals("Pago de Caja (Caja 1)", nombrado(dev, "rbCaja", AbstractButton.class).getText());
        JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(panel);
        Component vidrio = frame.getGlassPane();
        // While DDevolucion is open, the frame's glass pane is visible and carries the progress
        // message.
        assertTrue(vidrio.isVisible() && buscar((Container) vidrio, x -> x instanceof JLabel && "Generando Nota de Crédito ...".equals(((JLabel) x).getText()), JLabel.class) != null);
        // Cash set to zero, so the amount has to come from the counter.
        edt(() -> dev.setEfectivo(BigDecimal.ZERO));
        // bCal1 opens the modal DContar, so the click is launched rather than run on the test
        // thread.
        lanzar(nombrado(dev, "bCal1", AbstractButton.class)::doClick);
        DContar contar = dialogo(DContar.class);
        edt(() -> {
            // One piece each of 200, 20, 10 and 2: 232 in all, the note's total.
            for (String d : new String[]{"200", "20", "10", "2"}) {
                JLabel den = etiqueta(contar.getContentPane(), "$ " + d + ".00 MXN");
                // Rows are laid out as label, "x", field and subtotal in one panel, so the field
                // is two components after its label.
                List<Component> fila = List.of(den.getParent().getComponents());
                ((JTextField) fila.get(fila.indexOf(den) + 2)).setText("1");
            }
        });
        edt(() -> {
            JTextField campo = componente(new Component[]{contar}, JTextField.class);
            assertEquals(campo.getPreferredSize().width, campo.getWidth(), "Los campos conservan su ancho");
            contar.aceptar();
        });
        // DContar's aceptar passes the counted 232.00 back into DDevolucion's cash amount.
        assertEquals(bd("232.00"), dev.getEfectivo());
        pulsar(dev, "Aceptar");
        terminar(c);
        int ncr = ultimaNota();
        // The note takes the folio the panel showed; afterwards the panel moves on to the next
        // folio.
        assertEquals(folio.longValue(), entero("SELECT FOLIONC FROM notacredito WHERE NCRID = ?", ncr));
        assertEquals(venId, entero("SELECT t.venId FROM notacredito n JOIN ticket t ON t.TCKID = n.tckId WHERE n.NCRID = ?", ncr));
        assertEquals(bd("232.00"), nota("TOTAL", ncr));
        assertEquals(bd("200.00"), nota("SUBTOTAL", ncr));
        assertEquals("DOSCIENTOS TREINTA Y DOS PESOS 00/100 MN", valor("SELECT LETRA FROM notacredito WHERE NCRID = ?", ncr));
        assertEquals(1L, entero("SELECT COUNT(*) FROM detallen WHERE NCRID = ?", ncr));
        // One line of two units, with SINGRAVAR 0 because the line is taxed.
        assertEquals(bd("2.00"), decimal("SELECT CANTIDAD FROM detallen WHERE NCRID = ? AND ARTID = ? AND SINGRAVAR = 0", ncr, artId));
        assertEquals(bd("32.00"), decimal("SELECT TOTAL FROM notacreditoimp WHERE NCRID = ? AND IMPID = 1 AND SUBTOTAL = 200", ncr));
        // The whole 232 is paid in cash (TPAID 1). The box 1 movement records it, and the balance
        // drops by the same amount.
        assertEquals(bd("232.00"), decimal("SELECT TOTAL FROM notacreditotipopago WHERE NCRID = ? AND TPAID = 1", ncr));
        assertEquals(bd("232.00"), decimal("SELECT TOTAL FROM movimiento WHERE NCRID = ? AND TPAID = 1 AND CAJID = 1 AND TIPO = 2", ncr));
        assertEquals(caja.subtract(bd("232")), decimal("SELECT SALDO FROM caja WHERE CAJID = 1"));
        // The two returned units bring the article's stock to 12.00.
        assertEquals(bd("12.00"), decimal("SELECT EXISTENCIA FROM articulo WHERE ARTID = ?", artId));
        assertEquals(1L, entero("SELECT COUNT(*) FROM historial WHERE ENTIDAD = 'NotaCredito' AND ENTIDADID = ?", ncr));
        assertNull(panel.getVentaGeneral());
        assertEquals(folio.add(BigInteger.ONE), panel.getFolio());
        // The original glass pane is restored and hidden once the work ends.
        assertTrue(frame.getGlassPane() != vidrio && !frame.getGlassPane().isVisible());
        // This empty task runs after anything already queued on the event thread, so a notice
        // posted with invokeLater would already be showing for the loop below.
        edt(() -> { });
        for (Window w : Window.getWindows()) {
            assertFalse(w.isShowing() && componente(new Component[]{w}, JOptionPane.class) != null, "Sin timbre usado no hay mensaje");
        }
    }

    @Test
    void efectivoYTarjetaConReferenciaAltRYSusRechazos() throws Exception {
        enCurso(ticket(1, 1, "1", articulo(clave(), false), 2, "116"));
        FutureTask<Object> c = lanzar(panel::cerrar);
        DDevolucion dev = dialogo(DDevolucion.class);
        // Keeping the note for later purchases is refused for client 1, the public general client.
        edt(() -> nombrado(dev, "rbMant", AbstractButton.class).setSelected(true));
        pulsar(dev, "Aceptar");
        assertEquals("El cliente Público en General no puede mantener la nota de crédito para usarse en futuras compras", mensaje(JOptionPane.OK_OPTION));
        edt(() -> {
            nombrado(dev, "rbCaja", AbstractButton.class).setSelected(true);
            // 132 in cash against a total of 232 does not add up.
            dev.setEfectivo(bd("132"));
        });
        pulsar(dev, "Aceptar");
        assertEquals("Las cantidades no coinciden con el total", mensaje(JOptionPane.OK_OPTION));
        edt(() -> {
            // 242 in cash and -10 on card do add up to 232, but a negative amount is refused
            // first.
            dev.setEfectivo(bd("242"));
            dev.setTarjeta(bd("-10"));
        });
        pulsar(dev, "Aceptar");
        assertEquals("No puedes poner cantidades en negativo", mensaje(JOptionPane.OK_OPTION));
        JTextField tarj = nombrado(dev, "tfTarj", JTextField.class);
        edt(() -> {
            // 132 in cash plus 100 on card make the 232 total.
            dev.setEfectivo(bd("132"));
            dev.setTarjeta(bd("100"));
            tarj.requestFocusInWindow();
        });
        // Alt+R is sent only once the card field owns focus.
        esperar(() -> tarj.isFocusOwner() ? tarj : null);
        // Dispatched from a launched task because Alt+R opens the modal DReferencia.
        lanzar(() -> tarj.dispatchEvent(new KeyEvent(tarj, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_R, 'r')));
        DReferencia ref = dialogo(DReferencia.class);
        edt(() -> {
            componente(new Component[]{ref}, JTextField.class).setText("VOUCHER 4321");
            ref.aceptar();
        });
        assertEquals("VOUCHER 4321", dev.getRefTarj());
        pulsar(dev, "Aceptar");
        terminar(c);
        int ncr = ultimaNota();
        assertEquals(bd("132.00"), decimal("SELECT TOTAL FROM movimiento WHERE NCRID = ? AND TPAID = 1", ncr));
        assertEquals(bd("100.00"), decimal("SELECT TOTAL FROM notacreditotipopago WHERE NCRID = ? AND TPAID = 6", ncr));
        // The reference is stored as the comment of the card movement (TPAID 6).
        assertEquals("VOUCHER 4321", valor("SELECT COMENTARIO FROM movimiento WHERE NCRID = ? AND TPAID = 6", ncr));
    }

    @Test
    void mantenerLaNotaAlClienteNoDevuelveDinero() throws Exception {
        // A client with no mail and one unit at 50.
        int venId = ticket(cliente(""), 1, "1", articulo(clave(), false), 1, "50");
        enCurso(venId);
        FutureTask<Object> c = lanzar(panel::cerrar);
        DDevolucion dev = dialogo(DDevolucion.class);
        edt(() -> nombrado(dev, "rbMant", AbstractButton.class).setSelected(true));
        pulsar(dev, "Aceptar");
        terminar(c);
        int ncr = ultimaNota();
        assertEquals(venId, entero("SELECT t.venId FROM notacredito n JOIN ticket t ON t.TCKID = n.tckId WHERE n.NCRID = ? AND SALDOFAVOR = 1 AND DEVUELTO = 0", ncr));
        // With the note kept as credit in the client's favour, no payment or box movement is
        // written.
        assertEquals(0L, entero("SELECT COUNT(*) FROM notacreditotipopago WHERE NCRID = ?", ncr));
        assertEquals(0L, entero("SELECT COUNT(*) FROM movimiento WHERE NCRID = ?", ncr));
    }

    /** A sale of 232.00 on credit (total, abonado) to a new client; returns {venId, cclId}. */
    static int[] ventaACredito(String total, String abonado) {
        int cli = cliente("");
        int venId = ticket(cli, 1, "1", articulo(clave(), false), 2, "116");
        // The second element is what sql returns for the creditocliente insert, used as cclId. The
        // debt is total minus abonado.
        return new int[]{venId, sql("INSERT INTO creditocliente (TOTAL, ABONADO, STATUS, cliId, venId) VALUES (?, ?, 1, ?, ?)", total, abonado, cli, venId)};
    }

    /** Cerrar on the sale, checks what DDevolucion proposes (abono, efectivo) and accepts it. */
    static int cerrarACredito(int venId, String abono, String efectivo) throws Exception {
        enCurso(venId);
        FutureTask<Object> c = lanzar(panel::cerrar);
        DDevolucion dev = dialogo(DDevolucion.class);
        assertEquals(bd(abono), dev.getAbono());
        // compareTo ignores scale, so "100" matches 100.00 and "0" matches 0.00.
        assertEquals(0, bd(efectivo).compareTo(dev.getEfectivo()));
        pulsar(dev, "Aceptar");
        terminar(c);
        return ultimaNota();
    }

    @Test
    void ventaACreditoAbonaLaDeudaYLaMarcaPagada() throws Exception {
        // A debt of 232 with 100 already paid leaves 132 owed. The 232 note pays those 132, the
        // other 100 is returned in cash, and the credit is marked settled with STATUS 2.
        int[] v = ventaACredito("232", "100");
        int ncr = cerrarACredito(v[0], "132.00", "100");
        assertEquals(bd("132.00"), decimal("SELECT TOTAL FROM creditoclientenotcre WHERE CCLID = ? AND NCRID = ? AND STATUS = 1", v[1], ncr));
        assertEquals(2L, entero("SELECT STATUS FROM creditocliente WHERE CCLID = ?", v[1]));
        assertEquals(bd("100.00"), decimal("SELECT TOTAL FROM movimiento WHERE NCRID = ? AND TPAID = 1", ncr));
        assertEquals(1L, entero("SELECT COUNT(*) FROM notacreditotipopago WHERE NCRID = ?", ncr));
    }

    @Test
    void deudaMayorQueLaNotaSeTopaAlTotalYNoSeSalda() throws Exception {
        // A debt of 500 with 100 paid leaves 400. The active note of 68 brings that to 332, while
        // the cancelled 50 does not count. The 232 note is capped at its own total, so nothing
        // goes back in cash, and 100 stays owed with STATUS 1.
        int[] v = ventaACredito("500", "100");
        // Notes applied before: an active one counts against the debt (332 left), a cancelled one does not.
        sql("INSERT INTO creditoclientenotcre (CCLID, NCRID, TOTAL, STATUS) VALUES (?, -1, 68, 1), (?, -2, 50, -1)", v[1], v[1]);
        int ncr = cerrarACredito(v[0], "232.00", "0");
        assertEquals(bd("232.00"), decimal("SELECT TOTAL FROM creditoclientenotcre WHERE CCLID = ? AND NCRID = ?", v[1], ncr));
        assertEquals(1L, entero("SELECT STATUS FROM creditocliente WHERE CCLID = ?", v[1]));
        assertEquals(0L, entero("SELECT COUNT(*) FROM movimiento WHERE NCRID = ?", ncr));
    }

    @Test
    void ventaEnDolaresGuardaLosImportesMonYConviertePagos() throws Exception {
        // Currency 2 at 17.50 per unit, two units at 10.01: 20.02 in that currency.
        enCurso(ticket(1, 2, "17.50", articulo(clave(), false), 2, "10.01"));
        FutureTask<Object> c = lanzar(panel::cerrar);
        DDevolucion dev = dialogo(DDevolucion.class);
        // DDevolucion proposes the whole 20.02 in cash, in the sale's currency.
        assertEquals(bd("20.02"), dev.getEfectivo());
        edt(() -> {
            dev.setEfectivo(bd("10.01"));
            dev.setTarjeta(bd("10.01"));
        });
        pulsar(dev, "Aceptar");
        terminar(c);
        int ncr = ultimaNota();
        // Peso total = 20.02 × 17.50 = 350.35. The MON columns keep the sale-currency amounts: a
        // subtotal of 17.26 plus 2.76 of tax makes 20.02.
        assertEquals(bd("350.35"), nota("TOTAL", ncr));
        assertEquals(bd("20.02"), nota("MONTOTAL", ncr));
        assertEquals(bd("17.26"), nota("MONSUBTOTAL", ncr));
        assertEquals(bd("17.50"), nota("MONTIPOCAMBIO", ncr));
        assertEquals("VEINTE DÓLARES 02/100 USD", valor("SELECT MONLETRA FROM notacredito WHERE NCRID = ? AND MONABR = 'USD'", ncr));
        assertEquals(bd("20.02"), decimal("SELECT MONIMPORTECON FROM detallen WHERE NCRID = ?", ncr));
        assertEquals(bd("2.76"), decimal("SELECT MONTOTAL FROM notacreditoimp WHERE NCRID = ? AND IMPID = 1", ncr));
        // 10.01 × 17.50 = 175.175 each: the cent over the peso total comes off the first payment.
        assertEquals(bd("175.17"), decimal("SELECT TOTAL FROM notacreditotipopago WHERE NCRID = ? AND TPAID = 1 AND MONTOTAL = 10.01", ncr));
        assertEquals(bd("175.18"), decimal("SELECT TOTAL FROM notacreditotipopago WHERE NCRID = ? AND TPAID = 6 AND MONTOTAL = 10.01", ncr));
        // The cash movement's comment records the amount paid in the sale's currency.
        assertEquals("[10.01 USD]", valor("SELECT COMENTARIO FROM movimiento WHERE NCRID = ? AND TPAID = 1", ncr));
    }

    /** A local SMTP server that accepts one message and keeps it. */
    static class Smtp extends Thread {

        /**
         * Bound to a free loopback port with a backlog of one; the test reads the port from ss.
         */
        final ServerSocket ss;
        final StringBuilder mensaje = new StringBuilder();

        Smtp() throws Exception {
            ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            // accept gives up after 60 seconds, so the thread ends if no mail arrives; the timeout
            // text then lands in mensaje.
            ss.setSoTimeout(60000);
            start();
        }

        @Override
        public void run() {
            // Both sockets close when run ends, whether after QUIT or on an error.
            try (ServerSocket s = ss; Socket c = s.accept()) {
                c.setSoTimeout(30000);
                // ISO-8859-1 maps every byte to one char, so any byte the client sends can be
                // read.
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
                OutputStream out = c.getOutputStream();
                boolean datos = false;
                // Starting with an empty line sends the 220 greeting before anything is read.
                // readLine returning null at the end of the stream stops the loop.
                for (String l = ""; l != null; l = in.readLine()) {
                    String cmd = l.toUpperCase();
                    // Inside DATA, every line except a lone "." is message text; it is kept and
                    // not answered.
                    if (datos && !l.equals(".")) {
                        mensaje.append(l).append('\n');
                        continue;
                    }
                    // The first empty line gets the greeting, DATA gets 354 and QUIT gets 221.
                    // Everything else gets 250, including the "." that ends the data.
                    String r = datos ? "250 OK" : cmd.isEmpty() ? "220 localhost" : cmd.startsWith("DATA") ? "354 Fin con ." : cmd.startsWith("QUIT") ? "221 Adios" : "250 OK";
                    // On only after DATA. The "." line sets it back to false after its 250 has
                    // been chosen.
                    datos = !datos && cmd.startsWith("DATA");
                    out.write((r + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    if (cmd.startsWith("QUIT")) {
                        break;
                    }
                }
            } catch (Exception ex) {
                // The error text is appended to the message, so the test's assertion shows it.
                mensaje.append("ERROR ").append(ex);
            }
        }
    }

    /**
     * A client with mail and 50.00 in the wallet, a sale of 232.00 that earned him 10.00, and the
     * default Mail row of user 1 at that port. Returns {venId, mdrId, maiId}.
     */
    static int[] ventaConMonedero(BasicTextEncryptor bte, int puerto) {
        int cli = cliente("cliente.w4@example.com");
        // The wallet values are encrypted with the client id as password, so the same encryptor
        // can decrypt them later.
        bte.setPassword("" + cli);
        int mdr = sql("INSERT INTO monedero (SALDO, cliId) VALUES (?, ?)", bte.encrypt("50.00"), cli);
        int venId = ticket(cli, 1, "1", articulo(clave(), false), 2, "116");
        // The sale's wallet movement: 10.00 coins earned, leaving a balance of 50.00.
        sql("INSERT INTO movimientomon (FECHA, COMENTARIO, MONEDAS, PUNTOS, SALDO, STATUS, TIPO, mdrId, venId) VALUES (NOW(), '', ?, ?, ?, 1, 0, ?, ?)",
                bte.encrypt("10.00"), bte.encrypt("0"), bte.encrypt("50.00"), mdr, venId);
        // Default mail row for user 1 with empty account and password, pointing at the given local
        // port.
        return new int[]{venId, mdr, sql("INSERT INTO mail (HOST, PUERTO, CUENTA, PASSWORD, REMITENTE, PREDETERMINADO, usuId) VALUES ('127.0.0.1', ?, '', '', 'tienda.w4@example.com', 1, 1)", puerto)};
    }

    @Test
    void ventaConMonederoRevierteElMovimientoYEnviaElCorreo() throws Exception {
        Smtp smtp = new Smtp();
        BasicTextEncryptor bte = new BasicTextEncryptor();
        int[] v = ventaConMonedero(bte, smtp.ss.getLocalPort());
        try {
            enCurso(v[0]);
            // Returning the whole sale takes back the 10.00 it earned, so the panel shows -10.00
            // coins.
            assertEquals(bd("-10.00"), panel.getMonedas());
            int ncr = cerrarAceptando();
            assertEquals(bd("-10.00"), nota("MONEDAS", ncr));
            // 50.00 - 10.00 = 40.00 left in the wallet.
            assertEquals("40.00", bte.decrypt((String) valor("SELECT SALDO FROM monedero WHERE MDRID = ?", v[1])));
            assertEquals("-10.00", bte.decrypt((String) valor("SELECT MONEDAS FROM movimientomon WHERE NCRID = ? AND TIPO = 1 AND mdrId = ?", ncr, v[1])));
            assertEquals("NOTA CRÉDITO " + valor("SELECT FOLIONC FROM notacredito WHERE NCRID = ?", ncr), valor("SELECT COMENTARIO FROM movimientomon WHERE NCRID = ?", ncr));
            // Waits for the server thread, which ends after QUIT, so the whole message has been
            // received.
            smtp.join(30000);
            String m = smtp.mensaje.toString();
            assertTrue(m.contains("To: cliente.w4@example.com") && m.contains("Cargo: $ 10.00 MXN") && m.contains("Saldo actual: $ 40.00 MXN"), m);
        } finally {
            // Removes the mail row, so later tests do not send to a port that is no longer
            // listening.
            sql("DELETE FROM mail WHERE MAIID = ?", v[2]);
        }
    }

    @Test
    void correoQueNoSeEnviaNoDejaLaNotaGuardadaEnCurso() throws Exception {
        int puerto;
        // The port is taken and released at once, so nothing listens on it and sending fails.
        try (ServerSocket cerrado = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            puerto = cerrado.getLocalPort();
        }
        int[] v = ventaConMonedero(new BasicTextEncryptor(), puerto);
        try {
            enCurso(v[0]);
            int ncr = cerrarAceptando();
            // The note is still saved and the panel reset even though the mail was not sent.
            assertEquals(v[0], entero("SELECT t.venId FROM notacredito n JOIN ticket t ON t.TCKID = n.tckId WHERE n.NCRID = ?", ncr));
            assertNull(panel.getVentaGeneral());
        } finally {
            sql("DELETE FROM mail WHERE MAIID = ?", v[2]);
        }
    }

    @Test
    void articuloConLotesDevuelveAlLoteElegido() throws Exception {
        int artId = articulo(clave(), true);
        String b = "B-" + clave();
        int lotA = sql("INSERT INTO lote (NUMLOTE, EXISINICIAL, EXISACTUAL, STATUS, artId) VALUES (?, 5, 3, 1, ?)", "A-" + clave(), artId);
        int lotB = sql("INSERT INTO lote (NUMLOTE, EXISINICIAL, EXISACTUAL, STATUS, artId) VALUES (?, 5, 4, 1, ?)", b, artId);
        int nuevo = articulo(clave(), true);
        // Three units of the lot article at 10 and one of the other at 5. Two of the first and the
        // one of the second are returned: 2 × 10 + 5 = 25.
        int venId = ticket(1, 1, "1", artId, 3, "10", nuevo, 1, "5");
        sql("UPDATE detallev SET LOTE = 1 WHERE VENID = ? AND ARTID = ?", venId, artId);
        // The sale drew one unit from lot A and two from lot B.
        sql("INSERT INTO detallevlote (VENID, ARTID, LOTID, CANTIDAD) VALUES (?, ?, ?, 1), (?, ?, ?, 2)", venId, artId, lotA, venId, artId, lotB);
        FutureTask<Object> t = lanzar(panel::nuevo);
        DConstructorNota dc = constructor(venId);
        // The first line of the constructor is the lot article; its return quantity drops from 3
        // to 2.
        edt(() -> dc.getListaConstructor().get(0).setCantidad(bd("2")));
        pulsar(dc, "Aceptar");
        DLoteManualEnt dl = dialogo(DLoteManualEnt.class);
        JTable tl = buscar(dl.getContentPane(), x -> x instanceof JTable, JTable.class);
        edt(() -> {
            for (int r = 0; r < tl.getRowCount(); r++) {
                // Both returned units go to lot B through column 3 of the lot table; every other
                // row gets zero.
                tl.setValueAt(b.equals(tl.getModel().getValueAt(r, 0)) ? bd("2") : BigDecimal.ZERO, r, 3);
            }
            dl.aceptar();
        });
        // The other article uses lots but its sale recorded none: the units come back in a new lot.
        DLoteCompra dn = dialogo(DLoteCompra.class);
        String c = "C-" + clave();
        edt(() -> {
            DevolucionTest.loteNuevo(dn, c, BigDecimal.ONE);
            dn.aceptar();
        });
        terminar(t);
        int ncr = cerrarAceptando();
        assertEquals(bd("25.00"), nota("TOTAL", ncr));
        assertEquals(1L, entero("SELECT COUNT(*) FROM lote WHERE NUMLOTE = ? AND artId = ? AND ncrId = ? AND EXISACTUAL = 1 AND FECHACAD = '2030-12-31'", c, nuevo, ncr));
        assertEquals(bd("2.00"), decimal("SELECT CANTIDAD FROM detallenlote WHERE NCRID = ? AND LOTID = ?", ncr, lotB));
        // Lot B goes from 4 to 4 + 2 = 6, and lot A keeps its 3.
        assertEquals(bd("6.00"), decimal("SELECT EXISACTUAL FROM lote WHERE LOTID = ?", lotB));
        assertEquals(bd("3.00"), decimal("SELECT EXISACTUAL FROM lote WHERE LOTID = ?", lotA));
    }

    @Test
    void paqueteDevuelveLaExistenciaDeSusComponentes() throws Exception {
        int paq = articulo(clave(), false);
        int y = articulo(clave(), false);
        int z = articulo(clave(), false);
        // Two packages at 100; the sale recorded 4 units of y and 2 of z as components.
        int venId = ticket(1, 1, "1", paq, 2, "100");
        for (int[] comp : new int[][]{{y, 4}, {z, 2}}) {
            sql("INSERT INTO detallep (VENID, PAQUETE, ARTICULO, CLAVE, DESCRIPCION, UNIDAD, CANTIDAD, VENPAQ) SELECT ?, ?, ARTID, CLAVE, DESCRIPCION, UNIDAD, ?, 1 FROM articulo WHERE ARTID = ?", venId, paq, comp[1], comp[0]);
        }
        FutureTask<Object> t = lanzar(panel::nuevo);
        DConstructorNota dc = constructor(venId);
        // One of the two packages is returned: 100.00.
        edt(() -> dc.getListaConstructor().get(0).setCantidad(BigDecimal.ONE));
        pulsar(dc, "Aceptar");
        terminar(t);
        int ncr = cerrarAceptando();
        assertEquals(bd("100.00"), nota("TOTAL", ncr));
        // Half the packages come back: 2 of the 4 units of y, 1 of the 2 of z.
        assertEquals(bd("2.00"), decimal("SELECT CANTIDAD FROM detallepaqn WHERE NCRID = ? AND PAQUETE = ? AND ARTICULO = ?", ncr, paq, y));
        // The package's stock rises by the one returned and the components' by 2 and 1, to 11, 12
        // and 11.
        assertEquals(bd("11.00"), decimal("SELECT EXISTENCIA FROM articulo WHERE ARTID = ?", paq));
        assertEquals(bd("12.00"), decimal("SELECT EXISTENCIA FROM articulo WHERE ARTID = ?", y));
        assertEquals(bd("11.00"), decimal("SELECT EXISTENCIA FROM articulo WHERE ARTID = ?", z));
    }

    @Test
    void redondeoAgregaAJXRED1YLaLineaExentaVaAlSubtotal0() throws Exception {
        int exento = articulo(clave(), false);
        // With no tax rows, this article is exempt.
        sql("DELETE FROM articuloimpuesto WHERE artId = ?", exento);
        int venId = ticket(1, 1, "1", articulo(clave(), false), 1, "1.05", exento, 1, "5");
        sql("DELETE FROM detallevimpuesto WHERE VENID = ? AND ARTID = ?", venId, exento);
        // Prices and amounts without tax are set equal to those with tax, as on an untaxed line.
        sql("UPDATE detallev SET PRECIOSIN = PRECIOCON, PRECIONORSIN = PRECIONORCON, IMPORTESIN = IMPORTECON, IMPORTENORSIN = IMPORTENORCON WHERE VENID = ? AND ARTID = ?", venId, exento);
        enCurso(venId);
        int ncr = cerrarAceptando();
        // 0.91 + 5.00 + IVA 0.15 = 6.06 against a total of 6.05: a rounding line of -0.01.
        assertEquals(bd("6.05"), nota("TOTAL", ncr));
        // Subtotal 5.90 = 0.91 + 5.00 - 0.01 of rounding; adding 0.15 of tax gives the 6.05 total.
        assertEquals(bd("5.90"), nota("SUBTOTAL", ncr));
        assertEquals(bd("5.00"), nota("SUBTOTAL0", ncr));
        assertEquals(bd("0.15"), decimal("SELECT TOTAL FROM notacreditoimp WHERE NCRID = ? AND IMPID = 1", ncr));
        assertEquals(bd("-0.01"), decimal("SELECT IMPORTECON FROM detallen WHERE NCRID = ? AND CLAVE = 'AJXRED1' AND DESCRIPCION = 'DESCUENTO POR REDONDEO'", ncr));
        assertEquals(1L, entero("SELECT COUNT(*) FROM detallen WHERE NCRID = ? AND ARTID = ? AND SINGRAVAR = 1", ncr, exento));
        // The lines are numbered from 1, the rounding line last.
        assertEquals("1,2,3", valor("SELECT GROUP_CONCAT(ORDEN ORDER BY ORDEN) FROM detallen WHERE NCRID = ?", ncr).toString());
    }

    @Test
    void comentarioLargoYArticuloEliminadoSeRechazan() throws Exception {
        int ultima = ultimaNota();
        enCurso(ticket(1, 1, "1", articulo(clave(), false), 1, "10"));
        JLabel lCom = buscar(panel, x -> x instanceof JLabel && "Comentario:".equals(((JLabel) x).getText()), JLabel.class);
        JTextField tfCom = buscar(lCom.getParent(), x -> x instanceof JTextField, JTextField.class);
        // A comment of 256 characters is refused when closing.
        edt(() -> tfCom.setText("x".repeat(256)));
        FutureTask<Object> c = lanzar(panel::cerrar);
        assertEquals("El comentario de la nota de crédito es muy largo", mensaje(JOptionPane.OK_OPTION));
        terminar(c);
        String clave = clave();
        int artId = articulo(clave, false);
        int venId = ticket(1, 1, "1", artId, 1, "10");
        // The article is deleted after the sale, so returning it is refused.
        sql("UPDATE articulo SET STATUS = -1 WHERE ARTID = ?", artId);
        enCurso(venId);
        c = lanzar(panel::cerrar);
        assertEquals("El artículo con la clave " + clave + " está eliminado. No se puede hacer una devolución de un artículo eliminado, puedes recuperarlo desde el catálogo de artículos.", mensaje(JOptionPane.OK_OPTION));
        terminar(c);
        // Neither refused close saved a note.
        assertEquals(ultima, ultimaNota());
    }

    @Test
    void retencionQueNoCoincideConElClienteNoGuardaNiDejaLaNotaBloqueada() throws Exception {
        int ultima = ultimaNota();
        int cliId = cliente("");
        // The client requires retention.
        sql("UPDATE cliente SET RETENER = 1 WHERE CLIID = ?", cliId);
        int artId = articulo(clave(), false);
        int venId = ticket(cliId, 1, "1", artId, 1, "116");
        int isr = sql("INSERT INTO impuesto (NOMBRE, IMPUESTO, TRAS, LOCAL, ORDEN, ACTIVO) VALUES ('ISR 10%', 10, 0, 0, 9, 1)");
        // A non-transferred 10% ISR tax is linked to the sale's line.
        sql("INSERT INTO detallevimpuesto (VENID, ARTID, IMPID) VALUES (?, ?, ?)", venId, artId, isr);
        enCurso(venId);
        FutureTask<Object> c = lanzar(panel::cerrar);
        pulsar(dialogo(DDevolucion.class), "Aceptar");
        assertTrue(mensaje(JOptionPane.OK_OPTION).startsWith("El cliente requiere de alguna retención"));
        terminar(c);
        assertEquals(ultima, ultimaNota());
        // The refused note's transaction is over: no row of it stays locked.
        assertEquals(entero("SELECT COUNT(*) FROM notacredito"), entero("SELECT COUNT(*) FROM notacredito FOR UPDATE NOWAIT"));
    }

    /** A ticket printer "W4 TICKET" that keeps what it is sent. */
    static class Impresora extends PrintServiceLookup {

        /**
         * Each print job's data is kept as sent. The list is safe to add to from whatever thread
         * prints.
         */
        final List<byte[]> enviado = new CopyOnWriteArrayList<>();
        final ClassLoader cl = getClass().getClassLoader();
        /**
         * The PrintService proxy's createPrintJob returns a job proxy whose print stores the
         * document's bytes; every job method returns null. equals is identity and hashCode is
         * constant. Methods returning String give "W4 TICKET", methods returning boolean give
         * false, and all others return null.
         */
        final PrintService ps = (PrintService) Proxy.newProxyInstance(cl, new Class<?>[]{PrintService.class}, (p, m, a) -> m.getName().equals("createPrintJob")
                ? Proxy.newProxyInstance(cl, new Class<?>[]{DocPrintJob.class}, (p2, m2, a2) -> m2.getName().equals("print") && enviado.add((byte[]) ((Doc) a2[0]).getPrintData()) ? null : null)
                : m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 4
                : m.getReturnType() == String.class ? "W4 TICKET" : m.getReturnType() == boolean.class ? false : null);

        public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
            return new PrintService[]{ps};
        }

        public PrintService[] getPrintServices() {
            return new PrintService[]{ps};
        }

        public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
            return new MultiDocPrintService[0];
        }

        /**
         * No default service is offered, so the printer is reached by its name.
         */
        public PrintService getDefaultPrintService() {
            return null;
        }
    }

    @Test
    void conImpresoraDeTicketsAbreElCajonYCerrarLaDevolucionNoGuardaNada() throws Exception {
        Impresora imp = new Impresora();
        PrintServiceLookup.registerServiceProvider(imp);
        TImpresora antes = PImpresoras.tImpresora;
        // The property is set only around building the TImpresora and cleared right after.
        System.setProperty("jalralio.impresora.abrirCajon", "true");
        PImpresoras.tImpresora = new TImpresora("W4 TICKET");
        System.clearProperty("jalralio.impresora.abrirCajon");
        try {
            int ultima = ultimaNota();
            enCurso(ticket(1, 1, "1", articulo(clave(), false), 1, "10"));
            FutureTask<Object> c = lanzar(panel::cerrar);
            DDevolucion dev = dialogo(DDevolucion.class);
            // As DDevolucion opens, the first data the printer receives is exactly this byte
            // sequence.
            assertArrayEquals(new byte[]{27, 112, 0, 25, (byte) 250}, imp.enviado.get(0));
            // Closing DDevolucion's window cancels the close: no note is saved, and the panel
            // keeps its sale.
            edt(() -> dev.dispatchEvent(new WindowEvent(dev, WindowEvent.WINDOW_CLOSING)));
            terminar(c);
            assertEquals(ultima, ultimaNota());
            assertNotNull(panel.getVentaGeneral());
        } finally {
            // Puts back the printer the other tests use.
            PImpresoras.tImpresora = antes;
        }
    }
}
