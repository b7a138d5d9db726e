/*
 * Builds a credit note against an earlier sale or invoice in a Swing panel and stores it through
 * JPA in one transaction. When the CFDI box is set, it also seals and stamps a CFDI 3.2 "egreso"
 * XML. nuevo() picks the note kind and the source document, typed into tfDocumento or chosen in a
 * dialog, checks that document and opens a constructor dialog, which calls construirNota() back to
 * load the chosen lines and totals into bound properties. cerrar() validates those lines and the
 * seal files, then runs crearNotaCredito() on a GlassPaneWorker. That method asks for the payment
 * split; writes the header, lines, taxes, rounding line, stock, lots, wallet and credit records;
 * builds the XML; commits; and clears the panel through setVentaGeneral(null). The property
 * setters fire change events that the Beans Binding group built in initComponents() turns into the
 * table, labels and text fields, and initEntityManagerFactory() hands every controller the factory
 * that all of these steps read through.
 */
package jalralio.senotacredito;

import com.edicom.ediwinws.service.cfdi.CFDiException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sun.xml.bind.v2.ContextFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.rmi.RemoteException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.RollbackException;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import mx.bigdata.sat.cfdi.v32.schema.Comprobante;
import mx.bigdata.sat.cfdi.v32.schema.ObjectFactory;
import mx.bigdata.sat.cfdi.v32.schema.TInformacionAduanera;
import mx.bigdata.sat.cfdi.v32.schema.TUbicacion;
import mx.bigdata.sat.cfdi.v32.schema.TUbicacionFiscal;
import mx.bigdata.sat.cfdi.v32.schema.TimbreFiscalDigital;
import mx.bigdata.sat.common.implocal.schema.ImpuestosLocales;
import mx.bigdata.sat.security.PrivateKeyLoader;
import mx.bigdata.sat.security.PublicKeyLoader;

import org.jasypt.util.text.BasicTextEncryptor;
import org.jdesktop.application.Action;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

import jalralio.sacciones.JalralioException;
import jalralio.secaja.PCajas;
import jalralio.secliente.DDatosCliente;
import jalralio.secliente.DFormaPago;
import jalralio.secliente.ICliente;
import jalralio.secloud.PCloud;
import jalralio.selemento.PanelElement;
import jalralio.senotacredito.util.NotaCreditoTipoPagoMov;
import jalralio.senotacredito.util.ValidadorNC;
import jalralio.seoperacion.DMetodoPago;
import jalralio.seselloscfdi.util.MiCFD32;
import jalralio.seseriescfdi.PSeriesCFDI;
import jalralio.seusuario.mail.MonederoMail;
import jalralio.sevendedores.DSelVendedor;
import jalralio.seventasc.DSelVentaR;
import jalralio.smodulos.CreditoDeuda;
import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.VentaGeneral;
import jalralio.smodulos.controller.ArticuloController;
import jalralio.smodulos.controller.CajaController;
import jalralio.smodulos.controller.CreditoClienteController;
import jalralio.smodulos.controller.EmpresaController;
import jalralio.smodulos.controller.ImpuestoController;
import jalralio.smodulos.controller.LoteController;
import jalralio.smodulos.controller.MonedaController;
import jalralio.smodulos.controller.MonederoController;
import jalralio.smodulos.controller.MovimientoMonController;
import jalralio.smodulos.controller.NotaCreditoController;
import jalralio.smodulos.controller.SelloDigitalController;
import jalralio.smodulos.controller.UsuarioController;
import jalralio.smodulos.controller.VentaConfController;
import jalralio.smodulos.controller.XmlCfdiController;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Cliente;
import jalralio.smodulos.jpa.CreditoCliente;
import jalralio.smodulos.jpa.CreditoClienteNotCre;
import jalralio.smodulos.jpa.CreditoClienteNotCrePK;
import jalralio.smodulos.jpa.DetalleN;
import jalralio.smodulos.jpa.DetalleNLote;
import jalralio.smodulos.jpa.DetalleNLotePK;
import jalralio.smodulos.jpa.DetalleNPK;
import jalralio.smodulos.jpa.DetalleP;
import jalralio.smodulos.jpa.DetallePaqN;
import jalralio.smodulos.jpa.DetallePaqNLote;
import jalralio.smodulos.jpa.DetallePaqNLotePK;
import jalralio.smodulos.jpa.DetallePaqNPK;
import jalralio.smodulos.jpa.DetalleV;
import jalralio.smodulos.jpa.DetalleVImpuesto;
import jalralio.smodulos.jpa.Empresa;
import jalralio.smodulos.jpa.Historial;
import jalralio.smodulos.jpa.Impuesto;
import jalralio.smodulos.jpa.Lote;
import jalralio.smodulos.jpa.Mail;
import jalralio.smodulos.jpa.Moneda;
import jalralio.smodulos.jpa.Monedero;
import jalralio.smodulos.jpa.Movimiento;
import jalralio.smodulos.jpa.MovimientoMon;
import jalralio.smodulos.jpa.NotaCredito;
import jalralio.smodulos.jpa.NotaCreditoImp;
import jalralio.smodulos.jpa.NotaCreditoImpPK;
import jalralio.smodulos.jpa.NotaCreditoTipoPago;
import jalralio.smodulos.jpa.NotaCreditoTipoPagoPK;
import jalralio.smodulos.jpa.SelloDigital;
import jalralio.smodulos.jpa.TipoPago;
import jalralio.smodulos.jpa.Vendedor;
import jalralio.smodulos.jpa.Venta;
import jalralio.smodulos.jpa.VentaConf;
import jalralio.smodulos.jpa.VentaImp;
import jalralio.smodulos.jpa.XmlCfdi;
import jalralio.smodulos.util.Calculador;
import jalralio.smodulos.util.IBuscadorVentas;
import jalralio.ssicarws.JalralioWS;
import jalralio.sstamp.StampException;
import jalralio.sstamp.StampWS;
import jalralio.sutil.QRCodeCBB;
import jalralio.sutil.RevisarRetencion;
import jalralio.sutil.com.GlassPaneWorker;
import jalralio.sutil.converter.FechaConverter;
import jalralio.sutil.converter.MonedaConverter;
import jalralio.sutil.renderer.BigDecimalDoubleCellRenderer;
import jalralio.sutil.renderer.DecimalCellRenderer;
import jalralio.system.NotificationSystem;

/**
 * Panel that holds one credit note in progress at a time. ventaGeneral is the source document,
 * listaConstructor and listaConstructorSel are the entries from the constructor dialog, and the
 * BigDecimal fields are the totals that dialog computed. The panel passes itself as the callback
 * to DDatosCliente, DConstructorNota and DConstructorNotaDes, and construirNota() is the method
 * those constructor dialogs call when the user accepts.
 */
public class PNotaCredito
        extends PanelElement
        implements ICliente, IConstructorNota, IBuscadorVentas {

    /**
     * Source document of the note. setVentaGeneral(null) clears the whole panel through
     * nuevaNotaCredito(), and a non-null value copies its client into cliente. crearNotaCredito()
     * reads its credits, taxes, exchange rate, sale and folio labels from here.
     */
    private VentaGeneral ventaGeneral;
    public static final String PROP_VENTAGENERAL = "ventaGeneral";
    /**
     * Entity bound to the comment field. nuevaNotaCredito() puts a blank one here, and
     * crearNotaCredito() replaces it with the entity it persists, whose generated ncrId keys every
     * child row written afterwards.
     */
    private NotaCredito notaCredito;
    public static final String PROP_NOTACREDITO = "notaCredito";
    /**
     * Lines written by the last crearNotaCredito() run. The list is rebuilt at the start of that
     * method, and its finally block takes the IEPS quota back out of these objects' untaxed
     * prices.
     */
    private List<DetalleN> listaDetalle = new ArrayList<>();
    public static final String PROP_LISTADETALLE = "listaDetalle";
    /**
     * Date of the note, shown in tfFecha. crearNotaCredito() overwrites it with the system date
     * for a CFDI, or with this day or today plus the current time for any other note.
     */
    private Date fecha;
    public static final String PROP_FECHA = "fecha";
    /**
     * Client of the note, taken from the source document. crearNotaCredito() normalises its RFC in
     * place before copying it into the header and the CFDI receiver.
     */
    private Cliente cliente;
    public static final String PROP_CLIENTE = "cliente";
    /**
     * Currency of the note. A monId of 1 means only the base amounts are filled. Any other id
     * makes the code also fill the parallel mon* amounts and use the exchange rate of
     * ventaGeneral.
     */
    private Moneda moneda;
    public static final String PROP_MONEDA = "moneda";
    /**
     * Client dialog, created on the first cliente() call and reused afterwards.
     */
    private DDatosCliente dDCli;
    /**
     * Each controller below is given the panel's EntityManagerFactory in
     * initEntityManagerFactory().
     */
    private VentaConfController ventaConfController = new VentaConfController();
    private SelloDigitalController selloDigitalController = new SelloDigitalController();
    private EmpresaController empresaController = new EmpresaController();
    private MonedaController monedaController = new MonedaController();
    private ImpuestoController impuestoController = new ImpuestoController();
    private NotaCreditoController notaCreditoController = new NotaCreditoController();
    private ArticuloController articuloController = new ArticuloController();
    private XmlCfdiController xmlCfdiController = new XmlCfdiController();
    private CajaController cajaController = new CajaController();
    private LoteController loteController = new LoteController();
    private MonederoController monederoController = new MonederoController();
    private MovimientoMonController movimientoMonController = new MovimientoMonController();
    private UsuarioController usuarioController = new UsuarioController();
    private CreditoClienteController creditoClienteController = new CreditoClienteController();
    /**
     * Dialog for note kind 1, which marks the note as a return. nuevo() builds a fresh one on
     * every call, while editar() reuses the existing one or creates it.
     */
    private DConstructorNota dCNot;
    /**
     * Every entry the constructor dialog offered, selected or not. editar() sends clones of it
     * back to the dialog, and crearNotaCredito() has ValidadorNC check it for return notes.
     */
    private List<ConstructorNota> listaConstructor = new ArrayList<>();
    public static final String PROP_LISTACONSTRUCTOR = "listaConstructor";
    /**
     * Only the entries marked seleccionado. It feeds the tNota table, and it is what cerrar()
     * validates and what crearNotaCredito() turns into DetalleN rows.
     */
    private List<ConstructorNota> listaConstructorSel = new ArrayList<>();
    public static final String PROP_LISTACONSTRUCTORSEL = "listaConstructorSel";
    /**
     * Decimal places reported by the constructor dialog. It is stored on the note header and
     * passed to the price recalculations in crearNotaCredito().
     */
    private int dec = 2;
    /**
     * Renderer of the price column. construirNota() sets its decimals to dec, so prices show the
     * note's precision.
     */
    private DecimalCellRenderer dcr = new DecimalCellRenderer(2);
    /**
     * Note total in base currency, as computed by the constructor dialog. It is shown in lTotal
     * when the currency id is 1, caps the usable credit, and is the target that the rounding line
     * closes to.
     */
    private BigDecimal total = BigDecimal.ZERO;
    public static final String PROP_TOTAL = "total";
    /**
     * Note total in the foreign currency. It is shown instead of total when the currency id is not
     * 1 and is the target of the foreign rounding adjustment.
     */
    private BigDecimal monTotal = BigDecimal.ZERO;
    public static final String PROP_MONTOTAL = "monTotal";
    /**
     * Formatter shared by lTotal and lRet. construirNota() sets its pattern from the currency
     * symbol and abbreviation.
     */
    private MonedaConverter monedaConverter = new MonedaConverter();
    /**
     * When false, a non-CFDI note takes today's date with the current time. When true, it keeps
     * the day in fecha and only takes the current time. It is reset to false after each commit.
     */
    private boolean camFecha = false;
    /**
     * Next folio, refreshed by actualizarFolios(). A CFDI note stores it as folio and inside
     * serieFolio, and any other note stores it as folioNC.
     */
    private BigInteger folio;
    public static final String PROP_FOLIO = "folio";
    /**
     * Series shown next to the folio. It is empty for non-CFDI notes.
     */
    private String serie = "";
    public static final String PROP_SERIE = "serie";
    /**
     * Calculator shared by the IEPS removal, the IVA bases, the tax totals and the rounding line.
     */
    private Calculador calc = new Calculador();
    /**
     * Sum of the selected entries' importeSin from construirNota(). crearNotaCredito() replaces it
     * with the recomputed sum of stored lines when the two differ.
     */
    private BigDecimal subtotal;
    public static final String PROP_SUBTOTAL = "subtotal";
    /**
     * Foreign-currency counterpart of subtotal, corrected the same way in crearNotaCredito().
     */
    private BigDecimal monSubtotal;
    public static final String PROP_MONSUBTOTAL = "monSubtotal";
    /**
     * True for the kind built in DConstructorNota and false for the kind from DConstructorNotaDes.
     * editar() reopens the matching dialog, and crearNotaCredito() runs ValidadorNC only when it
     * is true.
     */
    private boolean devolucion = false;
    public static final String PROP_DEVOLUCION = "devolucion";
    /**
     * Dialog for note kind 2, created once and reused across notes.
     */
    private DConstructorNotaDes dCNotDes;
    /**
     * Retention total from the constructor dialog. It is only displayed, in lRet.
     */
    private BigDecimal retenciones;
    public static final String PROP_RETENCIONES = "retenciones";
    /**
     * Foreign-currency counterpart of retenciones, shown in lRet when the currency id is not 1.
     */
    private BigDecimal monRetenciones;
    public static final String PROP_MONRETENCIONES = "monRetenciones";
    /**
     * Amount to add to the client's electronic wallet, or null when the dialog reported zero.
     * While it is set, cliente() refuses to change the client and crearNotaCredito() fetches the
     * remote wallet balance before starting.
     */
    private BigDecimal monedas;
    public static final String PROP_MONEDAS = "monedas";
    /**
     * Salesperson of the note. construirNota() seeds it, and vendedor() can change it only when
     * the source document has none.
     */
    private Vendedor vendedor;
    public static final String PROP_VENDEDOR = "vendedor";
    /**
     * Set by tfDocumentoActionPerformed() so that the next obtenerVentaGral() call returns
     * ventaDirecta instead of opening the chooser.
     */
    private boolean isDirecta = false;
    /**
     * Document found from the text typed into tfDocumento.
     */
    private VentaGeneral ventaDirecta = null;

    /**
     * Builds the components and bindings, matches the table header font to the body, and installs
     * the search tooltip on the document field.
     */
    public PNotaCredito() {
        initComponents();
        tNota.getTableHeader().setFont(tNota.getFont());
        // Replaces the table's "selectNextRowCell" action with one that does nothing. When that
        // action fires, which is Enter in the standard look and feels, the selection stays on the
        // current row.
        tNota.getActionMap().put("selectNextRowCell", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
        tfDocumento.setToolTipText(getTooltipText());
    }

    /**
     * Validates the note in progress and starts creating it off the event thread. The checks run
     * in order, and each failure shows a message and returns: no entries, no client, a comment
     * over 255 characters, then the article and bulk rules for each selected entry, then, for a
     * CFDI, the company user, seal, series, key and certificate. Only when all of them pass does a
     * GlassPaneWorker call crearNotaCredito() with the loaded key and certificate.
     */
    @Action
    public void cerrar() {
        if (listaConstructorSel.isEmpty()) {
            JOptionPane.showMessageDialog(getMainFrame(), "No hay conceptos para realizar la Nota de Crédito", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (cliente == null) {
            JOptionPane.showMessageDialog(getMainFrame(), "Debes seleccionar un cliente", "Menaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The 255-character cap is checked on the field text itself rather than on the bound
        // entity.
        if (tfCom.getText().length()>255) {
            JOptionPane.showMessageDialog(getMainFrame(), "El comentario de la nota de crédito es muy largo", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The sale configuration with id 1 supplies the bulk-sale switch used in the loop below.
        VentaConf vc = (VentaConf) ventaConfController.find(1);
        for (ConstructorNota cn : listaConstructorSel) {
            if (cn.isSeleccionado()) {
                Articulo a = cn.getDetalleV().getArticulo();
                // An article with status -1 cannot be returned unless its clave contains one of
                // the listed internal codes. AJXRED1 is among them, and crearNotaCredito() uses it
                // for the rounding line.
                if (a.getStatus()==-1 && !a.getClave().contains("AJXRED1") && !a.getClave().contains("ARTNCR") && !a.getClave().contains("ARTCOMRPS") && !a.getClave().contains("ARTMONPTS") && !a.getClave().contains("ARTRAP")) {
                    JOptionPane.showMessageDialog(getMainFrame(), "El artículo con la clave " + a.getClave() + " está eliminado. No se puede hacer una devolución de un artículo eliminado, puedes recuperarlo desde el catálogo de artículos.", "Mensaje", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // With bulk sales switched off, every quantity for a non-bulk article, and for
                // each of its non-bulk package components, must be whole.
                if (!vc.getVentaGranel()) {
                    // stripTrailingZeros() makes the scale count only real decimals. 3.00 becomes
                    // 3 with scale 0 and passes, while 2.50 becomes 2.5 with scale 1 and is
                    // refused.
                    if (!a.getGranel() && cn.getCantidad().stripTrailingZeros().scale() > 0) {
                        JOptionPane.showMessageDialog(getMainFrame(), "No se permite el manejo a granel para el artículo con la clave " + a.getClave(), "Mensaje", JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                    // Package lines carry their components in getDetallePList(). Each non-bulk
                    // component must also come out whole after it is scaled to the returned
                    // quantity.
                    if (cn.getDetalleV().getDetallePList() != null
                            && !cn.getDetalleV().getDetallePList().isEmpty()) {
                        for (DetalleP dp : cn.getDetalleV().getDetallePList()) {
                            Articulo ap = dp.getArticulo1();
                            if (!ap.getGranel()) {
                                BigDecimal cant = dp.getCantidad();
                                if (cn.getCantidad().compareTo(cn.getDetalleV().getCantidad()) != 0) {
                                    // The component quantity per package unit is divided at 4
                                    // decimals HALF_UP. A sale of 3 packages holding 2 of a
                                    // component gives 0.6667 per package, so returning 1 package
                                    // needs 0.6667 and is refused, while returning all 3 skips the
                                    // scaling and keeps the stored 2.
                                    cant = cn.getCantidad().multiply(dp.getCantidad().divide(cn.getDetalleV().getCantidad(), 4, RoundingMode.HALF_UP));
                                }
                                if (cant.stripTrailingZeros().scale() > 0) {
                                    JOptionPane.showMessageDialog(getMainFrame(), "No se permite el manejo a granel para el artículo con la clave " + ap.getClave(), "Mensaje", JOptionPane.WARNING_MESSAGE);
                                    return;
                                }
                            }
                        }
                    }
                }
                // Entries for recharge or service-payment articles are refused here as well as in
                // nuevo(), which rejects whole documents containing them.
                if (a.getServicioRpm() != null) {
                    JOptionPane.showMessageDialog(getMainFrame(), "No puedes hacer una Nota de Crédito de un Recarga/Pago de Servicio", "Mensaje", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
        }
        // Key and certificate stay null for a non-CFDI note. crearNotaCredito() only uses them to
        // seal, and only when chbCFDI is set.
        PrivateKey key;
        X509Certificate cert;
        if (chbCFDI.isSelected()) {
            Empresa e = (Empresa) empresaController.find(1);
            // Company id 1 needs a non-empty user for the CFDI path. crearNotaCredito() later uses
            // that same user to decrypt the stamping password.
            if (e.getUsuario().equals("")) {
                JOptionPane.showMessageDialog(getMainFrame(),
                        "Debes tener una licencia activa de Tiendix para utilizar el servicio de facturación electrónica",
                        "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // The selected seal supplies the private key bytes, their encrypted password and the
            // certificate bytes.
            SelloDigital selloDigital = selloDigitalController.selloDigitalSeleccionado();
            if (selloDigital == null) {
                JOptionPane.showMessageDialog(getMainFrame(),
                        "Debes agregar al sistema los archivos correspondientes al sello digital",
                        "Menaje", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // PSeriesCFDI.serieNota is a static value from the series screen. Without it there is
            // no CFDI series to take a folio from.
            if (PSeriesCFDI.serieNota == null) {
                JOptionPane.showMessageDialog(getMainFrame(),
                        "Debes configurar una serie para CFDI",
                        "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // The seal password is stored encrypted and is decrypted with a fixed encryptor
            // password before the key is loaded.
            BasicTextEncryptor bte = new BasicTextEncryptor();
            bte.setPassword("CERT_KEY_PLACEHOLDER");
            String pass = bte.decrypt(selloDigital.getPwd());
            try {
                // Any exception while loading the key is logged and reported, and the action ends
                // with nothing stored.
                key = new PrivateKeyLoader(new ByteArrayInputStream(selloDigital.getFKey()), pass).getKey();
            } catch (Exception ex) {
                Logger.getLogger(PNotaCredito.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(getMainFrame(), "Error al cargar la llave privada", "Mensaje", JOptionPane.ERROR_MESSAGE);
                return;
            }
            try {
                // The certificate bytes get the same handling as the key: a failure is reported,
                // logged and ends the action.
                cert = new PublicKeyLoader(new ByteArrayInputStream(selloDigital.getFCer())).getKey();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(getMainFrame(), "Error al cargar el certificado", "Mensaje", JOptionPane.ERROR_MESSAGE);
                Logger.getLogger(PNotaCredito.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
        } else {
            key = null;
            cert = null;
        }
        // The worker's result, either the committed note or null, is not used here.
        // crearNotaCredito() itself clears the panel on success and leaves it as it was on
        // failure.
        GlassPaneWorker worker = new GlassPaneWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                return crearNotaCredito(key, cert);
            }
        };
        // A translucent grey overlay covers the main frame and shows the progress text, with
        // "(CFDI)" added when the box is set, while the background work runs.
        worker.execute(new Color(235, 235, 235, 180), getMainFrame(), "Generando Nota de Crédito " + (chbCFDI.isSelected() ? "(CFDI) " : "") + "...", null);
    }

    /**
     * Creates and stores the note from the panel state. It returns the committed entity, or null
     * when the user cancels a dialog, a check fails, or anything inside the transaction throws,
     * which rolls it back. Before the transaction it asks for the payment split, the CFDI payment
     * form and method, and the wallet balance. Inside the transaction it writes the header, wallet
     * movement, tax rows, lines with their stock and lot effects, rounding line and payments or
     * credit use, then the sealed and stamped XML, and commits.
     */
    final NotaCredito crearNotaCredito(PrivateKey key, X509Certificate cert) {
        // Stays -1 until DFormaPago answers. Values 1 and 2 select the two payment-form texts used
        // in the header and the CFDI.
        int tpcbb = -1;
        String metPag = "";
        // No discount is taken off a credit note, so zero is stored in the header.
        BigDecimal descuento = BigDecimal.ZERO;
        BigDecimal cre = BigDecimal.ZERO;
        BigDecimal creMon = BigDecimal.ZERO;
        // An open client credit, meaning one with status 1, on the source document. Its
        // outstanding debt becomes cre, the part of the note that the payment dialog may apply
        // against the credit.
        CreditoCliente credCli = null;
        // For a single sale every active credit is visited, so the last one in the list wins. For
        // the three invoice kinds the break leaves only the inner loop, so the last sale with an
        // active credit wins.
        if (ventaGeneral.getVenta() != null) {
            if (!ventaGeneral.getVenta().getCreditoClienteList().isEmpty()) {
                for (CreditoCliente cc : ventaGeneral.getVenta().getCreditoClienteList()) {
                    if (cc.getStatus() == 1) {
                        credCli = cc;
                        CreditoDeuda creditoDeuda = creditoClienteController.getCreditoDeuda(cc);
                        cre = creditoDeuda.getDeuda();
                    }
                }
            }
        } else if (ventaGeneral.getFactura() != null) {
            for (Venta v : ventaGeneral.getFactura().getVentaList()) {
                for (CreditoCliente cc : v.getCreditoClienteList()) {
                    if (cc.getStatus() == 1) {
                        credCli = cc;
                        CreditoDeuda creditoDeuda = creditoClienteController.getCreditoDeuda(cc);
                        cre = creditoDeuda.getDeuda();
                        break;
                    }
                }
            }
        } else if (ventaGeneral.getFacturacbb() != null) {
            for (Venta v : ventaGeneral.getFacturacbb().getVentaList()) {
                for (CreditoCliente cc : v.getCreditoClienteList()) {
                    if (cc.getStatus() == 1) {
                        credCli = cc;
                        CreditoDeuda creditoDeuda = creditoClienteController.getCreditoDeuda(cc);
                        cre = creditoDeuda.getDeuda();
                        break;
                    }
                }
            }
        } else if (ventaGeneral.getFacturacfdi() != null) {
            for (Venta v : ventaGeneral.getFacturacfdi().getVentaList()) {
                for (CreditoCliente cc : v.getCreditoClienteList()) {
                    if (cc.getStatus() == 1) {
                        credCli = cc;
                        CreditoDeuda creditoDeuda = creditoClienteController.getCreditoDeuda(cc);
                        cre = creditoDeuda.getDeuda();
                        break;
                    }
                }
            }
        }
        System.out.println("CRED: " + cre);
        // The amount usable against the credit is capped at the note total. A debt of 500 with a
        // total of 120 leaves cre at 120, while a zero or smaller debt is kept as it is.
        if (cre.compareTo(BigDecimal.ZERO) == 1 && cre.compareTo(total) == 1) {
            cre = total;
            System.out.println("CRED: " + cre);
        }
        // For a foreign currency the capped credit is also expressed in that currency at 2
        // decimals HALF_UP, so 120 at a rate of 20 gives 6.00. In base currency creMon stays zero.
        if (moneda.getMonId() != 1) {
            creMon = cre.divide(ventaGeneral.getTipoCambio(), 2, RoundingMode.HALF_UP);
            System.out.println("CRED MON: " + creMon);
        }
        // The payment dialog returns one entry per payment type or credit use, and null means the
        // user cancelled. An empty list is allowed, and it reaches the note header as the two
        // boolean arguments that follow dec.
        List<NotaCreditoTipoPagoMov> lPag = DDevolucion.showDialog(getMainFrame(), true, cliente, total, monTotal, moneda, ventaGeneral.getTipoCambio(), cre, creMon, dec, getEntityManagerFactory());
        if (lPag == null) {
            return null;
        }
        // Only return notes go through ValidadorNC, which is given every offered entry, not just
        // the selected ones.
        if (devolucion && !ValidadorNC.permitirCrearNC(this, listaConstructor)) {
            return null;
        }
        // A CFDI note needs a payment form and a payment method before anything is stored.
        // Cancelling either dialog ends the method with null.
        if (chbCFDI.isSelected()) {
            tpcbb = DFormaPago.showDialog(getMainFrame(), true);
            if (tpcbb == -1) {
                return null;
            }
            // mp is the initial choice of the method dialog, derived from the first payment
            // entry's type id. Ids outside the switch, or an entry without a payment type, keep 6.
            int mp = 6;
            Optional<TipoPago> optTipoPago = lPag.stream().map(p -> p.getNotaCreditoTipoPago()).findFirst().map(NotaCreditoTipoPago::getTipoPago);
            if (optTipoPago.isPresent()) {
                switch (optTipoPago.get().getTpaId()) {
                    case 1:
                        mp = 0;
                        break;
                    case 2:
                        mp = 1;
                        break;
                    case 5:
                        mp = 3;
                        break;
                    case 4:
                        mp = 2;
                        break;
                    case 6:
                        mp = 4;
                        break;
                }
            }
            // The method dialog returns the text placed in the header and in metodoDePago, and
            // null cancels.
            metPag = DMetodoPago.showDialog(getMainFrame(), true, mp, getEntityManagerFactory(), cliente);
            if (metPag == null) {
                return null;
            }
        }
        // With a wallet amount and a client other than id 1, the remote wallet balance must be
        // readable before the transaction starts. For client id 1 saldoMon stays null, so the note
        // records no wallet amount and no wallet movement is made.
        BigDecimal saldoMon = null;
        if (monedas != null && cliente.getCliId() != 1) {
            saldoMon = PCloud.saldoMonedero(cliente);
            if (saldoMon == null) {
                JOptionPane.showMessageDialog(getMainFrame(), "El monedero electrónico no puede ser obtenido, intenta de nuevo, revisa tu conexión a internet si estás usando Nube Tiendix", "Mensaje", JOptionPane.WARNING_MESSAGE);
                return null;
            }
        }
        // A fresh list, so lines from an earlier failed attempt are not mixed into this one.
        listaDetalle = new ArrayList<>();
        // The folio is read again right before the header is built, so it reflects notes stored
        // since the panel last refreshed it.
        actualizarFolios();
        NotaCredito nc = null;
        // One EntityManager carries the whole creation. It is cleared and closed in the finally
        // block whatever the outcome.
        EntityManager em = getEntityManagerFactory().createEntityManager();
        if (em != null) {
            MovimientoMon movMon = null;
            Monedero monedero = null;
            VentaConf vc = (VentaConf) ventaConfController.find(1);
            // The caller's context class loader is saved here and restored in the finally block.
            // The CFDI path makes the JAXB ContextFactory loader the context loader in between.
            ClassLoader tcl = Thread.currentThread().getContextClassLoader();
            Empresa e = (Empresa) empresaController.find(1);
            // RFCs are reduced to letters, digits, ñ, Ñ and &, then upper-cased, so "abc-123456
            // xy9" becomes "ABC123456XY9". Both the company and the client objects are changed in
            // memory.
            e.setRfc(e.getRfc().replaceAll("[^A-Za-z0-9ñÑ&]+", "").toUpperCase());
            cliente.setRfc(cliente.getRfc().replaceAll("[^A-Za-z0-9ñÑ&]+", "").toUpperCase());
            // A client RFC shorter than 12 characters is replaced by one of two fixed RFC values.
            // The choice depends on whether the trimmed country reads MEXICO or MÉXICO, ignoring
            // case.
            if (cliente.getRfc().length() < 12) {
                if (cliente.getPais().trim().compareToIgnoreCase("MEXICO") == 0
                        || cliente.getPais().trim().compareToIgnoreCase("MÉXICO") == 0) {
                    cliente.setRfc("XAXX010101000");
                } else {
                    cliente.setRfc("XEXX010101000");
                }
            }
            // Payment form text for the header, the same two texts that later go on the CFDI. It
            // stays empty for non-CFDI notes because tpcbb is still -1.
            String forPag = "";
            if (1 == tpcbb) {
                forPag = "Pago en una sola exhibición";
            } else if (2 == tpcbb) {
                forPag = "Pago en parcialidades";
            }
            // Header snapshot of issuer, client, currency and source labels. Addresses join street
            // and exterior number, adding "-" and the interior number when there is one, so "Av.
            // Centro", "12" and "3" give "Av. Centro 12-3". The four amounts start at zero and are
            // set below.
            notaCredito = new NotaCredito(null,
                    e.getNombreFiscal(),
                    e.getRfc(),
                    !e.getNoInt().equals("") ? e.getDomicilioFiscal() + " " + e.getNoExt() + "-" + e.getNoInt() : e.getDomicilioFiscal() + " " + e.getNoExt(),
                    e.getLocalidad(),
                    e.getCiudadFiscal(),
                    e.getEstadoFiscal(),
                    e.getPaisFiscal(),
                    e.getCodigoPostalFiscal(),
                    e.getTelefono(),
                    e.getCelular(),
                    e.getMail(),
                    e.getCuenta(),
                    e.getColoniaFiscal(),
                    cliente.getNombre(),
                    cliente.getRfc(),
                    !cliente.getNoInt().equals("") ? cliente.getDomicilio() + " " + cliente.getNoExt() + "-" + cliente.getNoInt() : cliente.getDomicilio() + " " + cliente.getNoExt(),
                    cliente.getLocalidad(),
                    cliente.getCiudad(),
                    cliente.getEstado(),
                    cliente.getPais(),
                    cliente.getCodigoPostal(),
                    cliente.getTelefono(),
                    cliente.getColonia(),
                    fecha,
                    BigDecimal.ZERO,
                    BigDecimal.ZERO,
                    BigDecimal.ZERO,
                    BigDecimal.ZERO,
                    "",
                    moneda.getAbr(),
                    ventaGeneral.getTipoCambio(),
                    forPag,
                    metPag,
                    vc.getEfectosCfdi() ? "Efectos fiscales al pago" : "",
                    "",
                    "3.2",
                    "",
                    e.getRegimen(),
                    e.getDomicilioUbi(),
                    e.getNoExtUbi(),
                    e.getNoIntUbi(),
                    e.getColoniaUbi(),
                    e.getLocalidadUbi(),
                    e.getCiudadUbi(),
                    e.getEstadoUbi(),
                    e.getPaisUbi(),
                    e.getCodigoPostalUbi(),
                    moneda.getMoneda(),
                    ventaGeneral.getDocumentoCorto(),
                    ventaGeneral.getFolio(),
                    ventaGeneral.getFolioSerieFactura(),
                    tfCom.getText(),
                    dec,
                    lPag.isEmpty(),
                    !lPag.isEmpty(),
                    1);

            try {
                // The reference date comes from the controller's system date.
                Date fecAct = empresaController.getSystemDate();
                // A CFDI is dated with that system date, and the JAXB ContextFactory class loader
                // becomes the context loader for the XML work that follows.
                if (chbCFDI.isSelected()) {
                    Thread.currentThread().setContextClassLoader(ContextFactory.class.getClassLoader());
                    setFecha(fecAct);
                } else {
                    // A non-CFDI note takes the current time of day. Its day comes from fecha when
                    // camFecha is true and from the system date otherwise.
                    Calendar cAct = Calendar.getInstance();
                    cAct.setTime(fecAct);
                    Calendar cFec = Calendar.getInstance();
                    cFec.setTime(fecha);
                    cFec.set(Calendar.HOUR_OF_DAY, cAct.get(Calendar.HOUR_OF_DAY));
                    cFec.set(Calendar.MINUTE, cAct.get(Calendar.MINUTE));
                    cFec.set(Calendar.SECOND, cAct.get(Calendar.SECOND));
                    cFec.set(Calendar.MILLISECOND, cAct.get(Calendar.MILLISECOND));
                    if (!camFecha) {
                        cFec.set(Calendar.DAY_OF_MONTH, cAct.get(Calendar.DAY_OF_MONTH));
                        cFec.set(Calendar.MONTH, cAct.get(Calendar.MONTH));
                        cFec.set(Calendar.YEAR, cAct.get(Calendar.YEAR));
                    }
                    setFecha(cFec.getTime());
                }
                // The transaction starts here. Each early return below rolls it back first, and
                // any exception reaches the outer catch, which rolls it back.
                em.getTransaction().begin();
                // CFDI builders. They stay null unless chbCFDI is set, and every later use sits
                // under the same check.
                ObjectFactory of = null;
                Comprobante comp = null;
                Comprobante.Conceptos cps = null;
                Comprobante.Impuestos imps = null;
                Comprobante.Impuestos.Traslados tras = null;
                Comprobante.Impuestos.Retenciones rete = null;
                mx.bigdata.sat.common.implocal.schema.ObjectFactory ofImp = null;
                Comprobante.Complemento cmpl = null;
                ImpuestosLocales impsLoc = null;
                XmlCfdi xmlCfdi = null;
                // The note points at exactly one origin: the ticket, remission or nota of a single
                // sale, or one invoice of one of three kinds.
                if (ventaGeneral.getVenta() != null) {
                    if (ventaGeneral.getVenta().getTicket() != null) {
                        notaCredito.setTicket(ventaGeneral.getVenta().getTicket());
                    } else if (ventaGeneral.getVenta().getRemision() != null) {
                        notaCredito.setRemision(ventaGeneral.getVenta().getRemision());
                    } else if (ventaGeneral.getVenta().getNota() != null) {
                        notaCredito.setNota(ventaGeneral.getVenta().getNota());
                    }
                } else if (ventaGeneral.getFactura() != null) {
                    notaCredito.setFactura(ventaGeneral.getFactura());
                } else if (ventaGeneral.getFacturacbb() != null) {
                    notaCredito.setFacturacbb(ventaGeneral.getFacturacbb());
                } else if (ventaGeneral.getFacturacfdi() != null) {
                    notaCredito.setFacturacfdi(ventaGeneral.getFacturacfdi());
                }
                notaCredito.setCliente(cliente);
                notaCredito.setMoneda1(moneda);
                // The cash box selected in PCajas at this moment. The payment movements below post
                // to the same box.
                notaCredito.setCaja(PCajas.cajaSel);
                notaCredito.setNcrId(null);
                notaCredito.setFecha(fecha);
                notaCredito.setTotal(total);
                notaCredito.setSubtotal(subtotal);
                notaCredito.setDescuento(descuento);
                notaCredito.setDecimales(dec);
                notaCredito.setVendedor(vendedor);
                // singPlur holds "singular:plural", such as "PESO:PESOS". sp comes from the note
                // currency and sp1 from currency id 1.
                String[] sp = moneda.getSingPlur().split(":");
                Moneda mon = (Moneda) monedaController.find(1);
                String[] sp1 = mon.getSingPlur().split(":");
                // Amount in words of the base total, using the words of currency id 1 and the note
                // currency's abbreviation, with "MXN" written as "MN".
                notaCredito.setLetra(jalralio.sutil.Moneda.monedaEnLetra(notaCredito.getTotal().toString(), sp1[0], sp1[1], moneda.getAbr().equals("MXN") ? "MN" : moneda.getAbr()));
                notaCredito.setMoneda(moneda.getAbr());
                notaCredito.setMonAbr(moneda.getAbr());
                // Foreign amounts: subtotal and total come from the dialog, the rate from the
                // source, and the amount in words uses the note currency's own words. Subtotal0,
                // change and discount start at zero.
                if (moneda.getMonId() != 1) {
                    notaCredito.setMonSubtotal0(BigDecimal.ZERO);
                    notaCredito.setMonCambio(BigDecimal.ZERO);
                    notaCredito.setMonSubtotal(monSubtotal);
                    notaCredito.setMonDescuento(BigDecimal.ZERO);
                    notaCredito.setMonTotal(monTotal);
                    notaCredito.setMonTipoCambio(ventaGeneral.getTipoCambio());
                    notaCredito.setMonLetra(jalralio.sutil.Moneda.monedaEnLetra(monTotal.toString(), sp[0], sp[1], moneda.getAbr()));
                }
                // A CFDI note takes the series folio and a serieFolio such as "A-15", or just "15"
                // when the series is empty. Any other note takes folioNC and leaves folio and
                // serieFolio null.
                if (chbCFDI.isSelected()) {
                    notaCredito.setFolio(folio);
                    notaCredito.setSerieFolio((PSeriesCFDI.serieNota.getSerie().equals("") ? "" : PSeriesCFDI.serieNota.getSerie() + "-") + folio);
                    notaCredito.setFolioNC(null);
                    notaCredito.setSerieNotaCredito(PSeriesCFDI.serieNota);
                } else {
                    notaCredito.setFolio(null);
                    notaCredito.setSerieFolio(null);
                    notaCredito.setFolioNC(folio);
                }
                if (saldoMon != null) {
                    notaCredito.setMonedas(monedas);
                    // Points are the wallet amount times the configured rate, truncated toward
                    // zero. 12.5 times 10 gives 125, and 1.25 times 3 gives 3.75, which is stored
                    // as 3.
                    notaCredito.setPuntos(monedas.multiply(BigDecimal.valueOf(vc.getPuntos())).toBigInteger());
                }
                // Persist and flush so that ncrId exists, because every composite key below is
                // built from it.
                em.persist(notaCredito);
                em.flush();
                // The wallet row keeps balance, amount and points encrypted, with the client id as
                // the password. The new balance is the old balance plus monedas at 2 decimals, so
                // 100.00 plus 12.50 gives 112.50. saldoMon is advanced the same way for the email
                // sent after commit.
                if (notaCredito.getMonedas() != null) {
                    BasicTextEncryptor bte = new BasicTextEncryptor();
                    bte.setPassword(cliente.getCliId() + "");
                    monedero = monederoController.buscarPorCliente(cliente);

                    BigDecimal saldo = new BigDecimal(bte.decrypt(monedero.getSaldo()));
                    saldo = saldo.add(monedas).setScale(2, RoundingMode.HALF_UP);
                    saldoMon = saldoMon.add(monedas).setScale(2, RoundingMode.HALF_UP);
                    BigInteger puntos = monedas.multiply(BigDecimal.valueOf(vc.getPuntos())).toBigInteger();
                    // The next-to-last argument is 1 for a negative wallet amount and 0 otherwise.
                    // The comment text is filled in after commit, once the folio label is read
                    // back.
                    movMon = new MovimientoMon(null, movimientoMonController.getSystemDate(), "", "", "", "", monedas.compareTo(BigDecimal.ZERO) == -1 ? 1 : 0, 1);
                    movMon.setNotaCredito(notaCredito);
                    movMon.setMonedero(monedero);
                    movMon.setSaldo(bte.encrypt(saldo.toString()));
                    movMon.setMonedas(bte.encrypt(monedas.toString()));
                    movMon.setPuntos(bte.encrypt(puntos.toString()));
                    movimientoMonController.crearConHis(movMon, em);

                    monedero.setSaldo(bte.encrypt(saldo.toString()));
                    // The history row returned by the wallet edit is passed to
                    // registrarMonederoPorEditar() together with the client id.
                    Historial hisMon = monederoController.editarConHis(monedero, em);
                    monederoController.registrarMonederoPorEditar(monedero.getCliente().getCliId(), hisMon, em);
                }

                // One history row records the creation of the note, and updateExistenciaNC()
                // receives it for every line.
                Historial his = HistorialAuxiliar.historialController.createHistorial(0, NotaCredito.class.getSimpleName(), notaCredito.getNcrId(), em);

                // One tax row per active tax, all starting at zero. nImp keeps the order of lImp,
                // so a tax's index in lImp finds its row in nImp. Retention taxes get a "RET. "
                // prefix in their names.
                impuestoController.updateListaImpuestosActivos();
                List<Impuesto> lImp = impuestoController.getListaImpuestosActivos();
                List<NotaCreditoImp> nImp = new ArrayList<>();
                for (Impuesto i : lImp) {
                    NotaCreditoImp ni = new NotaCreditoImp(new NotaCreditoImpPK(notaCredito.getNcrId(), i.getImpId()), BigDecimal.ZERO, BigDecimal.ZERO, (i.getTras() ? "" : "RET. ") + i.getNombre(), i.getImpuesto(), i.getTras(), i.getOrden());
                    ni.setNotaCredito(notaCredito);
                    ni.setImpuesto(i);
                    ni.setTotal(BigDecimal.ZERO);
                    ni.setSubtotal(BigDecimal.ZERO);
                    if (moneda.getMonId() != 1) {
                        ni.setMonTotal(BigDecimal.ZERO);
                        ni.setMonSubtotal(BigDecimal.ZERO);
                    }
                    nImp.add(ni);
                }

                // The CFDI mirrors the header: issuer fiscal address and issuing place from the
                // company, receiver address from the client, type "egreso" and the series folio.
                // Its totals are corrected later, once the lines are known.
                if (chbCFDI.isSelected()) {
                    of = new ObjectFactory();
                    comp = of.createComprobante();
                    comp.setVersion("3.2");
                    comp.setLugarExpedicion(e.getCiudadUbi());
                    TUbicacionFiscal tUbi = new TUbicacionFiscal();
                    tUbi.setCalle(e.getDomicilioFiscal());
                    tUbi.setCodigoPostal(e.getCodigoPostalFiscal());
                    // Empty colonia fields become "SIN COLONIA", and interior numbers are set only
                    // when they are not empty, for the issuer, the issuing place and the receiver
                    // alike.
                    if (!e.getColoniaFiscal().equals("")) {
                        tUbi.setColonia(e.getColoniaFiscal());
                    } else {
                        tUbi.setColonia("SIN COLONIA");
                    }
                    tUbi.setEstado(e.getEstadoFiscal());
                    tUbi.setLocalidad(e.getLocalidad());
                    tUbi.setMunicipio(e.getCiudadFiscal());
                    tUbi.setNoExterior(e.getNoExt());
                    if (!e.getNoInt().equals("")) {
                        tUbi.setNoInterior(e.getNoInt());
                    }
                    tUbi.setPais(e.getPaisFiscal());
                    TUbicacion tUbiExp = new TUbicacion();
                    tUbiExp.setCalle(e.getDomicilioUbi());
                    tUbiExp.setCodigoPostal(e.getCodigoPostalUbi());
                    if (!e.getColoniaUbi().equals("")) {
                        tUbiExp.setColonia(e.getColoniaUbi());
                    } else {
                        tUbiExp.setColonia("SIN COLONIA");
                    }
                    tUbiExp.setEstado(e.getEstadoUbi());
                    tUbiExp.setLocalidad(e.getLocalidadUbi());
                    tUbiExp.setMunicipio(e.getCiudadUbi());
                    tUbiExp.setNoExterior(e.getNoExtUbi());
                    if (!e.getNoIntUbi().equals("")) {
                        tUbiExp.setNoInterior(e.getNoIntUbi());
                    }
                    tUbiExp.setPais(e.getPaisUbi());
                    Comprobante.Emisor emisor = new Comprobante.Emisor();
                    emisor.setNombre(e.getNombreFiscal());
                    emisor.setRfc(e.getRfc());
                    emisor.setDomicilioFiscal(tUbi);
                    comp.setEmisor(emisor);
                    String regimen = e.getRegimen();
                    // The company regime string is comma-separated. Each trimmed part becomes its
                    // own RegimenFiscal, so "A, B" gives "A" and "B".
                    String[] reg = regimen.split(",");
                    for (String r : reg) {
                        Comprobante.Emisor.RegimenFiscal rf = of.createComprobanteEmisorRegimenFiscal();
                        rf.setRegimen(r.trim());
                        emisor.getRegimenFiscal().add(rf);
                    }
                    // A missing client street becomes "S/D" and a missing exterior number becomes
                    // "S/N".
                    TUbicacion tUbiR = new TUbicacion();
                    tUbiR.setCalle(cliente.getDomicilio().equals("") ? "S/D" : cliente.getDomicilio());
                    tUbiR.setCodigoPostal(cliente.getCodigoPostal());
                    if (!cliente.getColonia().equals("")) {
                        tUbiR.setColonia(cliente.getColonia());
                    } else {
                        tUbiR.setColonia("SIN COLONIA");
                    }
                    tUbiR.setEstado(cliente.getEstado());
                    tUbiR.setLocalidad(cliente.getLocalidad());
                    tUbiR.setMunicipio(cliente.getCiudad());
                    tUbiR.setNoExterior(cliente.getNoExt().equals("") ? "S/N" : cliente.getNoExt());
                    if (!cliente.getNoInt().equals("")) {
                        tUbiR.setNoInterior(cliente.getNoInt());
                    }
                    tUbiR.setPais(cliente.getPais());
                    Comprobante.Receptor receptor = new Comprobante.Receptor();
                    receptor.setNombre(cliente.getNombre());
                    receptor.setRfc(cliente.getRfc());
                    receptor.setDomicilio(tUbiR);
                    comp.setReceptor(receptor);
                    // The series attribute is left out entirely when the series is empty.
                    if (!PSeriesCFDI.serieNota.getSerie().equals("")) {
                        comp.setSerie(PSeriesCFDI.serieNota.getSerie());
                    }
                    comp.setFolio(folio + "");
                    comp.setFecha(fecha);
                    comp.setTipoDeComprobante("egreso");
                    comp.setTotal(total);
                    comp.setSubTotal(subtotal);
                    if (1 == tpcbb) {
                        comp.setFormaDePago("Pago en una sola exhibición");
                    } else if (2 == tpcbb) {
                        comp.setFormaDePago("Pago en parcialidades");
                    }
                    comp.setMoneda(moneda.getAbr());
                    comp.setMetodoDePago(metPag);
                    cps = of.createComprobanteConceptos();
                    imps = of.createComprobanteImpuestos();
                    tras = of.createComprobanteImpuestosTraslados();
                    rete = of.createComprobanteImpuestosRetenciones();
                    cmpl = of.createComprobanteComplemento();
                    ofImp = new mx.bigdata.sat.common.implocal.schema.ObjectFactory();
                    impsLoc = ofImp.createImpuestosLocales();
                    // The XML row is stored now, still empty, so the note can reference it. The
                    // sealed bytes, and later the stamped bytes, are written into it by its id.
                    xmlCfdi = new XmlCfdi(null, false);
                    em.persist(xmlCfdi);
                    em.flush();
                    notaCredito.setXmlCfdi(xmlCfdi);
                    // For a foreign currency the CFDI carries the exchange rate and the foreign
                    // totals instead of the base ones.
                    if (moneda.getMonId() != 1) {
                        comp.setTipoCambio(ventaGeneral.getTipoCambio().toString());
                        comp.setTotal(monTotal);
                        comp.setSubTotal(monSubtotal);
                    }
                }
                // First pass: one DetalleN per selected entry, numbered from 1 in list order. The
                // key is set in the second pass, once the taxes are settled.
                int ord = 1;
                for (ConstructorNota cn : listaConstructorSel) {
                    if (cn.isSeleccionado()) {
                        DetalleV dv = cn.getDetalleV();
                        // Prices come from the sale line and amounts from the constructor entry.
                        // The purchase cost is the quantity times the sale line's cost, rounded to
                        // 2 decimals HALF_UP.
                        DetalleN dn = new DetalleN(null,
                                dv.getClave(),
                                dv.getDescripcion(),
                                cn.getCantidad(),
                                dv.getUnidad(),
                                dv.getPrecioNorSin(),
                                dv.getPrecioNorCon(),
                                dv.getPrecioSin(),
                                dv.getPrecioCon(),
                                cn.getImporteNorSin(),
                                cn.getImporteNorCon(),
                                cn.getImporteSin(),
                                cn.getImporteCon(),
                                BigDecimal.ZERO,
                                BigDecimal.ZERO,
                                dv.getPrecioCompra(),
                                cn.getCantidad().multiply(dv.getPrecioCompra()).setScale(2, RoundingMode.HALF_UP),
                                dv.getSinGravar(),
                                dv.getCaracteristicas(),
                                ord,
                                dv.getDetImp(),
                                dv.getIepsActivo(),
                                dv.getCuotaIeps(),
                                dv.getCuentaPredial(),
                                dv.getMovVen(),
                                -2,
                                dv.getTipo());
                        dn.setDetalleV(dv);
                        dn.setArticulo(dv.getArticulo());
                        // The lot quantities chosen in the dialog travel with the line and are
                        // keyed in the second pass.
                        dn.setDetalleNLoteList(cn.getListaDetalleLote());
                        // Customs data is copied only when the sale line has a customs document
                        // number, and the CFDI concept later repeats the same check.
                        if (dv.getNumeroDocAduanero() != null) {
                            dn.setNombreAduana(dv.getNombreAduana());
                            dn.setNumeroDocAduanero(dv.getNumeroDocAduanero());
                            dn.setFechaDocAduanero(dv.getFechaDocAduanero());
                        }
                        if (moneda.getMonId() != 1) {
                            dn.setMonPrecioNorSin(dv.getMonPrecioNorSin());
                            dn.setMonPrecioNorCon(dv.getMonPrecioNorCon());
                            dn.setMonPrecioSin(dv.getMonPrecioSin());
                            dn.setMonPrecioCon(dv.getMonPrecioCon());
                            dn.setMonImporteNorSin(cn.getMonImporteNorSin());
                            dn.setMonImporteNorCon(cn.getMonImporteNorCon());
                            dn.setMonImporteSin(cn.getMonImporteSin());
                            dn.setMonImporteCon(cn.getMonImporteCon());
                        }
                        // Package components become DetallePaqN rows keyed by note, sale, package
                        // article and component article. On a partial return the component
                        // quantity is scaled as in cerrar(), so 2 per 3 packages with 1 returned
                        // gives 0.6667.
                        if (dv.getDetallePList() != null
                                && !dv.getDetallePList().isEmpty()) {
                            dn.setDetallePaqNList(new ArrayList<>());
                            for (DetalleP dp : dv.getDetallePList()) {
                                DetallePaqN dpn = new DetallePaqN(new DetallePaqNPK(notaCredito.getNcrId(), dv.getVenta().getVenId(), dv.getArticulo().getArtId(), dp.getArticulo1().getArtId()),
                                        dp.getClave(),
                                        dp.getDescripcion(),
                                        dp.getCantidad(),
                                        dp.getUnidad(),
                                        dp.getVenPaq(),
                                        -2);
                                if (dn.getCantidad().compareTo(dv.getCantidad()) != 0) {
                                    BigDecimal cant = dn.getCantidad().multiply(dp.getCantidad().divide(dv.getCantidad(), 4, RoundingMode.HALF_UP));
                                    dpn.setCantidad(cant);
                                }
                                dpn.setArticulo1(dp.getArticulo1());
                                // Lot quantities picked for a component are copied under the new
                                // key. The first picked entry with the same component article is
                                // the one used.
                                if (cn.getListaDetallePaq() != null
                                        && !cn.getListaDetallePaq().isEmpty()) {
                                    for (DetallePaqN dpnl : cn.getListaDetallePaq()) {
                                        if (dpn.getDetallePaqNPK().getArticulo() == dpnl.getDetallePaqNPK().getArticulo()) {
                                            List<DetallePaqNLote> lPaqLot = new ArrayList<>();
                                            for (DetallePaqNLote dl : dpnl.getDetallePaqNLoteList()) {
                                                DetallePaqNLote ndl = new DetallePaqNLote(new DetallePaqNLotePK(dpn.getDetallePaqNPK().getNcrId(), dpn.getDetallePaqNPK().getVenId(), dpn.getDetallePaqNPK().getPaquete(), dpn.getDetallePaqNPK().getArticulo(), dl.getLote().getLotId()), dl.getCantidad());
                                                ndl.setLote(dl.getLote());
                                                lPaqLot.add(ndl);
                                            }
                                            dpn.setDetallePaqNLoteList(lPaqLot);
                                            break;
                                        }
                                    }
                                }
                                dn.getDetallePaqNList().add(dpn);
                            }
                        }
                        // Lots entered for the returned article are created tied to this note,
                        // with their initial stock set to their current stock.
                        if (cn.getListaLotes() != null
                                && !cn.getListaLotes().isEmpty()) {
                            for (Lote l : cn.getListaLotes()) {
                                l.setArticulo(cn.getDetalleV().getArticulo());
                                l.setNotaCredito(notaCredito);
                                l.setExisInicial(l.getExisActual());
                                loteController.crearConHis(l, em);
                            }
                        }
                        // Lots of package components get the same treatment. Their article is not
                        // set here, unlike the lots above.
                        if (cn.getListaLotesPaq() != null
                                && !cn.getListaLotesPaq().isEmpty()) {
                            for (Lote l : cn.getListaLotesPaq()) {
                                l.setNotaCredito(notaCredito);
                                l.setExisInicial(l.getExisActual());
                                loteController.crearConHis(l, em);
                            }
                        }
                        listaDetalle.add(dn);
                        ord++;
                    }
                }
                // Retention check: one RevisarRetencion per source sale id, found again through
                // indexOf(), so repeated sales share one entry. detalleRet marks a sale whose
                // returned lines carry a retention tax.
                boolean aplRet = false;
                List<RevisarRetencion> lRet = new ArrayList<>();
                for (DetalleN dn : listaDetalle) {
                    DetalleV dv = dn.getDetalleV();
                    List<DetalleVImpuesto> ldvi = dv.getDetalleVImpuestoList();
                    RevisarRetencion rr = new RevisarRetencion(dv.getVenta().getVenId(), false, false);
                    if (lRet.indexOf(rr) == -1) {
                        lRet.add(rr);
                    }
                    for (DetalleVImpuesto dvi : ldvi) {
                        // A tax whose getTras() is false is treated as a retention throughout this
                        // method.
                        if (!dvi.getImpuesto1().getTras()) {
                            int i = lRet.indexOf(rr);
                            if (i != -1) {
                                lRet.get(i).setDetalleRet(true);
                            }
                            aplRet = true;
                        }
                    }
                }
                // When retentions apply, ret sums the retention totals of the source sales, and
                // ventaRet marks each sale whose own retention total is not zero.
                if (aplRet) {
                    System.out.println("APLICAN RETENCIONES");
                    BigDecimal ret = BigDecimal.ZERO;
                    if (ventaGeneral.getVenta() != null) {
                        List<VentaImp> lVenImp = ventaGeneral.getVenta().getVentaImpList();
                        for (VentaImp vi : lVenImp) {
                            if (!vi.getImpuesto().getTras()) {
                                ret = ret.add(vi.getTotal());
                                if (vi.getTotal().compareTo(BigDecimal.ZERO) != 0) {
                                    RevisarRetencion rr = new RevisarRetencion(ventaGeneral.getVenta().getVenId(), false, false);
                                    int i = lRet.indexOf(rr);
                                    if (i != -1) {
                                        lRet.get(i).setVentaRet(true);
                                    }
                                }
                            }
                        }
                    } else if (ventaGeneral.getFactura() != null) {
                        for (Venta v : ventaGeneral.getFactura().getVentaList()) {
                            List<VentaImp> lVenImp = v.getVentaImpList();
                            for (VentaImp vi : lVenImp) {
                                if (!vi.getImpuesto().getTras()) {
                                    ret = ret.add(vi.getTotal());
                                    if (vi.getTotal().compareTo(BigDecimal.ZERO) != 0) {
                                        RevisarRetencion rr = new RevisarRetencion(v.getVenId(), false, false);
                                        int i = lRet.indexOf(rr);
                                        if (i != -1) {
                                            lRet.get(i).setVentaRet(true);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (ventaGeneral.getFacturacbb() != null) {
                        for (Venta v : ventaGeneral.getFacturacbb().getVentaList()) {
                            List<VentaImp> lVenImp = v.getVentaImpList();
                            for (VentaImp vi : lVenImp) {
                                if (!vi.getImpuesto().getTras()) {
                                    ret = ret.add(vi.getTotal());
                                    if (vi.getTotal().compareTo(BigDecimal.ZERO) != 0) {
                                        RevisarRetencion rr = new RevisarRetencion(v.getVenId(), false, false);
                                        int i = lRet.indexOf(rr);
                                        if (i != -1) {
                                            lRet.get(i).setVentaRet(true);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (ventaGeneral.getFacturacfdi() != null) {
                        for (Venta v : ventaGeneral.getFacturacfdi().getVentaList()) {
                            List<VentaImp> lVenImp = v.getVentaImpList();
                            for (VentaImp vi : lVenImp) {
                                if (!vi.getImpuesto().getTras()) {
                                    ret = ret.add(vi.getTotal());
                                    if (vi.getTotal().compareTo(BigDecimal.ZERO) != 0) {
                                        RevisarRetencion rr = new RevisarRetencion(v.getVenId(), false, false);
                                        int i = lRet.indexOf(rr);
                                        if (i != -1) {
                                            lRet.get(i).setVentaRet(true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // venRet1 notes a sale whose lines and header both carry retentions, and
                    // venRet0 one whose lines do while its header does not. Only sales with
                    // retention lines are classified.
                    boolean venRet0 = false;
                    boolean venRet1 = false;
                    for (RevisarRetencion rr : lRet) {
                        if (rr.isDetalleRet()) {
                            if (rr.isVentaRet()) {
                                venRet1 = true;
                            } else {
                                venRet0 = true;
                            }
                        }
                    }
                    // Every sale in one credit note must agree: some with retentions and some
                    // without is refused. Each refusal rolls back the transaction before it returns.
                    if (venRet0 && venRet1) {
                        JOptionPane.showMessageDialog(getMainFrame(), "Hay ventas que tienen aplicadas retenciones y otras que no tienen aplicadas retenciones\nDebes hacer una factura por separado", "Mensaje", JOptionPane.ERROR_MESSAGE);
                        em.getTransaction().rollback();
                        return null;
                    }
                    // The client's retention setting must agree with ret. A client that retains
                    // needs a non-zero ret, and a client that does not needs ret to be zero.
                    if (cliente.getRetener()) {
                        System.out.println("CLIENTE REQUIERE");
                        if (ret.compareTo(BigDecimal.ZERO) == 0) {
                            JOptionPane.showMessageDialog(getMainFrame(), "El cliente requiere de alguna retención, y alguna de las ventas previas se hizo a un cliente que no requiere retención", "Mensaje", JOptionPane.ERROR_MESSAGE);
                            em.getTransaction().rollback();
                            return null;
                        }
                    } else {
                        System.out.println("CLIENTE NO REQUIERE");
                        if (ret.compareTo(BigDecimal.ZERO) != 0) {
                            JOptionPane.showMessageDialog(getMainFrame(), "El cliente no requiere de retención, y alguna de las ventas previas se hizo a un cliente que requiere retención", "Mensaje", JOptionPane.ERROR_MESSAGE);
                            em.getTransaction().rollback();
                            return null;
                        }
                    }
                }
                // Second pass: final prices, tax bases, subtotals, keys, stock and CFDI concepts
                // for each line. sub0 collects the untaxed lines, sub collects all lines, and the
                // mon* versions do the same in foreign currency.
                BigDecimal sub0 = BigDecimal.ZERO;
                BigDecimal monSub0 = BigDecimal.ZERO;
                BigDecimal sub = BigDecimal.ZERO;
                BigDecimal monSub = BigDecimal.ZERO;
                ord = 1;
                for (DetalleN dn : listaDetalle) {
                    List<Impuesto> li = new ArrayList<>();
                    for (DetalleVImpuesto dvi : dn.getDetalleV().getDetalleVImpuestoList()) {
                        li.add(dvi.getImpuesto1());
                    }
                    // For clients that do not break IEPS out, taxes whose name reads IEPS once
                    // reduced to letters are dropped from this line's list. The untaxed prices are
                    // then recomputed from the taxed ones without them.
                    boolean remIeps = false;
                    if (!cliente.getDesglosarIEPS()) {
                        for (int i = 0; i < li.size(); i++) {
                            Impuesto imp = li.get(i);
                            // Names are reduced to letters before comparing, so "I.E.P.S." matches
                            // as well.
                            String nomImp = imp.getNombre().replaceAll("[^A-Za-z]+", "");
                            if (nomImp.equalsIgnoreCase("IEPS")) {
                                remIeps = true;
                                li.remove(i);
                                // The index steps back after a removal so that the element moved
                                // into position i is still checked.
                                i--;
                            }
                        }
                    }
                    if (remIeps) {
                        dn.setPrecioSin(calc.calcularPrecioSinImpuestos(dn.getPrecioCon(), li, dn.getIepsActivo(), dn.getCuotaIeps(), dec));
                        dn.setPrecioNorSin(calc.calcularPrecioSinImpuestos(dn.getPrecioNorCon(), li, dn.getIepsActivo(), dn.getCuotaIeps(), dec));
                        // The amount is rounded one decimal at a time, from 6 down to 2, all
                        // HALF_UP. 1.234449 goes to 1.23445, 1.2345, 1.235 and 1.24, whereas
                        // rounding straight to 2 would give 1.23.
                        dn.setImporteSin(dn.getPrecioSin().multiply(dn.getCantidad()).setScale(6, RoundingMode.HALF_UP).setScale(5, RoundingMode.HALF_UP).setScale(4, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP));
                        dn.setImporteNorSin(dn.getPrecioNorSin().multiply(dn.getCantidad()).setScale(6, RoundingMode.HALF_UP).setScale(5, RoundingMode.HALF_UP).setScale(4, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP));
                        if (moneda.getMonId() != 1) {
                            // The fixed IEPS quota is held in base currency, so it is divided by
                            // the exchange rate at 6 decimals for foreign prices.
                            dn.setMonPrecioSin(calc.calcularPrecioSinImpuestos(dn.getMonPrecioCon(), li, dn.getIepsActivo(), dn.getCuotaIeps().divide(ventaGeneral.getTipoCambio(), 6, RoundingMode.HALF_UP), dec));
                            dn.setMonPrecioNorSin(calc.calcularPrecioSinImpuestos(dn.getMonPrecioNorCon(), li, dn.getIepsActivo(), dn.getCuotaIeps().divide(ventaGeneral.getTipoCambio(), 6, RoundingMode.HALF_UP), dec));
                            dn.setMonImporteSin(dn.getMonPrecioSin().multiply(dn.getCantidad()).setScale(6, RoundingMode.HALF_UP).setScale(5, RoundingMode.HALF_UP).setScale(4, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP));
                            dn.setMonImporteNorSin(dn.getMonPrecioNorSin().multiply(dn.getCantidad()).setScale(6, RoundingMode.HALF_UP).setScale(5, RoundingMode.HALF_UP).setScale(4, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP));
                        }
                    }
                    // Each remaining tax adds this line's base to its row. IVA uses
                    // calcularSubtotalDeIVA() on the untaxed amount, and any other tax uses the
                    // untaxed amount itself.
                    for (Impuesto imp : li) {
                        try {
                            // A tax on the line that is not in the active list gives index -1, so
                            // nImp.get() throws. The message is shown and the exception rolls the
                            // whole note back.
                            int i = lImp.indexOf(imp);
                            NotaCreditoImp ni = nImp.get(i);
                            String nomImp = ni.getImpuesto().getNombre().replaceAll("[^A-Za-z]+", "");
                            if (nomImp.equalsIgnoreCase("IVA")) {
                                ni.setSubtotal(ni.getSubtotal().add(calc.calcularSubtotalDeIVA(dn.getImporteSin(), li, dn.getIepsActivo(), dn.getCuotaIeps(), 2)));
                            } else {
                                ni.setSubtotal(ni.getSubtotal().add(dn.getImporteSin()));
                            }
                            if (moneda.getMonId() != 1) {
                                if (nomImp.equalsIgnoreCase("IVA")) {
                                    ni.setMonSubtotal(ni.getMonSubtotal().add(calc.calcularSubtotalDeIVA(dn.getMonImporteSin(), li, dn.getIepsActivo(), dn.getCuotaIeps().divide(ventaGeneral.getTipoCambio(), 6, RoundingMode.HALF_UP), 2)));
                                } else {
                                    ni.setMonSubtotal(ni.getMonSubtotal().add(dn.getMonImporteSin()));
                                }
                            }
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(getMainFrame(), "Verifica los impuestos inactivos que estén en uso por alguno de los artículos de la lista de venta", "Mensaje", JOptionPane.ERROR_MESSAGE);
                            throw ex;
                        }
                    }
                    // Lines with an active IEPS quota get it added to their untaxed prices after
                    // the tax bases are taken. 10.000000 plus 1.50 gives 11.500000, and a quantity
                    // of 2 then gives an amount of 23.00. The finally block subtracts the quota
                    // again from these objects.
                    if (dn.getIepsActivo()) {
                        dn.setPrecioSin(dn.getPrecioSin().add(dn.getCuotaIeps()).setScale(6, RoundingMode.HALF_UP));
                        dn.setPrecioNorSin(dn.getPrecioNorSin().add(dn.getCuotaIeps()).setScale(6, RoundingMode.HALF_UP));
                        dn.setImporteSin(dn.getPrecioSin().multiply(dn.getCantidad()).setScale(6, RoundingMode.HALF_UP).setScale(5, RoundingMode.HALF_UP).setScale(4, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP));
                        dn.setImporteNorSin(dn.getPrecioNorSin().multiply(dn.getCantidad()).setScale(6, RoundingMode.HALF_UP).setScale(5, RoundingMode.HALF_UP).setScale(4, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP));
                        if (moneda.getMonId() != 1) {
                            dn.setMonPrecioSin(dn.getMonPrecioSin().add(dn.getCuotaIeps().divide(ventaGeneral.getTipoCambio(), 6, RoundingMode.HALF_UP)).setScale(6, RoundingMode.HALF_UP));
                            dn.setMonPrecioNorSin(dn.getMonPrecioNorSin().add(dn.getCuotaIeps().divide(ventaGeneral.getTipoCambio(), 6, RoundingMode.HALF_UP)).setScale(6, RoundingMode.HALF_UP));
                            dn.setMonImporteSin(dn.getMonPrecioSin().multiply(dn.getCantidad()).setScale(6, RoundingMode.HALF_UP).setScale(5, RoundingMode.HALF_UP).setScale(4, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP));
                            dn.setMonImporteNorSin(dn.getMonPrecioNorSin().multiply(dn.getCantidad()).setScale(6, RoundingMode.HALF_UP).setScale(5, RoundingMode.HALF_UP).setScale(4, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP));
                        }
                    }
                    // When the discounted amount is above the normal one, the normal prices and
                    // amounts are raised to match it.
                    if (dn.getImporteCon().compareTo(dn.getImporteNorCon()) == 1) {
                        dn.setImporteNorCon(dn.getImporteCon());
                        dn.setImporteNorSin(dn.getImporteSin());
                        dn.setPrecioNorCon(dn.getPrecioCon());
                        dn.setPrecioNorSin(dn.getPrecioSin());
                    }
                    // Lines whose taxed and untaxed amounts are equal carry no tax, so they count
                    // toward subtotal0.
                    if (dn.getImporteCon().compareTo(dn.getImporteSin()) == 0) {
                        sub0 = sub0.add(dn.getImporteSin());
                        if (moneda.getMonId() != 1) {
                            monSub0 = monSub0.add(dn.getMonImporteSin());
                        }
                    }
                    // sinGravar is recomputed from the tax list after any IEPS removal.
                    dn.setSinGravar(!calc.gravaImpuesto(li));
                    dn.setOrden(ord);
                    sub = sub.add(dn.getImporteSin());
                    if (moneda.getMonId() != 1) {
                        monSub = monSub.add(dn.getMonImporteSin());
                    }
                    // Line keys are note id, sale id and article id, so two lines for the same
                    // article of the same sale would share a key.
                    dn.setDetalleNPK(new DetalleNPK(notaCredito.getNcrId(), dn.getDetalleV().getVenta().getVenId(), dn.getDetalleV().getArticulo().getArtId()));
                    if (dn.getDetalleNLoteList() != null
                            && !dn.getDetalleNLoteList().isEmpty()) {
                        for (DetalleNLote dnl : dn.getDetalleNLoteList()) {
                            dnl.setDetalleNLotePK(new DetalleNLotePK(notaCredito.getNcrId(), dn.getDetalleV().getVenta().getVenId(), dn.getDetalleV().getArticulo().getArtId(), dnl.getLote().getLotId()));
                        }
                    }
                    // A sale line without a key is detached from the note line before persisting.
                    if (dn.getDetalleV().getDetalleVPK() == null) {
                        dn.setDetalleV(null);
                    }
                    // Stock goes back through updateExistenciaNC() with the creation history. Then
                    // each lot named on the line, or on its package components, is updated by its
                    // quantity.
                    em.persist(dn);
                    articuloController.updateExistenciaNC(dn, his, em);
                    if (dn.getDetalleNLoteList() != null
                            && !dn.getDetalleNLoteList().isEmpty()) {
                        for (DetalleNLote dnl : dn.getDetalleNLoteList()) {
                            loteController.updateExistenciaActualNC(dnl.getLote(), dnl.getCantidad(), em);
                        }
                    }
                    if (dn.getDetallePaqNList() != null
                            && !dn.getDetallePaqNList().isEmpty()) {
                        for (DetallePaqN dpn : dn.getDetallePaqNList()) {
                            if (dpn.getDetallePaqNLoteList() != null
                                    && !dpn.getDetallePaqNLoteList().isEmpty()) {
                                for (DetallePaqNLote dpnl : dpn.getDetallePaqNLoteList()) {
                                    loteController.updateExistenciaActualNC(dpnl.getLote(), dpnl.getCantidad(), em);
                                }
                            }
                        }
                    }
                    // Concepts use the untaxed unit price and amount, which now include any IEPS
                    // quota added above. The cuenta predial goes in only when it is not empty.
                    if (chbCFDI.isSelected()) {
                        Comprobante.Conceptos.Concepto conc = of.createComprobanteConceptosConcepto();
                        conc.setUnidad(dn.getUnidad());
                        conc.setImporte(dn.getImporteSin());
                        conc.setCantidad(dn.getCantidad());
                        conc.setDescripcion(dn.getDescripcion());
                        conc.setValorUnitario(dn.getPrecioSin());
                        conc.setNoIdentificacion(dn.getClave());
                        if (!dn.getCuentaPredial().equals("")) {
                            Comprobante.Conceptos.Concepto.CuentaPredial cp = of.createComprobanteConceptosConceptoCuentaPredial();
                            cp.setNumero(dn.getCuentaPredial());
                            conc.setCuentaPredial(cp);
                        }
                        //Información Aduanera
                        if (dn.getNumeroDocAduanero() != null) {
                            TInformacionAduanera tia = of.createTInformacionAduanera();
                            tia.setAduana(dn.getNombreAduana());
                            tia.setNumero(dn.getNumeroDocAduanero());
                            // Customs dates are formatted as yyyy-MM-dd before becoming an
                            // XMLGregorianCalendar, so only the day is sent.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            XMLGregorianCalendar xmlDate = DatatypeFactory.newInstance().newXMLGregorianCalendar(sdf.format(dn.getFechaDocAduanero()));
                            tia.setFecha(xmlDate);
                            conc.getInformacionAduanera().add(tia);
                        }
                        // Foreign notes put the foreign untaxed values in the concept instead of
                        // the base ones.
                        if (moneda.getMonId() != 1) {
                            conc.setImporte(dn.getMonImporteSin());
                            conc.setValorUnitario(dn.getMonPrecioSin());
                        }
                        cps.getConcepto().add(conc);
                    }
                    ord++;
                }
                // Flush so the lines are written before the header updates that follow.
                em.flush();
                // The header subtotal is set to the sum of the stored lines, which differs from
                // the dialog's value when IEPS was removed or its quota added. The controller
                // writes the new value, and the CFDI subtotal follows.
                if (notaCredito.getSubtotal().compareTo(sub) != 0) {
                    subtotal = sub;
                    notaCredito.setSubtotal(subtotal);
                    notaCreditoController.actualizarSubtotal(notaCredito.getNcrId(), notaCredito.getSubtotal(), em);
                    if (chbCFDI.isSelected()) {
                        comp.setSubTotal(notaCredito.getSubtotal());
                    }
                }
                // The same correction is applied in foreign currency, and the CFDI then takes the
                // foreign subtotal.
                if (moneda.getMonId() != 1) {
                    if (notaCredito.getMonSubtotal().compareTo(monSub) != 0) {
                        monSubtotal = monSub;
                        notaCredito.setMonSubtotal(monSubtotal);
                        notaCreditoController.actualizarMonSubtotal(notaCredito.getNcrId(), notaCredito.getMonSubtotal(), em);
                        if (chbCFDI.isSelected()) {
                            comp.setSubTotal(notaCredito.getMonSubtotal());
                        }
                    }
                }
                // subtotal0 is written only when at least one untaxed line exists.
                if (sub0.compareTo(BigDecimal.ZERO) != 0) {
                    notaCreditoController.actualizarSubtotal0(notaCredito.getNcrId(), sub0, monSub0, em);
                }
                // dif and monDif first collect the tax totals. Transferred taxes add; retentions
                // subtract when the client retains; for other clients, retention rows are set to
                // 0.00.
                BigDecimal dif = BigDecimal.ZERO;
                BigDecimal monDif = BigDecimal.ZERO;
                for (NotaCreditoImp ni : nImp) {
                    if (ni.getImpuesto().getTras()) {
                        dif = dif.add(calc.calcularImpuestoSin(ni.getSubtotal(), ni.getImpuesto()));
                        ni.setTotal(calc.calcularImpuestoSin(ni.getSubtotal(), ni.getImpuesto()));
                    } else {
                        if (cliente.getRetener()) {
                            dif = dif.subtract(calc.calcularImpuestoSin(ni.getSubtotal(), ni.getImpuesto()));
                            ni.setTotal(calc.calcularImpuestoSin(ni.getSubtotal(), ni.getImpuesto()));
                        } else {
                            ni.setTotal(BigDecimal.ZERO.setScale(2));
                        }
                    }
                    if (moneda.getMonId() != 1) {
                        if (ni.getImpuesto().getTras()) {
                            monDif = monDif.add(calc.calcularImpuestoSin(ni.getMonSubtotal(), ni.getImpuesto()));
                            ni.setMonTotal(calc.calcularImpuestoSin(ni.getMonSubtotal(), ni.getImpuesto()));
                        } else {
                            if (cliente.getRetener()) {
                                monDif = monDif.subtract(calc.calcularImpuestoSin(ni.getMonSubtotal(), ni.getImpuesto()));
                                ni.setMonTotal(calc.calcularImpuestoSin(ni.getMonSubtotal(), ni.getImpuesto()));
                            } else {
                                ni.setMonTotal(BigDecimal.ZERO.setScale(2));
                            }
                        }
                    }
                }
                // Diferencia por redondeo entre el total y la suma del subtotal con los impuestos
                dif = total.subtract(dif.add(subtotal));
                // The base-currency rounding line, kept so that the foreign pass can update it or
                // remove it.
                DetalleN ajDn = null;
                if (dif.compareTo(BigDecimal.ZERO) != 0) {
                    // Rounding goes on a line for the AJXRED1 article. If that article is not
                    // found, no line is added and the difference remains.
                    Articulo a = articuloController.buscarArticuloEliminado("AJXRED1", 3);
                    if (a != null) {
                        DetalleN dn = null;
                        List<Impuesto> lAjImp = new ArrayList<>();
                        // The rounding line is taxed only by IVA transfer rows whose total is not
                        // zero.
                        for (NotaCreditoImp ni : nImp) {
                            if (ni.getImpuesto().getTras() && ni.getTotal().compareTo(BigDecimal.ZERO) != 0) {
                                String nomImp = ni.getImpuesto().getNombre().replaceAll("[^A-Za-z]+", "");
                                if (nomImp.equalsIgnoreCase("IVA")) {
                                    lAjImp.add(ni.getImpuesto());
                                }
                            }
                        }
                        a.setImpuestoList(lAjImp);
                        // preSin is dif without those taxes. If calcularPrecioSinImpuestos() gives
                        // 1.00 for a dif of 1.16 and the IVA on 1.00 is 0.16, the line shows 1.00
                        // untaxed and 1.16 taxed, and nothing is left over.
                        BigDecimal preSin = calc.calcularPrecioSinImpuestos(dif, a.getImpuestoList(), false, BigDecimal.ZERO, 2);
                        // When preSin differs from dif, the line is taxed. Its tax is added to the
                        // matching tax rows, and any amount left between preSin plus tax and dif
                        // goes to the total of the first IVA row.
                        if (preSin.compareTo(dif) != 0) {
                            dn = new DetalleN(null,
                                    a.getClave(),
                                    a.getDescripcion(),
                                    BigDecimal.ONE,
                                    "NA",
                                    preSin,
                                    dif,
                                    preSin,
                                    dif,
                                    preSin,
                                    dif,
                                    preSin,
                                    dif,
                                    BigDecimal.ZERO,
                                    BigDecimal.ZERO,
                                    preSin,
                                    dif,
                                    false,
                                    a.getCaracteristicas(),
                                    ord,
                                    true,
                                    false,
                                    BigDecimal.ZERO,
                                    a.getCuentaPredial(),
                                    0,
                                    -2,
                                    0);
                            BigDecimal iCal = BigDecimal.ZERO;
                            for (NotaCreditoImp ni : nImp) {
                                if (a.getImpuestoList().indexOf(ni.getImpuesto()) != -1) {
                                    iCal = iCal.add(calc.calcularImpuestoSin(preSin, ni.getImpuesto()));
                                    ni.setTotal(ni.getTotal().add(calc.calcularImpuestoSin(preSin, ni.getImpuesto())));
                                    ni.setSubtotal(ni.getSubtotal().add(preSin));
                                }
                            }
                            if (preSin.add(iCal).compareTo(dif) != 0) {
                                if (!lAjImp.isEmpty()) {
                                    Impuesto imp = lAjImp.get(0);
                                    for (NotaCreditoImp ni : nImp) {
                                        if (ni.getImpuesto().equals(imp)) {
                                            ni.setTotal(ni.getTotal().add(dif.subtract(preSin.add(iCal)).setScale(2, RoundingMode.HALF_UP)));
                                        }
                                    }
                                }
                            }
                        } else {
                            // Untaxed rounding line: every price and amount on it equals dif.
                            dn = new DetalleN(null,
                                    a.getClave(),
                                    a.getDescripcion(),
                                    BigDecimal.ONE,
                                    "NA",
                                    dif,
                                    dif,
                                    dif,
                                    dif,
                                    dif,
                                    dif,
                                    dif,
                                    dif,
                                    BigDecimal.ZERO,
                                    BigDecimal.ZERO,
                                    dif,
                                    dif,
                                    false,
                                    a.getCaracteristicas(),
                                    ord,
                                    true,
                                    false,
                                    BigDecimal.ZERO,
                                    a.getCuentaPredial(),
                                    0,
                                    -2,
                                    0);
                        }
                        // A negative difference is labelled as a rounding discount and a positive
                        // one as a rounding charge.
                        if (dif.compareTo(BigDecimal.ZERO) == -1) {
                            dn.setDescripcion("DESCUENTO POR REDONDEO");
                        } else {
                            dn.setDescripcion("CARGO POR REDONDEO");
                        }
                        // The line is tied to the sale returned by obtenerVenta() and keyed with
                        // that sale's id.
                        Venta v = ventaGeneral.obtenerVenta();
                        dn.setNotaCredito(notaCredito);
                        dn.setArticulo(a);
                        dn.setVenta(v);
                        dn.setDetalleNPK(new DetalleNPK(notaCredito.getNcrId(), v.getVenId(), a.getArtId()));
                        em.persist(dn);
                        ajDn = dn;
                        if (chbCFDI.isSelected()) {
                            Comprobante.Conceptos.Concepto conc = of.createComprobanteConceptosConcepto();
                            conc.setUnidad(dn.getUnidad());
                            conc.setImporte(dn.getImporteSin());
                            conc.setCantidad(dn.getCantidad());
                            conc.setDescripcion(dn.getDescripcion());
                            conc.setValorUnitario(dn.getPrecioSin());
                            conc.setNoIdentificacion(dn.getClave());
                            cps.getConcepto().add(conc);
                        }
                        // The header subtotal grows by the untaxed part of the rounding line,
                        // which is dif itself on an untaxed line, and the CFDI subtotal follows.
                        notaCredito.setSubtotal(notaCredito.getSubtotal().add(preSin));
                        notaCreditoController.actualizarSubtotal(notaCredito.getNcrId(), notaCredito.getSubtotal(), em);
                        if (chbCFDI.isSelected()) {
                            comp.setSubTotal(notaCredito.getSubtotal());
                        }
                    }
                }
                // Foreign-currency rounding, computed from monTotal, monDif and monSubtotal. A new
                // line carries zero base amounts and only foreign values. If a base rounding line
                // already exists, it is updated and merged instead, and its CFDI concept is
                // overwritten.
                if (moneda.getMonId() != 1) {
                    monDif = monTotal.subtract(monDif.add(monSubtotal));
                    if (monDif.compareTo(BigDecimal.ZERO) != 0) {
                        Articulo a = articuloController.buscarArticuloEliminado("AJXRED1", 3);
                        if (a != null) {
                            DetalleN dn = null;
                            List<Impuesto> lAjImp = new ArrayList<>();
                            // IVA rows are picked by their base-currency totals, as in the base
                            // pass.
                            for (NotaCreditoImp ni : nImp) {
                                if (ni.getImpuesto().getTras() && ni.getTotal().compareTo(BigDecimal.ZERO) != 0) {
                                    String nomImp = ni.getImpuesto().getNombre().replaceAll("[^A-Za-z]+", "");
                                    if (nomImp.equalsIgnoreCase("IVA")) {
                                        lAjImp.add(ni.getImpuesto());
                                    }
                                }
                            }
                            a.setImpuestoList(lAjImp);
                            BigDecimal preSin = calc.calcularPrecioSinImpuestos(monDif, a.getImpuestoList(), false, BigDecimal.ZERO, 2);
                            if (preSin.compareTo(monDif) != 0) {
                                // With no base rounding line, a new line with zero base amounts
                                // receives the foreign values and adds its foreign tax to the tax
                                // rows.
                                if (ajDn == null) {
                                    dn = new DetalleN(null,
                                            a.getClave(),
                                            a.getDescripcion(),
                                            BigDecimal.ONE,
                                            "NA",
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            false,
                                            a.getCaracteristicas(),
                                            ord,
                                            true,
                                            false,
                                            BigDecimal.ZERO,
                                            a.getCuentaPredial(),
                                            0,
                                            -2,
                                            0);
                                    BigDecimal iCal = BigDecimal.ZERO;
                                    for (NotaCreditoImp ni : nImp) {
                                        if (a.getImpuestoList().indexOf(ni.getImpuesto()) != -1) {
                                            iCal = iCal.add(calc.calcularImpuestoSin(preSin, ni.getImpuesto()));
                                            ni.setMonTotal(ni.getMonTotal().add(calc.calcularImpuestoSin(preSin, ni.getImpuesto())));
                                            ni.setMonSubtotal(ni.getMonSubtotal().add(preSin));
                                        }
                                    }
                                    if (preSin.add(iCal).compareTo(monDif) != 0) {
                                        if (!lAjImp.isEmpty()) {
                                            Impuesto imp = lAjImp.get(0);
                                            for (NotaCreditoImp ni : nImp) {
                                                if (ni.getImpuesto().equals(imp)) {
                                                    ni.setMonTotal(ni.getMonTotal().add(monDif.subtract(preSin.add(iCal)).setScale(2, RoundingMode.HALF_UP)));
                                                }
                                            }
                                        }
                                    }
                                    dn.setMonImporteCon(monDif);
                                    dn.setMonImporteNorCon(monDif);
                                    dn.setMonImporteNorSin(preSin);
                                    dn.setMonImporteSin(preSin);
                                    dn.setMonPrecioCon(monDif);
                                    dn.setMonPrecioNorCon(monDif);
                                    dn.setMonPrecioNorSin(preSin);
                                    dn.setMonPrecioSin(preSin);
                                } else {
                                    // With an existing base line, the foreign tax of preSin is
                                    // added to the rows in the rounding article's tax list, and
                                    // then the line's foreign fields are overwritten.
                                    BigDecimal iCal = BigDecimal.ZERO;
                                    for (NotaCreditoImp ni : nImp) {
                                        if (ajDn.getArticulo().getImpuestoList().indexOf(ni.getImpuesto()) != -1) {
                                            iCal = iCal.add(calc.calcularImpuestoSin(preSin, ni.getImpuesto()));
                                            ni.setMonTotal(ni.getMonTotal().add(calc.calcularImpuestoSin(preSin, ni.getImpuesto())));
                                            ni.setMonSubtotal(ni.getMonSubtotal().add(preSin));
                                        }
                                    }
                                    if (preSin.add(iCal).compareTo(monDif) != 0) {
                                        if (!lAjImp.isEmpty()) {
                                            Impuesto imp = lAjImp.get(0);
                                            for (NotaCreditoImp ni : nImp) {
                                                if (ni.getImpuesto().equals(imp)) {
                                                    ni.setMonTotal(ni.getMonTotal().add(monDif.subtract(preSin.add(iCal)).setScale(2, RoundingMode.HALF_UP)));
                                                }
                                            }
                                        }
                                    }
                                    ajDn.setMonImporteCon(monDif);
                                    ajDn.setMonImporteNorCon(monDif);
                                    ajDn.setMonImporteNorSin(preSin);
                                    ajDn.setMonImporteSin(preSin);
                                    ajDn.setMonPrecioCon(monDif);
                                    ajDn.setMonPrecioNorCon(monDif);
                                    ajDn.setMonPrecioNorSin(preSin);
                                    ajDn.setMonPrecioSin(preSin);
                                }

                            } else {
                                if (ajDn == null) {
                                    dn = new DetalleN(null,
                                            a.getClave(),
                                            a.getDescripcion(),
                                            BigDecimal.ONE,
                                            "NA",
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            BigDecimal.ZERO, BigDecimal.ZERO,
                                            BigDecimal.ZERO,
                                            false,
                                            a.getCaracteristicas(),
                                            ord,
                                            true,
                                            false,
                                            BigDecimal.ZERO,
                                            a.getCuentaPredial(),
                                            0,
                                            -2, 0);
                                    dn.setMonImporteCon(monDif);
                                    dn.setMonImporteNorCon(monDif);
                                    dn.setMonImporteNorSin(preSin);
                                    dn.setMonImporteSin(preSin);
                                    dn.setMonPrecioCon(monDif);
                                    dn.setMonPrecioNorCon(monDif);
                                    dn.setMonPrecioNorSin(preSin);
                                    dn.setMonPrecioSin(preSin);
                                } else {
                                    ajDn.setMonImporteCon(monDif);
                                    ajDn.setMonImporteNorCon(monDif);
                                    ajDn.setMonImporteNorSin(preSin);
                                    ajDn.setMonImporteSin(preSin);
                                    ajDn.setMonPrecioCon(monDif);
                                    ajDn.setMonPrecioNorCon(monDif);
                                    ajDn.setMonPrecioNorSin(preSin);
                                    ajDn.setMonPrecioSin(preSin);
                                }
                            }
                            // The label follows the sign of the foreign difference, on whichever
                            // line is in use.
                            if (monDif.compareTo(BigDecimal.ZERO) == -1) {
                                if (ajDn == null) {
                                    dn.setDescripcion("DESCUENTO POR REDONDEO");
                                } else {
                                    ajDn.setDescripcion("DESCUENTO POR REDONDEO");
                                }
                            } else {
                                if (ajDn == null) {
                                    dn.setDescripcion("CARGO POR REDONDEO");
                                } else {
                                    ajDn.setDescripcion("CARGO POR REDONDEO");
                                }
                            }
                            // A new line is persisted; an existing one is merged with its new
                            // foreign fields.
                            if (ajDn == null) {
                                Venta v = ventaGeneral.obtenerVenta();
                                dn.setNotaCredito(notaCredito);
                                dn.setArticulo(a);
                                dn.setVenta(v);
                                dn.setDetalleNPK(new DetalleNPK(notaCredito.getNcrId(), v.getVenId(), a.getArtId()));
                                em.persist(dn);
                            } else {
                                em.merge(ajDn);
                            }
                            if (chbCFDI.isSelected()) {
                                if (ajDn == null) {
                                    Comprobante.Conceptos.Concepto conc = of.createComprobanteConceptosConcepto();
                                    conc.setUnidad(dn.getUnidad());
                                    conc.setImporte(dn.getMonImporteSin());
                                    conc.setCantidad(dn.getCantidad());
                                    conc.setDescripcion(dn.getDescripcion());
                                    conc.setValorUnitario(dn.getMonPrecioSin());
                                    conc.setNoIdentificacion(dn.getClave());
                                    cps.getConcepto().add(conc);
                                } else {
                                    // The base rounding concept was the last one added, so the
                                    // last concept is the one whose values are replaced.
                                    cps.getConcepto().get(cps.getConcepto().size() - 1).setImporte(ajDn.getMonImporteSin());
                                    cps.getConcepto().get(cps.getConcepto().size() - 1).setValorUnitario(ajDn.getMonPrecioSin());
                                }
                            }
                            // The foreign header subtotal grows by preSin, and the CFDI subtotal
                            // follows.
                            notaCredito.setMonSubtotal(notaCredito.getMonSubtotal().add(preSin));
                            notaCreditoController.actualizarMonSubtotal(notaCredito.getNcrId(), notaCredito.getMonSubtotal(), em);
                            if (chbCFDI.isSelected()) {
                                comp.setSubTotal(notaCredito.getMonSubtotal());
                            }
                        }
                    } else {
                        // With no foreign difference, a base rounding line is removed. For a CFDI
                        // its concept, the last one in the list, is removed too.
                        if (ajDn != null) {
                            if (chbCFDI.isSelected()) {
                                cps.getConcepto().remove(cps.getConcepto().size() - 1);
                                comp.setSubTotal(notaCredito.getMonSubtotal());
                                notaCreditoController.actualizarMonSubtotal(notaCredito.getNcrId(), notaCredito.getMonSubtotal(), em);
                            }
                            em.remove(ajDn);
                        }
                    }
                }
                // Tax rows are stored. For a CFDI they are also sorted into federal transfers and
                // retentions or local ones for the local-tax complement, each amount in the note's
                // currency, with a running total per group.
                BigDecimal totImpTra = BigDecimal.ZERO.setScale(2);
                BigDecimal totImpRet = BigDecimal.ZERO.setScale(2);
                BigDecimal totImpTraLoc = BigDecimal.ZERO.setScale(2);
                BigDecimal totImpRetLoc = BigDecimal.ZERO.setScale(2);
                for (NotaCreditoImp ni : nImp) {
                    em.persist(ni);
                    if (chbCFDI.isSelected()) {
                        if (ni.getImpuesto().getTras()) {
                            if (ni.getImpuesto().getLocal()) {
                                ImpuestosLocales.TrasladosLocales t = ofImp.createImpuestosLocalesTrasladosLocales();
                                t.setImporte(moneda.getMonId() == 1 ? ni.getTotal() : ni.getMonTotal());
                                t.setImpLocTrasladado(ni.getImpuesto().getNombre());
                                t.setTasadeTraslado(ni.getValor());
                                impsLoc.getRetencionesLocalesAndTrasladosLocales().add(t);
                                totImpTraLoc = totImpTraLoc.add(moneda.getMonId() == 1 ? ni.getTotal() : ni.getMonTotal());
                            } else {
                                Comprobante.Impuestos.Traslados.Traslado t = of.createComprobanteImpuestosTrasladosTraslado();
                                t.setImporte(moneda.getMonId() == 1 ? ni.getTotal() : ni.getMonTotal());
                                // Federal tax names are reduced to letters, so "I.V.A." is sent as
                                // "IVA".
                                t.setImpuesto(ni.getImpuesto().getNombre().replaceAll("[^A-Za-z]+", ""));
                                t.setTasa(ni.getValor());
                                tras.getTraslado().add(t);
                                totImpTra = totImpTra.add(moneda.getMonId() == 1 ? ni.getTotal() : ni.getMonTotal());
                            }
                        } else {
                            if (ni.getImpuesto().getLocal()) {
                                ImpuestosLocales.RetencionesLocales r = ofImp.createImpuestosLocalesRetencionesLocales();
                                r.setImporte(moneda.getMonId() == 1 ? ni.getTotal() : ni.getMonTotal());
                                r.setImpLocRetenido(ni.getImpuesto().getNombre());
                                r.setTasadeRetencion(ni.getValor());
                                impsLoc.getRetencionesLocalesAndTrasladosLocales().add(r);
                                totImpRetLoc = totImpRetLoc.add(moneda.getMonId() == 1 ? ni.getTotal() : ni.getMonTotal());
                            } else {
                                Comprobante.Impuestos.Retenciones.Retencion r = of.createComprobanteImpuestosRetencionesRetencion();
                                r.setImporte(moneda.getMonId() == 1 ? ni.getTotal() : ni.getMonTotal());
                                r.setImpuesto(ni.getImpuesto().getNombre().replaceAll("[^A-Za-z]+", ""));
                                rete.getRetencion().add(r);
                                totImpRet = totImpRet.add(moneda.getMonId() == 1 ? ni.getTotal() : ni.getMonTotal());
                            }
                        }
                    }
                }
                em.flush();

                // Payment entries with a payment type are stored against the note, and a non-zero
                // one also makes a cash movement. Entries without a type use the source credit:
                // they are recorded as credit use, and when the debt minus that use is exactly
                // zero the credit is marked paid. An entry without a type is skipped when there is
                // no credit.
                for (NotaCreditoTipoPagoMov nctpm : lPag) {
                    NotaCreditoTipoPago nctp = nctpm.getNotaCreditoTipoPago();
                    if (nctp.getTipoPago() != null) {
                        nctp.setNotaCreditoTipoPagoPK(new NotaCreditoTipoPagoPK(notaCredito.getNcrId(), nctp.getTipoPago().getTpaId()));
                        TipoPago tp = nctp.getTipoPago();
                        if (nctp.getTotal().compareTo(BigDecimal.ZERO) != 0) {
                            Movimiento m = new Movimiento(null, nctp.getTotal(), nctpm.getComentario(), 2, 1);
                            m.setTipoPago(tp);
                            m.setNotaCredito(notaCredito);
                            m.setCaja(PCajas.cajaSel);
                            guardarMovimiento(m, fecAct, em);
                        }
                        nctp.setNotaCredito(notaCredito);
                        em.persist(nctp);
                    } else if (credCli != null) {
                        CreditoClienteNotCre ccnc = new CreditoClienteNotCre(new CreditoClienteNotCrePK(credCli.getCclId(), notaCredito.getNcrId()), nctp.getTotal(), 1);
                        CreditoDeuda creditoDeuda = creditoClienteController.getCreditoDeuda(credCli);
                        // A debt of 120 with a use of 120 leaves 0, so creditoPagado() runs. A use
                        // of 100 leaves 20, and the credit stays open.
                        if (creditoDeuda.getDeuda().subtract(ccnc.getTotal()).compareTo(BigDecimal.ZERO) == 0) {
                            creditoClienteController.creditoPagado(credCli, em);
                        }
                        em.persist(ccnc);
                    }
                }

                // CFDI finish: taxes and concepts go on the voucher, and the local-tax complement
                // is added only when local rows exist. The voucher is then sealed, validated,
                // verified, saved, stamped and given a QR image. Any failure becomes a
                // RollbackException, which the outer catch rolls back.
                if (chbCFDI.isSelected()) {
                    try {
                        imps.setTotalImpuestosTrasladados(totImpTra);
                        imps.setTotalImpuestosRetenidos(totImpRet);
                        imps.setTraslados(tras);
                        // The retention element is left out when there are no federal retentions.
                        if (!rete.getRetencion().isEmpty()) {
                            imps.setRetenciones(rete);
                        }
                        comp.setImpuestos(imps);
                        comp.setConceptos(cps);
                        if (!impsLoc.getRetencionesLocalesAndTrasladosLocales().isEmpty()) {
                            impsLoc.setTotaldeRetenciones(totImpRetLoc);
                            impsLoc.setTotaldeTraslados(totImpTraLoc);
                            impsLoc.setVersion("1.0");
                            cmpl.getAny().add(impsLoc);
                            comp.setComplemento(cmpl);
                        }
                        // Sealing uses the key and certificate that cerrar() loaded.
                        MiCFD32 cfd = new MiCFD32(comp);
                        cfd.sellarComprobante(key, cert);
                        try {
                            cfd.validar();
                            cfd.verificar();
                        } catch (Exception ex) {
                            // Schema errors are matched by substring and replaced with a hint
                            // about the field to check. Any other message is shown as it comes.
                            String msg = ex.getMessage() + "\n" + ex.getCause();
                            if (msg.indexOf("t_RFC") != -1) {
                                msg = "Información Incompleta: Verifica el RFC del Emisor y del Receptor";
                            } else if (msg.indexOf("codigoPostal") != -1) {
                                msg = "Información Incompleta: Verifica el Código Postal del Emisor y del Receptor";
                            } else if (msg.indexOf("localidad") != -1) {
                                msg = "Información Incompleta: Verifica la Localidad del Emisor y del Receptor";
                            } else if (msg.indexOf("municipio") != -1) {
                                msg = "Información Incompleta: Verifica el Municipio del Emisor y del Receptor";
                            } else if (msg.indexOf("estado") != -1) {
                                msg = "Información Incompleta: Verifica el Estado del Emisor y del Receptor";
                            } else if (msg.indexOf("pais") != -1) {
                                msg = "Información Incompleta: Verifica el País del Emisor y del Receptor";
                            }
                            JOptionPane.showMessageDialog(getMainFrame(), msg, "Mensaje", JOptionPane.ERROR_MESSAGE);
                            throw ex;
                        }
                        // The sealed XML is kept on the row before stamping.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        cfd.guardar(baos);
                        xmlCfdi.setCfdi(baos.toByteArray());
                        xmlCfdiController.actualizarXML(xmlCfdi.getXcfId(), xmlCfdi.getCfdi(), em);
                        try {
                            // The company password is decrypted with the company user as the
                            // encryptor password. The stamp balance is refreshed first and must be
                            // above zero.
                            BasicTextEncryptor bte = new BasicTextEncryptor();
                            bte.setPassword(e.getUsuario());
                            JalralioWS.jalralioWS.actualizarTimbres(e.getUsuario(), bte.decrypt(e.getPassword()),JalralioException.check(e.getClaveApi()));
                            if (JalralioWS.jalralioWS.getTimbres() <= 0) {
                                JOptionPane.showMessageDialog(getMainFrame(), "No tienes timbres disponibles, adquiere timbres en www.tiendix.example", "Mensaje", JOptionPane.ERROR_MESSAGE);
                                throw new RollbackException("Error");
                            }
                            // The stamp service returns the stamped XML, which is parsed again so
                            // the stamp can be read from its complement.
                            byte[] xmlTim = StampWS.createStamp(xmlCfdi.getCfdi());
                            MiCFD32 cfdTim = new MiCFD32(new ByteArrayInputStream(xmlTim));
                            Comprobante compTim = (Comprobante) cfdTim.getComprobante().getComprobante();
                            String uuid = "";
                            List<Object> lObj = compTim.getComplemento().getAny();
                            // The first TimbreFiscalDigital in the complement supplies the UUID,
                            // the seals, the certificate numbers and the original string stored on
                            // the note.
                            for (Object o : lObj) {
                                if (o instanceof TimbreFiscalDigital) {
                                    TimbreFiscalDigital tfd = (TimbreFiscalDigital) o;
                                    uuid = tfd.getUUID();
                                    notaCreditoController.actualizarTimbrado(notaCredito.getNcrId(), tfd.getNoCertificadoSAT(), tfd.getFechaTimbrado(), tfd.getSelloCFD(), tfd.getSelloSAT(), uuid, cfdTim.getCadenaOriginalSat(tfd), compTim.getNoCertificado(), em);
                                    break;
                                }
                            }
                            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
                            dfs.setDecimalSeparator('.');
                            NumberFormat formatter = new DecimalFormat("0000000000.000000", dfs);
                            // The QR text joins the issuer and receiver RFCs, the total and the
                            // UUID. The total uses ten integer digits and six decimals with a dot,
                            // so 116.5 becomes 0000000116.500000.
                            String cod = "?re=" + compTim.getEmisor().getRfc()
                                    + "&rr=" + compTim.getReceptor().getRfc()
                                    + "&tt=" + formatter.format(compTim.getTotal())
                                    + "&id=" + uuid;
                            // A 217-pixel QR code with error correction level Q is encoded as PNG
                            // and stored together with the stamped XML.
                            BufferedImage image = QRCodeCBB.encode(cod, ErrorCorrectionLevel.Q, 217);
                            ByteArrayOutputStream imageCbb = new ByteArrayOutputStream();
                            ImageIO.write(image, "png", imageCbb);
                            xmlCfdiController.actualizarXMLyCBB(xmlCfdi.getXcfId(), xmlTim, imageCbb.toByteArray(), true, em);
                            // Reporting the stamp to the account service adds the currency to the
                            // QR text. A failure here is only logged, and the note still commits.
                            try {
                                JalralioWS.jalralioWS.timbrar(e.getUsuario(), bte.decrypt(e.getPassword()), cod + "&mo=" + moneda.getAbr(),JalralioException.check(e.getClaveApi()), 2);
                            } catch (Exception ex) {
                                Logger.getLogger(PNotaCredito.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } catch (Exception ex) {
                            // Stamping errors are shown by type. A RollbackException, thrown when
                            // no stamps remain, adds no second message because one was already
                            // shown.
                            if (ex instanceof CFDiException) {
                                CFDiException cfdi = (CFDiException) ex;
                                String msg = cfdi.getText();
                                if (msg.contains("t_RFC")) {
                                    msg = "Información Incompleta: Verifica el RFC del Emisor y del Receptor";
                                } else if (msg.contains("codigoPostal")) {
                                    msg = "Información Incompleta: Verifica el Código Postal del Emisor y del Receptor";
                                } else if (msg.contains("localidad")) {
                                    msg = "Información Incompleta: Verifica la Localidad del Emisor y del Receptor";
                                } else if (msg.contains("municipio")) {
                                    msg = "Información Incompleta: Verifica el Municipio del Emisor y del Receptor";
                                } else if (msg.contains("estado")) {
                                    msg = "Información Incompleta: Verifica el Estado del Emisor y del Receptor";
                                } else if (msg.contains("pais")) {
                                    msg = "Información Incompleta: Verifica el País del Emisor y del Receptor";
                                }
                                JOptionPane.showMessageDialog(getMainFrame(), msg, "Mensaje", JOptionPane.ERROR_MESSAGE);
                            } else if (ex instanceof StampException) {
                                JOptionPane.showMessageDialog(getMainFrame(), "StampException: " + ex.getMessage(), "Mensaje", JOptionPane.ERROR_MESSAGE);
                            } else if (ex instanceof RemoteException) {
                                JOptionPane.showMessageDialog(getMainFrame(), ("RemoteException: " + ex.getMessage()), "Mensaje", JOptionPane.ERROR_MESSAGE);
                            } else if (!(ex instanceof RollbackException)) {
                                JOptionPane.showMessageDialog(getMainFrame(), "Verifica tu conexión a internet", "Mensaje", JOptionPane.ERROR_MESSAGE);
                            }
                            Logger.getLogger(PNotaCredito.class.getName()).log(Level.SEVERE, null, ex);
                            // Every stamping failure rolls back the whole note, so no stored note
                            // lacks its stamp.
                            throw new RollbackException("Error");
                        }
                    } catch (Exception ex) {
                        // Errors from the seal validation, and anything else thrown in this block,
                        // also become a RollbackException.
                        Logger.getLogger(PNotaCredito.class.getName()).log(Level.SEVERE, null, ex);
                        throw new RollbackException("Error");
                    }
                }
                em.flush();
                // Commit. camFecha then goes back to false, so the next note starts from today's
                // date.
                em.getTransaction().commit();
                camFecha = false;
                // The committed note is read back through the controller and becomes the return
                // value.
                nc = (NotaCredito) notaCreditoController.find(notaCredito.getNcrId());
                // The wallet movement comment becomes "NOTA CRÉDITO" plus the folio label, such as
                // "NOTA CRÉDITO A-15". It uses the CFDI folio when present and folioNC otherwise.
                if (nc.getMonedas() != null
                        && movMon != null) {
                    String com1 = (nc.getFolio() != null ? nc.getFolio().toString() : nc.getFolioNC().toString());
                    if (nc.getSerieNotaCredito() != null) {
                        String serie = nc.getSerieNotaCredito().getSerie();
                        com1 = (serie.equals("") ? "" : serie + "-") + com1;
                    }
                    com1 = "NOTA CRÉDITO " + com1;
                    movMon.setComentario(com1);
                    movimientoMonController.editar(movMon);
                }
                // A wallet email goes out only when there is a wallet amount, the current user has
                // a default mail account, and the client has an address.
                Mail mail = usuarioController.getMailPredeterminado(HistorialAuxiliar.getUsuario());
                if (nc.getMonedas() != null
                        && mail != null
                        && !cliente.getMail().equals("")) {
                    if (e == null) {
                        e = (Empresa) empresaController.find(1);
                    }
                    MonederoMail.enviarMail(e, mail, cliente, vc, saldoMon, movMon, null, (Moneda) monedaController.find(1), getEntityManagerFactory());
                }
                // The wallet is synced, and the panel is cleared through setVentaGeneral(null).
                PCloud.sincronizarMonederoElectronico();
                setVentaGeneral(null);
                NotificationSystem.tryShowStampMsg();
            } catch (Exception ex) {
                // A failed rollback is logged too. Either way the result is null.
                Logger.getLogger(PNotaCredito.class.getName()).log(Level.SEVERE, null, ex);
                try {
                    em.getTransaction().rollback();
                    return null;
                } catch (Exception exc) {
                    Logger.getLogger(PNotaCredito.class.getName()).log(Level.SEVERE, null, exc);
                    return null;
                }
            } finally {
                // Undoes the IEPS quota addition on the line objects, so their untaxed prices and
                // amounts return to their values from before it.
                for (DetalleN dn : listaDetalle) {
                    if (dn.getIepsActivo()) {
                        dn.setPrecioSin(dn.getPrecioSin().subtract(dn.getCuotaIeps()).setScale(6, RoundingMode.HALF_UP));
                        dn.setPrecioNorSin(dn.getPrecioNorSin().subtract(dn.getCuotaIeps()).setScale(6, RoundingMode.HALF_UP));
                        dn.setImporteSin(dn.getPrecioSin().multiply(dn.getCantidad()).setScale(6, RoundingMode.HALF_UP).setScale(5, RoundingMode.HALF_UP).setScale(4, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP));
                        dn.setImporteNorSin(dn.getPrecioNorSin().multiply(dn.getCantidad()).setScale(6, RoundingMode.HALF_UP).setScale(5, RoundingMode.HALF_UP).setScale(4, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP));
                    }
                }
                // detach() throws for null, which is what nc holds after a rollback, so the call
                // is guarded.
                try {
                    em.detach(nc);
                } catch (Exception ex) {
                    Logger.getLogger(PNotaCredito.class.getName()).log(Level.SEVERE, null, ex);
                }
                em.clear();
                em.close();
                // Restores the context class loader saved before the transaction.
                Thread.currentThread().setContextClassLoader(tcl);
            }
        }
        // Null after every cancel or failure.
        return nc;
    }

    /**
     * Stores a payment movement and flushes so its id exists, then posts it to the selected cash
     * box and writes its history row, all inside the caller's transaction.
     */
    private void guardarMovimiento(Movimiento m, Date fecAct, EntityManager em) {
        em.persist(m);
        em.flush();
        System.out.println("Movimiento: " + m);
        cajaController.movimientoCaja(PCajas.cajaSel, m, em);
        HistorialAuxiliar.historialController.create(0, Movimiento.class.getSimpleName(), m.getMovId(), em);
    }

    /**
     * Returns the source document: the chooser dialog's choice when directa is false, otherwise
     * the document typed into tfDocumento.
     */
    private VentaGeneral obtenerVentaGral(boolean directa) {
        if (!directa) {
            return DSelVentaR.showDialog(getMainFrame(), true, getEntityManagerFactory());
        }
        // The typed document is offered once: if it is refused, the chooser follows.
        isDirecta = false;
        return ventaDirecta;
    }

    /**
     * Clears the note in progress after the user confirms.
     */
    @Action
    public void remover() {
        if (ventaGeneral != null) {
            if (JOptionPane.showConfirmDialog(getMainFrame(), "Estás seguro de remover los datos para generar la Nota de Crédito?", "Mensaje", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                setVentaGeneral(null);
            }
        }
    }

    /**
     * Starts a new note. After confirming that any note in progress may be dropped, it asks for
     * the kind, where 1 and 2 are the two kinds and -1 cancels. It then loops, asking for a source
     * document until one passes the checks or the user cancels, and opens the dialog of that kind
     * on it. isDirecta lets the first pass use the typed document, and later passes show the
     * chooser.
     */
    @Action
    public void nuevo() {
        if (ventaGeneral != null) {
            if (JOptionPane.showConfirmDialog(getMainFrame(), "Tienes una nota de crédito sin finalizar, si creas una nueva se perderá la nota en curso, deseas continuar?", "Mensaje", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
        }
        // The panel is cleared before the kind is asked, so cancelling that dialog leaves it
        // empty.
        setVentaGeneral(null);
        int tnc = DTipoNotaCredito.showDialog(getMainFrame(), true);
        if (tnc == -1) {
            return;
        }
        VentaGeneral vg = null;
        String menCre = "";
        do {
            menCre = "";
            vg = obtenerVentaGral(isDirecta);
            if (vg == null) {
                return;
            }
            // A sale that is already invoiced needs confirmation, and answering no ends nuevo().
            if (vg.getVenta() != null) {
                Venta v = vg.getVenta();
                if (!v.getFacturaList().isEmpty()
                        || !v.getFacturacbbList().isEmpty()
                        || !v.getFacturacfdiList().isEmpty()) {
                    if (JOptionPane.showConfirmDialog(getMainFrame(), "El documento seleccionado está facturado, deseas proceder a realizar la Nota de Crédito de este documento?", "Mensaje", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
            }
            // A single sale with a recharge or service-payment article is refused, and the loop
            // asks for another document.
            if (vg.getVenta() != null) {
                for (DetalleV dv : vg.getVenta().getDetalleVList()) {
                    if (dv.getArticulo().getServicioRpm() != null) {
                        menCre = "No se puede realizar una nota de crédito de un documento que tenga un artículo de Recarga/Pago de Servicio";
                        break;
                    }
                }
            } else if (vg.getFactura() != null) {
                // c counts the invoice's sales with a non-empty letra. Only when more than one has
                // it is an active credit on any of them refused.
                int c = 0;
                for (Venta v : vg.getFactura().getVentaList()) {
                    if (!v.getLetra().equals("")) {
                        c++;
                    }
                }
                for (Venta v : vg.getFactura().getVentaList()) {
                    if (c > 1) {
                        if (!v.getCreditoClienteList().isEmpty()) {
                            for (CreditoCliente cc : v.getCreditoClienteList()) {
                                if (cc.getStatus() == 1) {
                                    // The refused document is named after the invoice when the
                                    // sale has no ticket, nota or remision, and after the sale
                                    // itself otherwise.
                                    if (v.getTicket() == null && v.getNota() == null && v.getRemision() == null) {
                                        menCre = "No se puede realizar la nota de crédito, el documento " + vg.getDocumentoCorto() + " " + vg.getFolio() + " está a crédito";
                                    } else {
                                        VentaGeneral vga = new VentaGeneral(v, null, null);
                                        menCre = "No se puede realizar la nota de crédito, el documento " + vga.getDocumentoCorto() + " " + vga.getFolio() + " está a crédito";
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    for (DetalleV dv : v.getDetalleVList()) {
                        if (dv.getArticulo().getServicioRpm() != null) {
                            menCre = "No se puede realizar una nota de crédito de un documento que tenga un artículo de Recarga/Pago de Servicio";
                            break;
                        }
                    }
                }
            } else if (vg.getFacturacbb() != null) {
                int c = 0;
                for (Venta v : vg.getFacturacbb().getVentaList()) {
                    if (!v.getLetra().equals("")) {
                        c++;
                    }
                }
                for (Venta v : vg.getFacturacbb().getVentaList()) {
                    if (c > 1) {
                        if (!v.getCreditoClienteList().isEmpty()) {
                            for (CreditoCliente cc : v.getCreditoClienteList()) {
                                if (cc.getStatus() == 1) {
                                    if (v.getTicket() == null && v.getNota() == null && v.getRemision() == null) {
                                        menCre = "No se puede realizar la nota de crédito, el documento " + vg.getDocumentoCorto() + " " + (vg.getSerie().equals("") ? "" : vg.getSerie() + "-") + vg.getFolio() + " está a crédito";
                                    } else {
                                        VentaGeneral vga = new VentaGeneral(v, null, null);
                                        menCre = "No se puede realizar la nota de crédito, el documento " + vga.getDocumentoCorto() + " " + vga.getFolio() + " está a crédito";

                                    }
                                    break;
                                }
                            }
                        }
                    }
                    for (DetalleV dv : v.getDetalleVList()) {
                        if (dv.getArticulo().getServicioRpm() != null) {
                            menCre = "No se puede realizar una nota de crédito de un documento que tenga un artículo de Recarga/Pago de Servicio";
                            break;
                        }
                    }
                }
            } else if (vg.getFacturacfdi() != null) {
                int c = 0;
                for (Venta v : vg.getFacturacfdi().getVentaList()) {
                    if (!v.getLetra().equals("")) {
                        c++;
                    }
                }
                for (Venta v : vg.getFacturacfdi().getVentaList()) {
                    if (c > 1) {
                        if (!v.getCreditoClienteList().isEmpty()) {
                            for (CreditoCliente cc : v.getCreditoClienteList()) {
                                if (cc.getStatus() == 1) {
                                    if (v.getTicket() == null && v.getNota() == null && v.getRemision() == null) {
                                        menCre = "No se puede realizar la nota de crédito, el documento " + vg.getDocumentoCorto() + " " + (vg.getSerie().equals("") ? "" : vg.getSerie() + "-") + vg.getFolio() + " está a crédito";
                                    } else {
                                        VentaGeneral vga = new VentaGeneral(v, null, null);
                                        menCre = "No se puede realizar la nota de crédito, el documento " + vga.getDocumentoCorto() + " " + vga.getFolio() + " está a crédito";

                                    }
                                    break;
                                }
                            }
                        }
                    }
                    for (DetalleV dv : v.getDetalleVList()) {
                        if (dv.getArticulo().getServicioRpm() != null) {
                            menCre = "No se puede realizar una nota de crédito de un documento que tenga un artículo de Recarga/Pago de Servicio";
                            break;
                        }
                    }
                }
            }
            if (!menCre.equals("")) {
                JOptionPane.showMessageDialog(getMainFrame(), menCre, "Mensaje", JOptionPane.WARNING_MESSAGE);
            }
        } while (!menCre.equals(""));
        // Kind 1 gets a fresh return dialog, while kind 2 reuses one dialog across notes.
        if (tnc == 1) {
            dCNot = new DConstructorNota(getMainFrame(), true, this, getEntityManagerFactory());
            dCNot.abrir(vg);
        } else if (tnc == 2) {
            if (dCNotDes == null) {
                dCNotDes = new DConstructorNotaDes(getMainFrame(), true, this, getEntityManagerFactory());
            }
            dCNotDes.abrir(vg);
        }
        // Cleared again in case the loop finished on the typed document.
        isDirecta = false;
    }

    /**
     * Reopens the constructor dialog for the note in progress so its entries or amount can be
     * changed.
     */
    @Action
    public void editar() {
        if (ventaGeneral == null) {
            JOptionPane.showMessageDialog(getMainFrame(), "No hay ninguna nota de crédito en proceso", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (devolucion) {
            if (dCNot == null) {
                dCNot = new DConstructorNota(getMainFrame(), true, this, getEntityManagerFactory());
            }
            // Return notes pass clones, so the dialog works on copies rather than on the panel's
            // own entries. An entry that cannot be cloned is logged and left out.
            List<ConstructorNota> lCon = new ArrayList<>();
            for (ConstructorNota cn : listaConstructor) {
                try {
                    lCon.add((ConstructorNota) cn.clone());
                } catch (CloneNotSupportedException ex) {
                    Logger.getLogger(PNotaCredito.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            dCNot.abrir(ventaGeneral, lCon);
        } else {
            if (dCNotDes == null) {
                dCNotDes = new DConstructorNotaDes(getMainFrame(), true, this, getEntityManagerFactory());
            }
            // The other kind gets the first selected entry's description and the total in the
            // note's currency.
            dCNotDes.abrir(ventaGeneral,
                    listaConstructorSel.get(0).getDetalleV().getDescripcion(),
                    moneda.getMonId() == 1 ? total : monTotal);
        }
    }

    /**
     * Lets the client be chosen only when there is a source document, the client is missing or is
     * client id 1, and no wallet amount is pending.
     */
    @Action
    public void cliente() {
        if (ventaGeneral == null) {
            JOptionPane.showMessageDialog(getMainFrame(), "Primero debes seleccionar una venta para poder elegir el cliente", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (cliente != null) {
            if (cliente.getCliId() != 1) {
                JOptionPane.showMessageDialog(getMainFrame(), "No puedes cambiar el cliente para esta nota de crédito", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
        if (monedas != null) {
            JOptionPane.showMessageDialog(getMainFrame(), "No puedes cambiar el cliente ya que se harán cambios en su monedero electrónico", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (dDCli == null) {
            dDCli = new DDatosCliente(getMainFrame(), true, this, getEntityManagerFactory());
        }
        dDCli.abrir(cliente);
    }

    /**
     * Lets a salesperson be picked only when the source document has none of its own.
     */
    @Action
    public void vendedor() {
        if (ventaGeneral == null) {
            JOptionPane.showMessageDialog(getMainFrame(), "Primero debes seleccionar una venta para poder elegir el vendedor", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (ventaGeneral.getVendedor() != null) {
            JOptionPane.showMessageDialog(getMainFrame(), "No puedes cambiar el vendedor para esta nota de crédito", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Vendedor ven = DSelVendedor.abrir(getMainFrame(), true, getEntityManagerFactory(), true);
        if (ven != null) {
            setVendedor(ven);
        }
    }

    /**
     * Refreshes folio and series for the mode of chbCFDI. In CFDI mode without a CFDI series, both
     * are left as they were.
     */
    public void actualizarFolios() {
        if (chbCFDI.isSelected()) {
            if (PSeriesCFDI.serieNota != null) {
                setFolio(notaCreditoController.getNextFolio(PSeriesCFDI.serieNota));
                setSerie(PSeriesCFDI.serieNota.getSerie());
            }
        } else {
            setFolio(notaCreditoController.getNextFolio());
            setSerie("");
        }
    }

    /**
     * Resets every bound property to an empty note: a blank entity with the configured decimals,
     * the system date, and no client, currency, entries, totals, wallet amount or salesperson. A
     * fresh folio is then read.
     */
    private void nuevaNotaCredito() {
        VentaConf vc = (VentaConf) ventaConfController.find(1);
        // Setting null first makes the next set fire a change event even when the new value equals
        // the old one, so the bindings refresh. The same pattern recurs in construirNota().
        setNotaCredito(null);
        setNotaCredito(new NotaCredito(null, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, "", "", BigDecimal.ZERO, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", -1L, "", "", vc.getDecimales(), false, false, 1));
        setListaDetalle(new ArrayList<>());
        setFecha(ventaConfController.getSystemDate());
        setCliente(null);
        setMoneda(null);
        setListaConstructor(new ArrayList<>());
        setListaConstructorSel(new ArrayList<>());
        setTotal(null);
        setMonTotal(null);
        setSubtotal(null);
        setMonSubtotal(null);
        setMonedas(null);
        setVendedor(null);
        actualizarFolios();
    }

    /**
     * Callback from the constructor dialogs with the chosen entries and totals. The CFDI box is
     * set first, so the reset through setVentaGeneral(null) reads the folio in the right mode.
     * Then the entries, currency, totals, retentions, wallet amount and salesperson are loaded.
     * subtotal is the sum of importeSin over the selected entries, and monSubtotal the sum of
     * their non-null monImporteSin.
     */
    @Override
    public void construirNota(VentaGeneral vg, List<ConstructorNota> lNot, boolean dev, Moneda mon, BigDecimal tot, BigDecimal monTot, BigDecimal ret, BigDecimal monRet, BigDecimal monedas, int dec) {
        // Only a source whose documento is "Factura CFDI" produces a CFDI note. The box itself is
        // disabled for the user.
        chbCFDI.setSelected(vg.getDocumento().equals("Factura CFDI"));
        setDevolucion(dev);
        setVentaGeneral(null);
        setVentaGeneral(vg);
        this.dec = dec;
        dcr.setDecimales(this.dec);
        // A symbol "$" and abbreviation "USD" give "$ #,##0.00 USD" for lTotal and lRet.
        monedaConverter.setFormato(mon.getCaracter() + " #,##0.00 " + mon.getAbr());
        setListaConstructor(new ArrayList<>());
        setListaConstructor(lNot);
        setListaConstructorSel(new ArrayList<>());
        BigDecimal sub = BigDecimal.ZERO;
        BigDecimal monSub = BigDecimal.ZERO;
        List<ConstructorNota> lConNot = new ArrayList<>();
        for (ConstructorNota cn : listaConstructor) {
            if (cn.isSeleccionado()) {
                lConNot.add(cn);
                sub = sub.add(cn.getImporteSin());
                if (cn.getMonImporteSin() != null) {
                    monSub = monSub.add(cn.getMonImporteSin());
                }
            }
        }
        setListaConstructorSel(lConNot);
        setMoneda(mon);
        setTotal(null);
        setTotal(tot);
        setMonTotal(null);
        setMonTotal(monTot);
        setSubtotal(null);
        setSubtotal(sub);
        setMonSubtotal(null);
        setMonSubtotal(monSub);
        setRetenciones(null);
        setRetenciones(ret);
        setMonRetenciones(null);
        setMonRetenciones(monRet);
        // A zero wallet amount is stored as null, which switches off every wallet step in
        // crearNotaCredito().
        if (monedas.compareTo(BigDecimal.ZERO) == 0) {
            setMonedas(null);
        } else {
            setMonedas(null);
            setMonedas(monedas);
        }
        // For invoices, the salesperson is the one shared by the sales that have a ticket, nota or
        // remision. It is seeded from the sale at index 0 and cleared at the first different one.
        // If that first sale has none of those documents, it stays null.
        if (vg.getVenta() != null) {
            setVendedor(vg.getVenta().getVendedor());
        } else if (vg.getFactura() != null) {
            Vendedor ven = null;
            for (int i = 0; i < vg.getFactura().getVentaList().size(); i++) {
                Venta v = vg.getFactura().getVentaList().get(i);
                if (v.getTicket() != null || v.getNota() != null || v.getRemision() != null) {
                    if (i == 0) {
                        ven = v.getVendedor();
                    } else if (ven != null && !ven.equals(v.getVendedor())) {
                        ven = null;
                        break;
                    }
                }
            }
            setVendedor(ven);
        } else if (vg.getFacturacbb() != null) {
            Vendedor ven = null;
            for (int i = 0; i < vg.getFacturacbb().getVentaList().size(); i++) {
                Venta v = vg.getFacturacbb().getVentaList().get(i);
                if (v.getTicket() != null || v.getNota() != null || v.getRemision() != null) {
                    if (i == 0) {
                        ven = v.getVendedor();
                    } else if (ven != null && !ven.equals(v.getVendedor())) {
                        ven = null;
                        break;
                    }
                }
            }
            setVendedor(ven);
        } else if (vg.getFacturacfdi() != null) {
            Vendedor ven = null;
            for (int i = 0; i < vg.getFacturacfdi().getVentaList().size(); i++) {
                Venta v = vg.getFacturacfdi().getVentaList().get(i);
                if (v.getTicket() != null || v.getNota() != null || v.getRemision() != null) {
                    if (i == 0) {
                        ven = v.getVendedor();
                    } else if (ven != null && !ven.equals(v.getVendedor())) {
                        ven = null;
                        break;
                    }
                }
            }
            setVendedor(ven);
        }
    }

    public boolean isDevolucion() {
        return devolucion;
    }

    /**
     * The bound setters below store the value and fire a change event, and the Beans Binding group
     * refreshes the matching component.
     */
    public void setDevolucion(boolean devolucion) {
        boolean oldDevolucion = this.devolucion;
        this.devolucion = devolucion;
        firePropertyChange(PROP_DEVOLUCION, oldDevolucion, devolucion);
    }

    public VentaGeneral getVentaGeneral() {
        return ventaGeneral;
    }

    public BigDecimal getMonedas() {
        return monedas;
    }

    public void setMonedas(BigDecimal monedas) {
        BigDecimal oldMonedas = this.monedas;
        this.monedas = monedas;
        firePropertyChange(PROP_MONEDAS, oldMonedas, monedas);
    }

    /**
     * Null resets the whole panel through nuevaNotaCredito(), while a document sets the client to
     * its own. The event fires before either step, so bindings see the document change first.
     */
    public void setVentaGeneral(VentaGeneral ventaGeneral) {
        VentaGeneral oldVentaGeneral = this.ventaGeneral;
        this.ventaGeneral = ventaGeneral;
        firePropertyChange(PROP_VENTAGENERAL, oldVentaGeneral, ventaGeneral);
        if (ventaGeneral == null) {
            nuevaNotaCredito();
        } else {
            setCliente(ventaGeneral.getCliente());
        }
    }

    public NotaCredito getNotaCredito() {
        return notaCredito;
    }

    /**
     * tfCom is bound to the comment of this entity.
     */
    public void setNotaCredito(NotaCredito notaCredito) {
        NotaCredito oldNotaCredito = this.notaCredito;
        this.notaCredito = notaCredito;
        firePropertyChange(PROP_NOTACREDITO, oldNotaCredito, notaCredito);
    }

    public List<ConstructorNota> getListaConstructorSel() {
        return listaConstructorSel;
    }

    /**
     * The table tNota is bound to this list, so replacing the list rebuilds its rows.
     */
    public void setListaConstructorSel(List<ConstructorNota> listaConstructorSel) {
        List<ConstructorNota> oldListaConstructorSel = this.listaConstructorSel;
        this.listaConstructorSel = listaConstructorSel;
        firePropertyChange(PROP_LISTACONSTRUCTORSEL, oldListaConstructorSel, listaConstructorSel);
    }

    public List<ConstructorNota> getListaConstructor() {
        return listaConstructor;
    }

    public void setListaConstructor(List<ConstructorNota> listaConstructor) {
        List<ConstructorNota> oldListaConstructor = this.listaConstructor;
        this.listaConstructor = listaConstructor;
        firePropertyChange(PROP_LISTACONSTRUCTOR, oldListaConstructor, listaConstructor);
    }

    public List<DetalleN> getListaDetalle() {
        return listaDetalle;
    }

    public void setListaDetalle(List<DetalleN> listaDetalle) {
        List<DetalleN> oldListaDetalle = this.listaDetalle;
        this.listaDetalle = listaDetalle;
        firePropertyChange(PROP_LISTADETALLE, oldListaDetalle, listaDetalle);
    }

    public String getSerie() {
        return serie;
    }

    /**
     * Feeds tfSer.
     */
    public void setSerie(String serie) {
        String oldSerie = this.serie;
        this.serie = serie;
        firePropertyChange(PROP_SERIE, oldSerie, serie);
    }

    public BigInteger getFolio() {
        return folio;
    }

    /**
     * Feeds tfFol.
     */
    public void setFolio(BigInteger folio) {
        BigInteger oldFolio = this.folio;
        this.folio = folio;
        firePropertyChange(PROP_FOLIO, oldFolio, folio);
    }

    public Moneda getMoneda() {
        return moneda;
    }

    /**
     * Also sets the currency icon of lMon from the 16-pixel image bytes, or removes it when the
     * currency is null.
     */
    public void setMoneda(Moneda moneda) {
        Moneda oldMoneda = this.moneda;
        this.moneda = moneda;
        firePropertyChange(PROP_MONEDA, oldMoneda, moneda);
        if (moneda != null) {
            lMon.setIcon(new ImageIcon(moneda.getImg16()));
        } else {
            lMon.setIcon(null);
        }
    }

    public Cliente getCliente() {
        return cliente;
    }

    /**
     * Feeds tfCli with the client's name.
     */
    public void setCliente(Cliente cliente) {
        Cliente oldCliente = this.cliente;
        this.cliente = cliente;
        firePropertyChange(PROP_CLIENTE, oldCliente, cliente);
    }

    public Date getFecha() {
        return fecha;
    }

    /**
     * Feeds tfFecha through FechaConverter(1).
     */
    public void setFecha(Date fecha) {
        Date oldFecha = this.fecha;
        this.fecha = fecha;
        firePropertyChange(PROP_FECHA, oldFecha, fecha);
    }

    public BigDecimal getMonTotal() {
        return monTotal;
    }

    /**
     * lTotal shows this value when the currency id is not 1.
     */
    public void setMonTotal(BigDecimal monTotal) {
        BigDecimal oldMonTotal = this.monTotal;
        this.monTotal = monTotal;
        firePropertyChange(PROP_MONTOTAL, oldMonTotal, monTotal);
    }

    public BigDecimal getTotal() {
        return total;
    }

    /**
     * lTotal shows this value when the currency id is 1.
     */
    public void setTotal(BigDecimal total) {
        BigDecimal oldTotal = this.total;
        this.total = total;
        firePropertyChange(PROP_TOTAL, oldTotal, total);
    }

    public BigDecimal getMonSubtotal() {
        return monSubtotal;
    }

    public void setMonSubtotal(BigDecimal monSubtotal) {
        BigDecimal oldMonSubtotal = this.monSubtotal;
        this.monSubtotal = monSubtotal;
        firePropertyChange(PROP_MONSUBTOTAL, oldMonSubtotal, monSubtotal);
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(BigDecimal subtotal) {
        BigDecimal oldSubtotal = this.subtotal;
        this.subtotal = subtotal;
        firePropertyChange(PROP_SUBTOTAL, oldSubtotal, subtotal);
    }

    public BigDecimal getMonRetenciones() {
        return monRetenciones;
    }

    /**
     * lRet shows this value when the currency id is not 1.
     */
    public void setMonRetenciones(BigDecimal monRetenciones) {
        BigDecimal oldMonRetenciones = this.monRetenciones;
        this.monRetenciones = monRetenciones;
        firePropertyChange(PROP_MONRETENCIONES, oldMonRetenciones, monRetenciones);
    }

    public BigDecimal getRetenciones() {
        return retenciones;
    }

    /**
     * lRet shows this value when the currency id is 1.
     */
    public void setRetenciones(BigDecimal retenciones) {
        BigDecimal oldRetenciones = this.retenciones;
        this.retenciones = retenciones;
        firePropertyChange(PROP_RETENCIONES, oldRetenciones, retenciones);
    }

    public Vendedor getVendedor() {
        return vendedor;
    }

    /**
     * tfVen shows "-" when this is null.
     */
    public void setVendedor(Vendedor vendedor) {
        Vendedor oldVendedor = this.vendedor;
        this.vendedor = vendedor;
        firePropertyChange(PROP_VENDEDOR, oldVendedor, vendedor);
    }

    /**
     * Builds the header panel (origin, client, date, currency, series, folio, CFDI box), the
     * document field, the line table, the salesperson, comment, retention and total areas, and
     * binds each one to a panel property with READ_WRITE auto bindings. Null or unreadable sources
     * show "", "-" or "0.00". bindingGroup.bind() at the end activates them all.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        bindingGroup = new BindingGroup();

        jPanel2 = new JPanel();
        tfSer = new JTextField();
        lESerie = new JLabel();
        tfFol = new JTextField();
        lEFolio = new JLabel();
        tfDoc = new JTextField();
        lDoc3 = new JLabel();
        lMon = new JLabel();
        jLabel20 = new JLabel();
        tfCli = new JTextField();
        jLabel18 = new JLabel();
        chbCFDI = new JCheckBox();
        jLabel17 = new JLabel();
        tfFecha = new JTextField();
        jPanel7 = new JPanel();
        jPanel5 = new JPanel();
        jLabel19 = new JLabel();
        lTotal = new JLabel();
        pRet1 = new JPanel();
        jLabel2 = new JLabel();
        tfCom = new JTextField();
        pRet = new JPanel();
        jLabel1 = new JLabel();
        lRet = new JLabel();
        jScrollPane1 = new JScrollPane();
        tNota = new JTable();
        jLabel21 = new JLabel();
        tfVen = new JTextField();
        lBC = new JLabel();
        tfDocumento = new JTextField();

        setOpaque(false);

        jPanel2.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(205, 205, 205)));
        jPanel2.setOpaque(false);

        tfSer.setEditable(false);
        tfSer.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        tfSer.setForeground(new Color(0, 0, 153));
        tfSer.setFocusable(false);

        // The series and folio fields are read-only, so only the property side changes them.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${serie}"), tfSer, BeanProperty.create("text"));
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        lESerie.setFont(new Font("Lucida Sans", 1, 13)); // NOI18N
        lESerie.setIcon(new ImageIcon(getClass().getResource("/jalralio/senotacredito/resources/serie16.png"))); // NOI18N
        lESerie.setText("Serie:");
        lESerie.setToolTipText("El folio aplica para facturas");

        tfFol.setEditable(false);
        tfFol.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        tfFol.setForeground(new Color(0, 0, 153));
        tfFol.setFocusable(false);

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${folio}"), tfFol, BeanProperty.create("text"));
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        lEFolio.setFont(new Font("Lucida Sans", 1, 13)); // NOI18N
        lEFolio.setIcon(new ImageIcon(getClass().getResource("/jalralio/senotacredito/resources/folio16.png"))); // NOI18N
        lEFolio.setText("Folio:");
        lEFolio.setToolTipText("El folio aplica para facturas");

        tfDoc.setEditable(false);
        tfDoc.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        tfDoc.setForeground(new Color(0, 0, 153));
        tfDoc.setFocusable(false);

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${ventaGeneral.documento}"), tfDoc, BeanProperty.create("text"));
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        lDoc3.setBackground(new Color(0, 0, 153));
        lDoc3.setFont(new Font("Lucida Sans", 1, 13)); // NOI18N
        lDoc3.setHorizontalAlignment(SwingConstants.RIGHT);
        lDoc3.setIcon(new ImageIcon(getClass().getResource("/jalralio/senotacredito/resources/documents16.png"))); // NOI18N
        lDoc3.setText("Origen:");

        lMon.setFont(new Font("Lucida Sans", 1, 13)); // NOI18N
        lMon.setHorizontalAlignment(SwingConstants.LEFT);

        // The currency label reads like "USD (18.50)", and shows "-" when there is no currency.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${moneda.abr} (${ventaGeneral.tipoCambio})"), lMon, BeanProperty.create("text"));
        binding.setSourceNullValue("-");
        binding.setSourceUnreadableValue("-");
        bindingGroup.addBinding(binding);

        jLabel20.setFont(new Font("Lucida Sans", 1, 13)); // NOI18N
        jLabel20.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel20.setIcon(new ImageIcon(getClass().getResource("/jalralio/senotacredito/resources/coin16.png"))); // NOI18N
        jLabel20.setText("Moneda:");

        tfCli.setEditable(false);
        tfCli.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        tfCli.setForeground(new Color(0, 0, 153));
        tfCli.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        tfCli.setFocusable(false);

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${cliente.nombre}"), tfCli, BeanProperty.create("text"));
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        // Clicking the client field runs the cliente() action.
        tfCli.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tfCliMouseClicked(evt);
            }
        });

        jLabel18.setFont(new Font("Lucida Sans", 1, 13)); // NOI18N
        jLabel18.setIcon(new ImageIcon(getClass().getResource("/jalralio/senotacredito/resources/client16.png"))); // NOI18N
        jLabel18.setText("Cliente:");

        chbCFDI.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        chbCFDI.setText("Generar CFDI");
        // Disabled, so only construirNota() sets it, from the source document's kind.
        chbCFDI.setEnabled(false);
        chbCFDI.setHorizontalAlignment(SwingConstants.LEFT);
        chbCFDI.setHorizontalTextPosition(SwingConstants.LEFT);
        // Toggling the box refreshes the folio and series for the new mode.
        chbCFDI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chbCFDIActionPerformed(evt);
            }
        });

        jLabel17.setFont(new Font("Lucida Sans", 1, 13)); // NOI18N
        jLabel17.setIcon(new ImageIcon(getClass().getResource("/jalralio/senotacredito/resources/fecha16.png"))); // NOI18N
        jLabel17.setText("Fecha:");

        tfFecha.setEditable(false);
        tfFecha.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        tfFecha.setForeground(new Color(0, 0, 153));
        tfFecha.setFocusable(false);
        tfFecha.setPreferredSize(new Dimension(12, 29));

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${fecha}"), tfFecha, BeanProperty.create("text"));
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        binding.setConverter(new FechaConverter(1));
        bindingGroup.addBinding(binding);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(lDoc3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tfDoc, GroupLayout.DEFAULT_SIZE, 217, Short.MAX_VALUE)
                        .addGap(11, 11, 11)
                        .addComponent(chbCFDI))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel18)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tfCli)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel17)
                    .addComponent(jLabel20))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(lMon, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(tfFecha, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                        .addGap(18, 18, 18)
                        .addComponent(lESerie)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tfSer, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(20, 20, 20)
                        .addComponent(lEFolio)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tfFol, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lDoc3)
                    .addComponent(tfDoc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lESerie)
                    .addComponent(tfSer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(tfFecha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel17)
                    .addComponent(chbCFDI))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel18)
                    .addComponent(tfCli, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lEFolio)
                    .addComponent(tfFol, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lMon)
                    .addComponent(jLabel20))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel7.setBackground(new Color(235, 235, 235));
        jPanel7.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(185, 185, 185)));
        jPanel7.setLayout(new BorderLayout());

        jPanel5.setOpaque(false);
        jPanel5.setLayout(new FlowLayout(FlowLayout.RIGHT, 20, 5));

        jLabel19.setFont(new Font("Lucida Sans", 1, 30)); // NOI18N
        jLabel19.setText("Total:");
        jPanel5.add(jLabel19);

        lTotal.setFont(new Font("Lucida Sans", 1, 30)); // NOI18N

        // The total label shows total for currency id 1 and monTotal otherwise, formatted by
        // monedaConverter.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${moneda.monId == 1 ? total : monTotal}"), lTotal, BeanProperty.create("text"));
        binding.setSourceNullValue("0.00");
        binding.setSourceUnreadableValue("0.00");
        binding.setConverter(monedaConverter);
        bindingGroup.addBinding(binding);

        jPanel5.add(lTotal);

        jPanel7.add(jPanel5, BorderLayout.CENTER);

        pRet1.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(185, 185, 185)));
        pRet1.setOpaque(false);

        jLabel2.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        jLabel2.setIcon(new ImageIcon(getClass().getResource("/jalralio/senotacredito/resources/onebit16.png"))); // NOI18N
        jLabel2.setText("Comentario:");

        tfCom.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N

        // Typing in the comment writes into the bound entity, while crearNotaCredito() reads the
        // field text itself.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${notaCredito.comentario}"), tfCom, BeanProperty.create("text"));
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        GroupLayout pRet1Layout = new GroupLayout(pRet1);
        pRet1.setLayout(pRet1Layout);
        pRet1Layout.setHorizontalGroup(
            pRet1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pRet1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tfCom)
                .addContainerGap())
        );
        pRet1Layout.setVerticalGroup(
            pRet1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pRet1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pRet1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(tfCom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pRet.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(185, 185, 185)));
        pRet.setOpaque(false);
        pRet.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 10));

        jLabel1.setFont(new Font("Lucida Sans", 1, 14)); // NOI18N
        jLabel1.setText("Retenciones: ");
        pRet.add(jLabel1);

        lRet.setFont(new Font("Lucida Sans", 1, 14)); // NOI18N

        // Retentions follow the same currency rule as the total.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${moneda.monId == 1 ? retenciones : monRetenciones}"), lRet, BeanProperty.create("text"));
        binding.setSourceNullValue("0.00");
        binding.setSourceUnreadableValue("0.00");
        binding.setConverter(monedaConverter);
        bindingGroup.addBinding(binding);

        pRet.add(lRet);

        tNota.setFont(new Font("Lucida Sans", 1, 14)); // NOI18N
        tNota.setRowHeight(36);
        tNota.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tNota.getTableHeader().setReorderingAllowed(false);

        // Rows are the selected entries. Every column is read-only and is evaluated against each
        // entry, with price and amount picking base or foreign values by that entry's monId.
        ELProperty eLProperty = ELProperty.create("${listaConstructorSel}");
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, eLProperty, tNota);
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${cantidad}"));
        columnBinding.setColumnName("Cantidad");
        columnBinding.setColumnClass(BigDecimal.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${detalleV.unidad}"));
        columnBinding.setColumnName("Unidad");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("<html>${detalleV.clave}<br>${detalleV.descripcion}</html>"));
        columnBinding.setColumnName("Descripción");
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${monId == 1 ? detalleV.precioCon : detalleV.monPrecioCon}"));
        columnBinding.setColumnName("Precio");
        columnBinding.setColumnClass(BigDecimal.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${monId == 1 ? importeCon : monImporteCon}"));
        columnBinding.setColumnName("Importe");
        columnBinding.setColumnClass(BigDecimal.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane1.setViewportView(tNota);
        // Widths and renderers need the columns created by bind() just above. The price column
        // uses dcr, so its decimals follow dec.
        if (tNota.getColumnModel().getColumnCount() > 0) {
            tNota.getColumnModel().getColumn(0).setPreferredWidth(40);
            tNota.getColumnModel().getColumn(0).setCellRenderer(new BigDecimalDoubleCellRenderer());
            tNota.getColumnModel().getColumn(1).setPreferredWidth(40);
            tNota.getColumnModel().getColumn(2).setPreferredWidth(400);
            tNota.getColumnModel().getColumn(3).setPreferredWidth(86);
            tNota.getColumnModel().getColumn(3).setCellRenderer(dcr);
            tNota.getColumnModel().getColumn(4).setPreferredWidth(86);
            tNota.getColumnModel().getColumn(4).setCellRenderer(new DecimalCellRenderer());
        }

        jLabel21.setFont(new Font("Lucida Sans", 1, 13)); // NOI18N
        jLabel21.setIcon(new ImageIcon(getClass().getResource("/jalralio/senotacredito/resources/vendedores16.png"))); // NOI18N
        jLabel21.setText("Vendedor:");

        tfVen.setEditable(false);
        tfVen.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        tfVen.setForeground(new Color(0, 0, 153));
        tfVen.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        tfVen.setFocusable(false);

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${vendedor.nombre}"), tfVen, BeanProperty.create("text"));
        binding.setSourceNullValue("-");
        binding.setSourceUnreadableValue("-");
        bindingGroup.addBinding(binding);

        tfVen.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tfVenMouseClicked(evt);
            }
        });

        lBC.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        lBC.setIcon(new ImageIcon(getClass().getResource("/jalralio/senotacredito/resources/barcode16.png"))); // NOI18N
        lBC.setText("Documento:");

        tfDocumento.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        // Focusing the document field selects its text, so a new code replaces the old one.
        tfDocumento.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                tfDocumentoFocusGained(evt);
            }
        });
        // Enter in the document field looks the document up.
        tfDocumento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tfDocumentoActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel7, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(pRet1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(pRet, GroupLayout.PREFERRED_SIZE, 280, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jScrollPane1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel21)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tfVen))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(lBC)
                        .addGap(12, 12, 12)
                        .addComponent(tfDocumento, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lBC)
                    .addComponent(tfDocumento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel21)
                    .addComponent(tfVen, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(pRet, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pRet1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        bindingGroup.bind();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Only single clicks act. The second event of a double click has a count of 2 and is ignored.
     */
    private void tfCliMouseClicked(MouseEvent evt) {//GEN-FIRST:event_tfCliMouseClicked
        if (evt.getClickCount() == 1) {
            cliente();
        }
    }//GEN-LAST:event_tfCliMouseClicked

    /**
     * Refreshes the folio for the new CFDI mode.
     */
    private void chbCFDIActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chbCFDIActionPerformed
        actualizarFolios();
    }//GEN-LAST:event_chbCFDIActionPerformed

    private void tfVenMouseClicked(MouseEvent evt) {//GEN-FIRST:event_tfVenMouseClicked
        if (evt.getClickCount() == 1) {
            vendedor();
        }
    }//GEN-LAST:event_tfVenMouseClicked

    private void tfDocumentoFocusGained(FocusEvent evt) {//GEN-FIRST:event_tfDocumentoFocusGained
        tfDocumento.selectAll();
    }//GEN-LAST:event_tfDocumentoFocusGained

    /**
     * getVenta() resolves the typed text, and a result is handed to nuevo() through ventaDirecta
     * and isDirecta.
     */
    private void tfDocumentoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_tfDocumentoActionPerformed
        if ((ventaDirecta = getVenta(tfDocumento.getText())) != null) {
            isDirecta = true;
            nuevo();
            // Also when nuevo() ended before using it (kind dialog closed, note in course kept).
            isDirecta = false;
        } else {
            // Text that matches no sale leaves the panel unchanged.
            JOptionPane.showMessageDialog(getParent(), "No existe ninguna Venta");
        }
        // Focus and selection return to the field, ready for the next entry.
        tfDocumento.requestFocusInWindow();
        tfDocumento.selectAll();
    }//GEN-LAST:event_tfDocumentoActionPerformed

    // Targets of the PNotaCredito$AjcClosure* classes: each runs its @Action method on the instance.
    static void cerrar_aroundBody0(PNotaCredito ajc$this, org.aspectj.lang.JoinPoint joinPoint) {
        ajc$this.cerrar();
    }

    static void remover_aroundBody2(PNotaCredito ajc$this, org.aspectj.lang.JoinPoint joinPoint) {
        ajc$this.remover();
    }

    static void nuevo_aroundBody4(PNotaCredito ajc$this, org.aspectj.lang.JoinPoint joinPoint) {
        ajc$this.nuevo();
    }

    static void editar_aroundBody6(PNotaCredito ajc$this, org.aspectj.lang.JoinPoint joinPoint) {
        ajc$this.editar();
    }

    static void cliente_aroundBody8(PNotaCredito ajc$this, org.aspectj.lang.JoinPoint joinPoint) {
        ajc$this.cliente();
    }

    static void vendedor_aroundBody10(PNotaCredito ajc$this, org.aspectj.lang.JoinPoint joinPoint) {
        ajc$this.vendedor();
    }

    /**
     * On regaining focus the folio and date are refreshed, so notes stored elsewhere in the
     * meantime are reflected.
     */
    public void recuperarFocus() {
        actualizarFolios();
        setFecha(ventaConfController.getSystemDate());
    }

    /**
     * Nothing happens when the panel is selected.
     */
    public void onSelected() {
    }

    /**
     * Hands the same factory to each controller and to the panel, then reads the first folio
     * through notaCreditoController.
     */
    @Override
    public void initEntityManagerFactory(EntityManagerFactory emf) {
        ventaConfController.setEntityManagerFactory(emf);
        empresaController.setEntityManagerFactory(emf);
        selloDigitalController.setEntityManagerFactory(emf);
        monedaController.setEntityManagerFactory(emf);
        impuestoController.setEntityManagerFactory(emf);
        notaCreditoController.setEntityManagerFactory(emf);
        articuloController.setEntityManagerFactory(emf);
        xmlCfdiController.setEntityManagerFactory(emf);
        cajaController.setEntityManagerFactory(emf);
        loteController.setEntityManagerFactory(emf);
        monederoController.setEntityManagerFactory(emf);
        movimientoMonController.setEntityManagerFactory(emf);
        usuarioController.setEntityManagerFactory(emf);
        creditoClienteController.setEntityManagerFactory(emf);
        setEMF(emf);
        actualizarFolios();
    }
    /**
     * Drives every CFDI branch: the folio mode, seal loading, payment dialogs and the XML.
     */
    private JCheckBox chbCFDI;
    private JLabel jLabel1;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel20;
    private JLabel jLabel21;
    private JPanel jPanel2;
    private JPanel jPanel5;
    private JPanel jPanel7;
    private JScrollPane jScrollPane1;
    private JLabel lBC;
    private JLabel lDoc3;
    private JLabel lEFolio;
    private JLabel lESerie;
    private JLabel lMon;
    private JLabel lRet;
    private JLabel lTotal;
    private JPanel pRet;
    private JPanel pRet1;
    /**
     * Line table bound to listaConstructorSel.
     */
    private JTable tNota;
    private JTextField tfCli;
    private JTextField tfCom;
    private JTextField tfDoc;
    private JTextField tfDocumento;
    private JTextField tfFecha;
    private JTextField tfFol;
    private JTextField tfSer;
    private JTextField tfVen;
    /**
     * Holds every binding built in initComponents(), activated together by its bind() call.
     */
    private BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
}
