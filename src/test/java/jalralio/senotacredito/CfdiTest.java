/*
 * Drives the credit-note panel through its Swing dialogs to check credit notes made from a Factura
 * CFDI: the licence refusal of Cerrar, the sealed and stamped note, the cases that save nothing, a
 * local tax and a dollar sale. Before each test, guardarEstado saves the company account columns,
 * the static note series and the stamp balance, and restaurar writes them back afterwards. The
 * helpers build a client, article, ticket sale and invoice with SQL, then open the note through
 * Nuevo, the type dialog, the sale selection and the constructor. crearNotaCredito runs on a
 * worker thread while the test answers the refund, payment form and payment method dialogs. The
 * assertions read the notacredito and xmlcfdi rows back, parse the stored XML with CFDv32 and
 * compare it with those rows, the balance and the QR image.
 */
package jalralio.senotacredito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.jasypt.util.text.BasicTextEncryptor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jalralio.secliente.DFormaPago;
import jalralio.seoperacion.DMetodoPago;
import jalralio.seseriescfdi.PSeriesCFDI;
import jalralio.seventasc.DSelVentaR;
import jalralio.smodulos.jpa.NotaCredito;
import jalralio.smodulos.jpa.SerieCfdi;
import jalralio.ssicarws.JalralioWS;
import mx.bigdata.sat.cfdi.CFDv32;
import mx.bigdata.sat.cfdi.v32.schema.Comprobante;
import mx.bigdata.sat.cfdi.v32.schema.TimbreFiscalDigital;
import mx.bigdata.sat.common.implocal.schema.ImpuestosLocales;
import mx.bigdata.sat.security.PrivateKeyLoader;
import mx.bigdata.sat.security.PublicKeyLoader;

/**
 * Credit notes from a "Factura CFDI": the licence check of Cerrar, and behind it (the test's own
 * company account, seal, series and stamp balance) the sealed, validated and stamped CFDI 3.2.
 */
class CfdiTest extends Escenario {

    /** The company columns a test sets: its account, RFC and fiscal address. */
    private static final String[] CUENTA = {"USUARIO", "PASSWORD", "CLAVEAPI", "RFC", "NOMBREFISCAL", "DOMICILIOFISCAL", "NOEXT",
        "COLONIAFISCAL", "LOCALIDAD", "CIUDADFISCAL", "ESTADOFISCAL", "PAISFISCAL", "CODIGOPOSTALFISCAL"};
    /**
     * Holds the saved column values in CUENTA order, so restaurar can bind them positionally in a
     * single UPDATE.
     */
    private final Object[] empresa = new Object[CUENTA.length];
    private SerieCfdi serieAnterior;
    private int timbresAnteriores;
    private int artId;

    @BeforeEach
    void guardarEstado() {
        // Runs one SELECT per column, because valor is used here for a single value.
        for (int i = 0; i < CUENTA.length; i++) {
            empresa[i] = valor("SELECT " + CUENTA[i] + " FROM empresa WHERE EMPID = 1");
        }
        // serieNota is static and conLicencia replaces it, so the previous series is kept for
        // restaurar.
        serieAnterior = PSeriesCFDI.serieNota;
        timbresAnteriores = JalralioWS.jalralioWS.getTimbres();
    }

    @AfterEach
    void restaurar() {
        // String.join gives "USUARIO = ?, PASSWORD = ?, … CODIGOPOSTALFISCAL = ?", which has 13
        // placeholders for the 13 saved values.
        sql("UPDATE empresa SET " + String.join(" = ?, ", CUENTA) + " = ? WHERE EMPID = 1", empresa);
        // The NCW7 rows that conLicencia inserts are not deleted, so their NOTACREDITO flag is
        // switched off here instead.
        sql("UPDATE seriecfdi SET NOTACREDITO = 0 WHERE SERIE = 'NCW7'");
        PSeriesCFDI.serieNota = serieAnterior;
        JalralioWS.jalralioWS.setTimbres(timbresAnteriores);
        // construirNota left "Generar CFDI" on; the panel goes back to the plain folio sequence.
        edt(() -> componente(new java.awt.Component[]{panel}, JCheckBox.class).setSelected(false));
    }

    @Test
    void cerrarSinLicenciaPideLicenciaYNoGuarda() throws Exception {
        // No conLicencia call is made here, so the company keeps its saved account and Cerrar
        // refuses with the licence message.
        int fcfId = facturaCfdi("XAXX010101000");
        abrirNota(fcfId);
        FutureTask<Object> t = lanzar(panel::cerrar);
        assertEquals("Debes tener una licencia activa de Tiendix para utilizar el servicio de facturación electrónica", mensaje(JOptionPane.OK_OPTION));
        terminar(t);
        // After the refusal the sale is still loaded in the panel and no note row exists for the
        // invoice.
        assertNotNull(panel.getVentaGeneral());
        assertEquals(0, entero("SELECT COUNT(*) FROM notacredito WHERE fcfId = ?", fcfId));
    }

    @Test
    void creaNotaCfdiSelladaTimbradaConSuQr() throws Exception {
        SerieCfdi serie = conLicencia(5);
        // A folio 41 note already exists in the NCW7 series, so the panel proposes 42 as the next
        // folio, as the asserts below check.
        int previa = sql("INSERT INTO notacredito (FOLIO, SERIEFOLIO, STATUS, scfId) VALUES (41, 'NCW7-41', 1, ?)", serie.getScfId());
        int fcfId = facturaCfdi("bbb-020202-bb2");
        abrirNota(fcfId);
        long folio = 42;
        assertEquals("42", panel.getFolio().toString());
        assertEquals("NCW7", panel.getSerie());
        FutureTask<NotaCredito> t = crear(true);
        formaPago(2);
        assertEquals("Tarjeta de crédito", metodoPago(true));
        // The balance of 5 set by conLicencia drops by one stamp to 4.
        assertEquals("Timbre utilizado. Te quedan 4 timbres disponibles", mensaje(JOptionPane.OK_OPTION));
        NotaCredito nc = t.get(60, TimeUnit.SECONDS);
        // The helper note is removed once the new note exists, since the note row is not cleaned
        // up by restaurar.
        sql("DELETE FROM notacredito WHERE NCRID = ?", previa);
        assertNotNull(nc);
        assertEquals(4, JalralioWS.jalralioWS.getTimbres());

        // The indices of fila follow the column order of this SELECT; fila[7] is the key of the
        // XML row.
        Object[] fila = (Object[]) valor("SELECT FOLIO, SERIEFOLIO, FOLIONC, UUID, SELLOSAT, FECHATIMBRADO, CADENAORIGINALSAT, xcfId, FORMAPAGO, METODOPAGO, NOCERTIFICADO, RFCCLIENTE FROM notacredito WHERE fcfId = ?", fcfId);
        assertEquals(folio, ((Number) fila[0]).longValue());
        assertEquals("NCW7-" + folio, fila[1]);
        assertNull(fila[2]);
        assertEquals("Pago en parcialidades", fila[8]);
        assertEquals("Tarjeta de crédito", fila[9]);
        // The RFC "bbb-020202-bb2" is stored without hyphens and in upper case.
        assertEquals("BBB020202BB2", fila[11]);
        // The article holds 10 units when nothing is saved (see assertNada), and returning the 2
        // sold units gives 12.
        assertEquals(12, entero("SELECT EXISTENCIA FROM articulo WHERE ARTID = ?", artId));

        Object[] xml = (Object[]) valor("SELECT CFDI, XMLTIMBRADO, IMAGENCBB, TIMBRADO FROM xmlcfdi WHERE XCFID = ?", fila[7]);
        // xml[0] is the sealed CFDI and xml[1] the stamped one; both must pass validar and
        // verificar.
        CFDv32 sellado = new CFDv32(new ByteArrayInputStream((byte[]) xml[0]));
        sellado.validar();
        sellado.verificar();
        CFDv32 timbrado = new CFDv32(new ByteArrayInputStream((byte[]) xml[1]));
        timbrado.validar();
        timbrado.verificar();
        Comprobante c = (Comprobante) timbrado.getComprobante().getComprobante();
        assertEquals("egreso", c.getTipoDeComprobante());
        assertEquals("NCW7", c.getSerie());
        assertEquals(String.valueOf(folio), c.getFolio());
        assertEquals("BBB020202BB2", c.getReceptor().getRfc());
        assertEquals("Pago en parcialidades", c.getFormaDePago());
        assertEquals("Tarjeta de crédito", c.getMetodoDePago());
        // The total is 2 × 116.00 = 232.00; compareTo ignores the scale of the BigDecimal.
        assertEquals(0, c.getTotal().compareTo(new BigDecimal("232.00")));
        TimbreFiscalDigital tfd = (TimbreFiscalDigital) c.getComplemento().getAny().stream()
                .filter(o -> o instanceof TimbreFiscalDigital).findFirst().orElseThrow();
        assertEquals(c.getSello(), tfd.getSelloCFD());
        assertEquals(tfd.getUUID(), fila[3]);
        assertEquals(c.getNoCertificado(), fila[10]);
        assertEquals(tfd.getSelloSAT(), fila[4]);
        // Both times are cut to whole seconds, so a difference in milliseconds only still passes.
        assertEquals(tfd.getFechaTimbrado().getTime() / 1000, ((Date) fila[5]).getTime() / 1000);
        // The stored original string of the stamp must begin with the "||1.0|" prefix followed by
        // the UUID; the message shows the whole string when it fails.
        assertTrue(((String) fila[6]).startsWith("||1.0|" + tfd.getUUID() + "|"), (String) fila[6]);
        BufferedImage qr = ImageIO.read(new ByteArrayInputStream((byte[]) xml[2]));
        assertEquals(217, qr.getWidth());
        int[] px = qr.getRGB(0, 0, qr.getWidth(), qr.getHeight(), null, 0, qr.getWidth());
        // re is the issuer RFC set by conLicencia and rr the receptor. tt is the total padded to
        // 10 integer digits and 6 decimals, so 232 becomes 0000000232.000000.
        assertEquals("?re=CCC030303CC3&rr=BBB020202BB2&tt=0000000232.000000&id=" + tfd.getUUID(),
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
        assertEquals(Boolean.TRUE, xml[3]);
        // After a successful note the panel no longer holds the sale.
        assertEquals(null, panel.getVentaGeneral());
    }

    @Test
    void sinTimbresOConRfcInvalidoNoGuardaNada() throws Exception {
        conLicencia(0);
        int fcfId = facturaCfdi("BBB020202BB2");
        abrirNota(fcfId);
        // The xmlcfdi row count taken here lets assertNada prove that no XML was stored.
        long xmls = entero("SELECT COUNT(*) FROM xmlcfdi");
        FutureTask<NotaCredito> t = pagar();
        assertEquals("No tienes timbres disponibles, adquiere timbres en www.tiendix.example", mensaje(JOptionPane.OK_OPTION));
        assertNull(t.get(60, TimeUnit.SECONDS));
        assertNada(fcfId, xmls);
        assertEquals(0, JalralioWS.jalralioWS.getTimbres());

        // Restores a balance and clears the panel so that the next invoice can be opened.
        JalralioWS.jalralioWS.setTimbres(5);
        edt(() -> panel.setVentaGeneral(null));
        // A 12-digit RFC is refused before any stamp is used.
        fcfId = facturaCfdi("123456789012");
        abrirNota(fcfId);
        t = pagar();
        assertEquals("Información Incompleta: Verifica el RFC del Emisor y del Receptor", mensaje(JOptionPane.OK_OPTION));
        assertNull(t.get(60, TimeUnit.SECONDS));
        assertNada(fcfId, xmls);
        assertEquals(5, JalralioWS.jalralioWS.getTimbres());

        // An account without its API key cannot ask for the balance.
        sql("UPDATE empresa SET CLAVEAPI = '' WHERE EMPID = 1");
        edt(() -> panel.setVentaGeneral(null));
        fcfId = facturaCfdi("BBB020202BB2");
        abrirNota(fcfId);
        t = pagar();
        assertEquals("Verifica tu conexión a internet", mensaje(JOptionPane.OK_OPTION));
        assertNull(t.get(60, TimeUnit.SECONDS));
        assertNada(fcfId, xmls);
        assertEquals(5, JalralioWS.jalralioWS.getTimbres());
    }

    @Test
    void cerrarFormaOMetodoDePagoNoGuardaNada() throws Exception {
        // The first run closes the forma de pago dialog. The second accepts that dialog and closes
        // the método de pago one. Each of these runs returns null and uses no stamp.
        conLicencia(5);
        int fcfId = facturaCfdi("BBB020202BB2");
        abrirNota(fcfId);
        FutureTask<NotaCredito> t = crear(false);
        formaPago(-1);
        assertNull(t.get(60, TimeUnit.SECONDS));
        t = crear(false);
        formaPago(1);
        assertEquals("Efectivo", metodoPago(false));
        assertNull(t.get(60, TimeUnit.SECONDS));
        assertEquals(0, entero("SELECT COUNT(*) FROM notacredito WHERE fcfId = ?", fcfId));
        assertEquals(5, JalralioWS.jalralioWS.getTimbres());
    }

    @Test
    void impuestoLocalQuedaEnElComplementoJuntoAlTimbre() throws Exception {
        conLicencia(5);
        // Adds a 3 % tax row marked as local, which the sale line below then carries.
        int impId = sql("INSERT INTO impuesto (NOMBRE, IMPUESTO, TRAS, `LOCAL`, ORDEN, ACTIVO) VALUES ('ISH', 3, 1, 1, 2, 1)");
        try {
            // An empty client RFC is sent in the CFDI as the generic XAXX010101000.
            int fcfId = facturaCfdi("");
            // The sale line also carries the 3 % local tax: 2 x (100 + 16 + 3).
            int venId = ((Number) valor("SELECT venId FROM facturacfdiventa WHERE fcfId = ?", fcfId)).intValue();
            sql("INSERT INTO articuloimpuesto (artId, impId) VALUES (?, ?)", artId, impId);
            sql("INSERT INTO detallevimpuesto (VENID, ARTID, IMPID) VALUES (?, ?, ?)", venId, artId, impId);
            // The unit price is 100 + 16 + 3 = 119, and each import is 2 × 119 = 238.
            sql("UPDATE detallev SET PRECIOCON = 119, PRECIONORCON = 119, IMPORTECON = 238, IMPORTENORCON = 238 WHERE VENID = ?", venId);
            sql("UPDATE venta SET TOTAL = 238 WHERE VENID = ?", venId);
            sql("UPDATE facturacfdi SET TOTAL = 238 WHERE FCFID = ?", fcfId);
            abrirNota(fcfId);
            FutureTask<NotaCredito> t = pagar();
            assertEquals("Timbre utilizado. Te quedan 4 timbres disponibles", mensaje(JOptionPane.OK_OPTION));
            assertNotNull(t.get(60, TimeUnit.SECONDS));
            byte[] xml = (byte[]) valor("SELECT x.XMLTIMBRADO FROM xmlcfdi x JOIN notacredito n ON n.xcfId = x.XCFID WHERE n.fcfId = ?", fcfId);
            // The extra package lets CFDv32 parse the ImpuestosLocales complement.
            CFDv32 timbrado = new CFDv32(new ByteArrayInputStream(xml), "mx.bigdata.sat.common.implocal.schema");
            timbrado.validar();
            Comprobante c = (Comprobante) timbrado.getComprobante().getComprobante();
            assertEquals(0, c.getTotal().compareTo(new BigDecimal("238.00")));
            // A client without RFC gets the generic one of its country.
            assertEquals("XAXX010101000", c.getReceptor().getRfc());
            // Only the IVA counts here: 2 × 16 = 32.00; the local 2 × 3 = 6.00 is in the
            // complement.
            assertEquals(0, c.getImpuestos().getTotalImpuestosTrasladados().compareTo(new BigDecimal("32.00")));
            ImpuestosLocales loc = (ImpuestosLocales) c.getComplemento().getAny().stream()
                    .filter(o -> o instanceof ImpuestosLocales).findFirst().orElseThrow();
            assertEquals(0, loc.getTotaldeTraslados().compareTo(new BigDecimal("6.00")));
            assertTrue(c.getComplemento().getAny().stream().anyMatch(o -> o instanceof TimbreFiscalDigital));
        } finally {
            // finally switches the tax off even when an assertion fails.
            sql("UPDATE impuesto SET ACTIVO = 0 WHERE IMPID = ?", impId);
        }
    }

    @Test
    void notaCfdiEnDolaresLlevaMonedaTipoCambioEImportesEnDolares() throws Exception {
        conLicencia(5);
        // 2 x US$11.60 at 17.50: US$23.20 = $406.00.
        int fcfId = facturaCfdi("BBB020202BB2", 2, "17.50", "11.60");
        abrirNota(fcfId);
        FutureTask<NotaCredito> t = pagar();
        assertEquals("Timbre utilizado. Te quedan 4 timbres disponibles", mensaje(JOptionPane.OK_OPTION));
        assertNotNull(t.get(60, TimeUnit.SECONDS));
        Object[] n = (Object[]) valor("SELECT n.TOTAL, n.SUBTOTAL, n.MONTOTAL, n.MONSUBTOTAL, n.MONTIPOCAMBIO, n.MONABR, x.XMLTIMBRADO"
                + " FROM notacredito n JOIN xmlcfdi x ON x.XCFID = n.xcfId WHERE n.fcfId = ?", fcfId);
        // Each non-string value is scaled to 2 places with HALF_UP, so 406.00 = 23.20 × 17.50 and
        // 350.00 = 20.00 × 17.50 compare as text.
        assertEquals("[406.00, 350.00, 23.20, 20.00, 17.50, USD]", Arrays.toString(Arrays.stream(n, 0, 6)
                .map(o -> o instanceof String ? o : new BigDecimal(o.toString()).setScale(2, RoundingMode.HALF_UP)).toArray()));
        CFDv32 timbrado = new CFDv32(new ByteArrayInputStream((byte[]) n[6]));
        timbrado.validar();
        timbrado.verificar();
        Comprobante c = (Comprobante) timbrado.getComprobante().getComprobante();
        assertEquals("USD", c.getMoneda());
        // TipoCambio comes from the XML as text and is compared numerically.
        assertEquals(0, new BigDecimal(c.getTipoCambio()).compareTo(new BigDecimal("17.50")));
        assertEquals(0, c.getTotal().compareTo(new BigDecimal("23.20")));
        assertEquals(0, c.getSubTotal().compareTo(new BigDecimal("20.00")));
        // The IVA is 23.20 − 20.00 = 3.20 dollars.
        assertEquals(0, c.getImpuestos().getTotalImpuestosTrasladados().compareTo(new BigDecimal("3.20")));
        Comprobante.Conceptos.Concepto cp = c.getConceptos().getConcepto().get(0);
        // The unit value is 11.60 / 1.16 = 10.00 without IVA, and the import is 2 × 10.00.
        assertEquals(0, cp.getValorUnitario().compareTo(new BigDecimal("10.00")));
        assertEquals(0, cp.getImporte().compareTo(new BigDecimal("20.00")));
    }

    /**
     * Checks that a refused note left no note row, no new XML and the article stock still at its
     * 10 units.
     */
    private void assertNada(int fcfId, long xmls) {
        assertEquals(0, entero("SELECT COUNT(*) FROM notacredito WHERE fcfId = ?", fcfId));
        assertEquals(xmls, entero("SELECT COUNT(*) FROM xmlcfdi"));
        assertEquals(10, entero("SELECT EXISTENCIA FROM articulo WHERE ARTID = ?", artId));
    }

    /** The company account that the licence check asks for, a series for notes and a balance. */
    private SerieCfdi conLicencia(int timbres) {
        // The PASSWORD column gets the encrypted text, made with the USUARIO value as the
        // encryptor password.
        BasicTextEncryptor bte = new BasicTextEncryptor();
        bte.setPassword("pruebaw7");
        // The values follow the CUENTA order of the placeholders.
        sql("UPDATE empresa SET " + String.join(" = ?, ", CUENTA) + " = ? WHERE EMPID = 1", "pruebaw7", bte.encrypt("secreto"), "CLAVE-API-W7",
                "CCC030303CC3", "COMERCIAL W7", "AV. JUÁREZ", "100", "CENTRO", "GUADALAJARA", "GUADALAJARA", "JALISCO", "MÉXICO", "44100");
        int scfId = sql("INSERT INTO seriecfdi (SERIE, NOTACREDITO) VALUES ('NCW7', 1)");
        // The series is loaded through JPA, and the EntityManager is closed in finally; the entity
        // stays in serieNota after that.
        javax.persistence.EntityManager em = emf.createEntityManager();
        try {
            PSeriesCFDI.serieNota = em.find(SerieCfdi.class, scfId);
        } finally {
            em.close();
        }
        JalralioWS.jalralioWS.setTimbres(timbres);
        return PSeriesCFDI.serieNota;
    }

    /** A Factura CFDI of a ticket sale: 2 units at 116.00 with IVA, to a client with that RFC. */
    private int facturaCfdi(String rfc) {
        // Uses currency 1 at exchange rate 1 with a price of 116.00.
        return facturaCfdi(rfc, 1, "1", "116.00");
    }

    /** The same in currency monId at that exchange rate, 2 units at precio (with IVA, in that currency). */
    private int facturaCfdi(String rfc, int monId, String tipoCambio, String precio) {
        int cliId = sql("INSERT INTO cliente (NOMBRE, RFC, DOMICILIO, NOEXT, NOINT, COLONIA, LOCALIDAD, CIUDAD, ESTADO, PAIS, CODIGOPOSTAL, TELEFONO, MAIL, RETENER, DESGLOSARIEPS, STATUS)"
                + " VALUES ('CLIENTE CFDI W7', ?, 'CALLE UNO', '10', '', 'CENTRO', 'ZAPOPAN', 'ZAPOPAN', 'JALISCO', 'MÉXICO', '45100', '', '', 0, 0, 1)", rfc);
        // nanoTime keeps each article code unique. The artId field is overwritten on every call
        // and read by the stock asserts.
        artId = articulo("W7CFDI" + System.nanoTime(), false);
        int venId = ticket(cliId, monId, tipoCambio, artId, 2, precio);
        // The invoice copies its totals, rate, client and currency from the sale; its folio is
        // 900000000 + venId, so venId 57 gives 900000057.
        int fcfId = sql("INSERT INTO facturacfdi (SERIE, FOLIO, FECHA, TOTAL, MONTOTAL, TIPOCAMBIO, DECIMALES, PORPERIODO, STATUS, cliId, monId)"
                + " SELECT 'FW', ?, NOW(), TOTAL, MONTOTAL, TIPOCAMBIO, 2, 0, 1, cliId, monId FROM venta WHERE VENID = ?", 900000000L + venId, venId);
        // This link row is the one the local tax test reads to find the sale.
        sql("INSERT INTO facturacfdiventa (fcfId, venId) VALUES (?, ?)", fcfId, venId);
        return fcfId;
    }

    /** Nuevo -> Devolución -> the invoice in DSelVentaR -> all its lines in DConstructorNota. */
    private void abrirNota(int fcfId) throws Exception {
        // The folio is read back so that DSelVentaR can find the invoice by it.
        String folio = valor("SELECT FOLIO FROM facturacfdi WHERE FCFID = ?", fcfId).toString();
        FutureTask<Object> t = lanzar(panel::nuevo);
        DTipoNotaCredito tipo = dialogo(DTipoNotaCredito.class);
        edt(tipo::aceptar);
        DSelVentaR sel = dialogo(DSelVentaR.class);
        edt(() -> sel.buscar(folio));
        // The search must find exactly one sale.
        assertEquals(1, componente(new Component[]{sel}, JTable.class).getRowCount());
        edt(sel::aceptar);
        pulsar(dialogo(DConstructorNota.class), "Aceptar");
        terminar(t);
        assertEquals("Factura CFDI", panel.getVentaGeneral().getDocumento());
    }

    /** crearNotaCredito off the event thread, as Cerrar's worker runs it, with the test seal. */
    private FutureTask<NotaCredito> crear(boolean tarjeta) throws Exception {
        // The test seal is loaded from the classpath together with the password of its key.
        PrivateKey key = new PrivateKeyLoader(getClass().getResourceAsStream("/sello/csd.key"), "12345678a").getKey();
        X509Certificate cert = new PublicKeyLoader(getClass().getResourceAsStream("/sello/csd.cer")).getKey();
        // crearNotaCredito opens modal dialogs, so it runs on its own thread while this thread
        // answers them.
        FutureTask<NotaCredito> t = new FutureTask<>(() -> panel.crearNotaCredito(key, cert));
        new Thread(t).start();
        DDevolucion dev = dialogo(DDevolucion.class);
        if (tarjeta) {
            edt(() -> {
                // The whole cash amount is moved to card, leaving cash at zero.
                dev.setTarjeta(dev.getEfectivo());
                dev.setEfectivo(BigDecimal.ZERO);
            });
        }
        pulsar(dev, "Aceptar");
        return t;
    }

    /** Refund in cash, una sola exhibición, the método de pago preselected. */
    private FutureTask<NotaCredito> pagar() throws Exception {
        FutureTask<NotaCredito> t = crear(false);
        formaPago(1);
        assertEquals("Efectivo", metodoPago(true));
        return t;
    }

    /** 1 una sola exhibición, 2 parcialidades, -1 closes the dialog. */
    private static void formaPago(int forma) {
        // Index -1 closes the dialog without a choice; any value other than 1 or -1 picks
        // parcialidades.
        DFormaPago d = dialogo(DFormaPago.class);
        if (forma == -1) {
            edt(() -> cerrarVentana(d));
        } else {
            elegirOpcion(d, forma == 1 ? "Pago en una sola exhibición" : "Pago en parcialidades");
        }
    }

    /** Returns the preselected método de pago, then accepts it or closes the dialog. */
    private static String metodoPago(boolean aceptar) {
        DMetodoPago d = dialogo(DMetodoPago.class);
        // A one-element array lets the lambda on the event thread hand the selection back.
        String[] sel = new String[1];
        edt(() -> sel[0] = (String) componente(new Component[]{d}, JList.class).getSelectedValue());
        // The accept or close is queued without waiting, so the selection is returned before the
        // dialog goes away.
        SwingUtilities.invokeLater(aceptar ? d::aceptar : () -> cerrarVentana(d));
        return sel[0];
    }

    private static void cerrarVentana(Window w) {
        // Sends WINDOW_CLOSING as a click on the close button would, and the window's own close
        // handling decides what happens.
        w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
    }
}
