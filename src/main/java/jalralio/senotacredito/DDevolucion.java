package jalralio.senotacredito;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

import jalralio.secaja.PCajas;
import jalralio.seimpresoras.PImpresoras;
import jalralio.senotacredito.util.NotaCreditoTipoPagoMov;
import jalralio.smodulos.controller.MonedaController;
import jalralio.smodulos.controller.TipoPagoController;
import jalralio.smodulos.jpa.Cliente;
import jalralio.smodulos.jpa.Moneda;
import jalralio.smodulos.jpa.NotaCreditoTipoPago;
import jalralio.smodulos.jpa.TipoPago;
import jalralio.smodulos.print.ImprimirTicket;
import jalralio.sutil.Dialogo;
import jalralio.sutil.Focus;
import jalralio.sutil.com.GlassPaneWorker;
import jalralio.sutil.converter.MonedaConverter;
import jalralio.sutil.dialogs.DContar;
import jalralio.sutil.dialogs.IContar;

/**
 * <p>Título: DDevolucion.java</p>
 * <p>Descripción: Dialogo de devolución de la nota de crédito. Formas de devolución disponibles: Efectivo, cheque,
 * vales, tarjeta, transferencia y abono al crédito. También permite mantener la nota de crédito al cliente.</p>
 * @see NotaCreditoTipoPago
 * @see NotaCreditoTipoPagoMov
 * @see TipoPago
 * @see DReferencia
 * @see DContar
 * @see Cliente
 * @see MonedaConverter
 * @see Moneda
 * @see GlassPaneWorker
 */
public final class DDevolucion extends JDialog implements ActionListener {

    /**
     * Control para el objeto tipoPago.
     * @see TipoPagoController
     */
    private TipoPagoController tipoPagoController = new TipoPagoController();
    /**
     * Control para el objeto moneda.
     * @see MonedaController
     */
    private MonedaController monedaController = new MonedaController();
    /**
     * Control para igualar el tipo de pago Efectivo con un objeto de esta clase.
     * @see TipoPago
     */
    private TipoPago tpEfec;//efectivo
    /**
     * Control para igualar el tipo de pago Cheque con un objeto de esta clase.
     * @see TipoPago
     */
    private TipoPago tpCheq;//cheque
    /**
     * Control para igualar el tipo de pago Vales con un objeto de esta clase.
     * @see TipoPago
     */
    private TipoPago tpVale;//vales
    /**
     * Control para igualar el tipo de pago Transferencia con un objeto de esta clase.
     * @see TipoPago
     */
    private TipoPago tpTran;//transferencia
    /**
     * Control para igualar el tipo de pago Tarjeta con un objeto de esta clase.
     * @see TipoPago
     */
    private TipoPago tpTarj;//tarjeta
    /**
     * Control para igualar el tipo de pago Abono al Crédito con un objeto de esta clase.
     * @see TipoPago
     */
    private TipoPago tpAbon;//abono al crédito
    /**
     * Control para el total de la nota de crédito.
     * @see BigDecimal
     */
    private BigDecimal total;//total de la nota de credito
    /**
     * Nombre de la propiedad del total de la nota de crédito.
     */
    public static final String PROP_TOTAL = "total";//total de la nota de credito
    /**
     * Control para la cantidad devuelta en efectivo.
     * @see BigDecimal
     */
    private BigDecimal efectivo = BigDecimal.ZERO;//cantidad de efectivo
    /**
     * Nombre de la propiedad de la cantidad en efectivo.
     */
    public static final String PROP_EFECTIVO = "efectivo";//cantidad de efectivo
    /**
     * Control para la cantidad devuelta en cheque.
     * @see BigDecimal 
     */
    private BigDecimal cheque = BigDecimal.ZERO;//cantidad de cheque
    /**
     * Nombre de la propiedad de la cantidad en cheque.
     */
    public static final String PROP_CHEQUE = "cheque";//cantidad de cheque
    /**
     * Control para la cantidad devuelta en vales.
     * @see BigDecimal 
     */
    private BigDecimal vales = BigDecimal.ZERO;//cantidad de vales
    /**
     * Nombre de la propiedad de la cantidad en vales.
     */
    public static final String PROP_VALES = "vales";//cantidad de vales
    /**
     * Control para la cantidad devuelta con tarjeta.
     * @see BigDecimal 
     */
    private BigDecimal tarjeta = BigDecimal.ZERO;//cantidad de tarjeta
    /**
     * Nombre de la propiedad de la cantidad con tarjeta.
     */
    public static final String PROP_TARJETA = "tarjeta";//cantidad de tarjeta
    /**
     * Control para la cantidad devuelta con transferencia.
     * @see BigDecimal
     */
    private BigDecimal transferencia = BigDecimal.ZERO;//cantidad de transferencia
    /**
     * Nombre de la propiedad de la cantidad con transferencia.
     */
    public static final String PROP_TRANSFERENCIA = "transferencia";//cantidad de transferencia
    /**
     * Control para la cantidad que se abonará al crédito.
     * @see BigDecimal
     */
    private BigDecimal abono = BigDecimal.ZERO;//cantidad de abono a crédito
    /**
     * Nombre de la propiedad de la cantidad que se abonará al crédito.
     */
    public static final String PROP_ABONO = "abono";//cantidad de abono a crédito
    /**
     * Control para el color visual (Verde) cuando una referencia es colocada.
     * @see Color
     */
    private Color colVerde = new Color(0, 102, 0);//Color de la referencia alternativa.
    /**
     * Color visual (negro) normal del textfield.
     * @see Color
     */
    private Color colNegro = Color.BLACK;//Color de la referencia normal.
    /**
     * Referencia de la devolución en efectivo.
     * @see String
     */
    private String refEfec;//referencia del efectivo
    /**
     * Nombre de la propiedad de la referencia del efectivo.
     */
    public static final String PROP_REFEFEC = "refEfec";//referencia del efectivo
    /**
     * Referencia de la devolución en cheque.
     * @see String
     */
    private String refCheq;//referencia del cheque
    /**
     * Nombre de la propiedad de la referencia del cheque.
     */
    public static final String PROP_REFCHEQ = "refCheq";//referencia del cheque
    /**
     * Referencia de la devolución con tarjeta.
     * @see String
     */
    private String refTarj;//referencia de la tarjeta
    /**
     * Nombre de la propiedad de la referencia de la tarjeta.
     */
    public static final String PROP_REFTARJ = "refTarj";//referencia de la tarjeta
    /**
     * Referencia de la devolución con transferencia.
     * @see String
     */
    private String refTran;//referencia de la transferencia
    /**
     * Nombre de la propiedad de la referencia de la transferencia.
     */
    public static final String PROP_REFTRAN = "refTran";//referencia de la transferencia
    /**
     * Referencia de la devolución en vales.
     * @see String
     */
    private String refVale;//referencia del vale
    /**
     * Nombre de la propiedad de la referencia del vale.
     */
    public static final String PROP_REFVALE = "refVale";//referencia del vale
    /**
     * Objeto que contendrá la ventana para introducir las referencias de las formas de pago de la Nota de Crédito.
     * @see DReferencia
     */
    private DReferencia dRef;//Ventana de referencia de pagos
    /**
     * Disponible en efectivo del cliente.
     * @see BigDecimal
     */
    private BigDecimal disponible;//disponible a devolver en efectivo
    /**
     * Nombre de la propiedad del disponible en efectivo.
     */
    public static final String PROP_DISPONIBLE = "disponible";//disponible a devolver en efectivo
    /**
     * Para almacenar los decimales para redondeo del sistema.
     */
    private int dec = 2;//decimales a redondear cantidades
    /**
     * Controla el total de la nota en la moneda de la nota.
     * @see BigDecimal
     * @see Moneda
     */
    private BigDecimal monTotal;//total en moneda. util cuando el tipo de moneda es extranjera.
    /**
     * Nombre de la propiedad del total en la moneda de la nota.
     */
    public static final String PROP_MONTOTAL = "monTotal";//total en moneda. util cuando el tipo de moneda es extranjera.
    /**
     * Objeto que controlará el cuadro de cálculo para el contador de efectivo.
     * @see DContar
     */
    private DContar dCon;//contador de efectivo
    /**
     * Control para el tipo de cambio de la moneda de la nota.
     * @see BigDecimal
     * @see Moneda
     */
    private BigDecimal tipoCambio;//tipo de cambio actual
    /**
     * Nombre de la propiedad del tipo de cambio.
     */
    public static final String PROP_TIPOCAMBIO = "tipoCambio";//tipo de cambio actual
    /**
     * Objeto para almacenar el convertidor del formato de la moneda de la nota.
     * @see MonedaConverter
     */
    private MonedaConverter monedaConverter = new MonedaConverter();//formato de la moneda de la nota
    /**
     * Nombre de la propiedad del formato de moneda.
     */
    public static final String PROP_MONEDACONVERTER = "monedaConverter";//formato de la moneda de la nota
    /**
     * Objeto para almacenar el convertidor del formato de la moneda nacional.
     * @see MonedaConverter
     */
    private MonedaConverter monedaConverter2 = new MonedaConverter();//formato de moneda nacional para el total
    /**
     * Nombre de la propiedad del formato monedaConverter2.
     */
    public static final String PROP_MONEDACONVERTER2 = "monedaConverter2";//formato de moneda nacional para el total
    /**
     * objeto con la moneda de la NotaCredito.
     * @see Moneda
     */
    private Moneda moneda;//moneda actual de la nota
    /**
     * Nombre de la propiedad de la moneda actual de la nota de crédito.
     */
    public static final String PROP_MONEDA = "moneda";//moneda actual de la nota
    /**
     * Controlará los tipos de pago que se ocuparán para la nota de crédito que se está creando.
     * @see NotaCreditoTipoPagoMov
     */
    private List<NotaCreditoTipoPagoMov> listaTipoPago;//lista con los resultados de los pagos. Devuelve los tipo de pagos objetos
    /**
     * Control para el total de la nota en moneda nacional.
     * @see BigDecimal
     * @see Moneda
     */
    private BigDecimal totalMN;//total en moneda nacional. util cuando el tipo de moneda es extranjera.
    /**
     * Nombre de la propiedad del total en moneda nacional.
     */
    public static final String PROP_TOTALMN = "totalMN";//total en moneda nacional. util cuando el tipo de moneda es extranjera.
    /**
     * Controlará qué cliente está involucrado en la nota.
     * @see Cliente
     */
    private Cliente cliente;
    //Swing
    private JButton bAceptar;
    private JButton bCal1;
    private ButtonGroup bgGrupo;
    private JLabel jLabel10;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JPanel jPanel2;
    private JPanel jPanel5;
    private JSeparator jSeparator1;
    private JLabel lTotP;
    private JLabel lTotPM;
    private JPanel pCont;
    private JRadioButton rbCaja;
    private JRadioButton rbMant;
    private JTextField tfAbono;
    private JTextField tfCheq;
    private JTextField tfEfec;
    private JTextField tfTarj;
    private JTextField tfTran;
    private JTextField tfVale;
    private BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables

    /**
     * Crea una nueva instancia del dialogo DDevolucion
     * @param parent (Frame) ventana padre de donde es invocado el dialogo
     * @param modal (boolean) (true|false) suspender la ventana padre mientras que este activo
     * @param emf (EntityManagerFactory) Conexión a la BD.
     * @see Frame
     * @see EntityManagerFactory
     * @see TipoPagoController
     * @see MonedaController
     */
    public DDevolucion(Frame parent, boolean modal, EntityManagerFactory emf) {
        super(parent, modal);
        Dialogo.addEscapeListener(this);
        initComponents();//construir componentes
        tipoPagoController.setEntityManagerFactory(emf);//establecer la conexión a la BD.
        monedaController.setEntityManagerFactory(emf);//establecer la conexión a la BD.
        // Payment types are looked up by fixed ids: 1 cash, 2 check, 5 vouchers, 4 transfer, 6
        // card. No TipoPago is loaded for the credit payment.
        tpEfec = (TipoPago) tipoPagoController.find(1);//objetos para identificar los pagos por el tipo de pago que corresponda.
        tpCheq = (TipoPago) tipoPagoController.find(2);//as
        tpVale = (TipoPago) tipoPagoController.find(5);//as
        tpTran = (TipoPago) tipoPagoController.find(4);//as
        tpTarj = (TipoPago) tipoPagoController.find(6);//as
        // Currency 1 is treated as the national currency here and in every monId == 1 check in
        // this class.
        Moneda mon = (Moneda) monedaController.find(1);//moneda nacional, para el formato de impresión del total en moneda nacional
        // This pattern uses the currency symbol, two fixed decimals and the abbreviation. Its only
        // use is the national-currency total in lTotPM.
        String formato = mon.getCaracter() + " #,##0.00 " + mon.getAbr();//formato contable
        monedaConverter2.setFormato(formato);//se cambia el formato standard de moneda
        // Runs after initComponents because it registers on the root pane that the dialog already
        // has.
        registrarShortcuts();//activar los shortcuts
    }

    /**
     * Registra los shortcuts basados en cadenas individuales para usar más de un shortcut con la misma tecla.
     * Registra: 
     * F3 = Aceptar.<br>
     * Alt+R = Mostrar la ventana de referencias.
     */
    private void registrarShortcuts() {
        JRootPane rp = getRootPane();
        // WHEN_IN_FOCUSED_WINDOW makes F3 and Alt+R work whichever component has focus. The action
        // command string tells them apart in actionPerformed.
        rp.registerKeyboardAction(this, "Aceptar", KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        rp.registerKeyboardAction(this, "Referencia", KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.ALT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Realiza las acciones relacionadas con los shortcuts asignados.
     * <ul>
     * <li>Aceptar: Acepta la devolución en cualquier momento que se presione el shortcut.</li>
     * <li>Referencia: Se abre la referencia del campo con el foco.</li>
     * </ul>
     * Se determina la referencia que fue llamada para abrir el dialogo de referencia.
     * @param e (ActionEvent) El evento causado por el shortcut.
     * @see KeyboardFocusManager
     * @see ActionEvent
     * @see DReferencia
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("Aceptar")) {//esta accionando el botón de aceptar?
            guardar();
        } else if (cmd.equals("Referencia")) {
            // The reference is chosen by which payment field has keyboard focus. With focus
            // anywhere else, Alt+R only creates dRef and opens nothing.
            Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (comp != null) {
                // A single DReferencia is created lazily and reused. The setter name passed to
                // abrir tells it which reference property to write back to.
                if (dRef == null) {
                    dRef = new DReferencia((Frame) getParent(), true, this);//construir el objeto de referencia
                }
                // Alt+R has no reference for tfAbono; the credit payment always carries an empty
                // reference.
                if (comp.equals(tfCheq)) {
                    dRef.abrir("setRefCheq", refCheq);
                } else if (comp.equals(tfEfec)) {
                    dRef.abrir("setRefEfec", refEfec);
                } else if (comp.equals(tfTarj)) {
                    dRef.abrir("setRefTarj", refTarj);
                } else if (comp.equals(tfTran)) {
                    dRef.abrir("setRefTran", refTran);
                } else if (comp.equals(tfVale)) {
                    dRef.abrir("setRefVale", refVale);
                }
            }
        }
    }

    /**
     * Abre la ventana de devolución con los parametros que hay.
     * @param parent (Frame) ventana padre de donde es invocado el dialogo
     * @param modal (boolean) (true|false) suspender la ventana padre mientras que este activo
     * @param cli (Cliente) cliente de la nota de crédito.
     * @param tot (BigDecimal) Total de la nota en moneda nacional.
     * @param totMon (BigDecimal) Total de la nota en la moneda de la nota.
     * @param mon (Moneda) moneda de la nota.
     * @param tc (BigDecimal) tipo de cambio.
     * @param cre (BigDecimal) abono al crédito en moneda nacional.
     * @param creMon (BigDecimal) abono al crédito en la moneda de la nota.
     * @param dec (int) decimales para redondeo.
     * @param emf (EntityManagerFactory) Conexión a la BD.
     * @return listaTipoPago (List<NotaCreditoTipoPagoMov>) con los tipos de pago usados
     * @see BigDecimal
     * @see EntityManagerFactory
     */
    public static List<NotaCreditoTipoPagoMov> showDialog(Frame parent, boolean modal, Cliente cli, BigDecimal tot, BigDecimal totMon, Moneda mon, BigDecimal tc, BigDecimal cre, BigDecimal creMon, int dec, EntityManagerFactory emf) {
        // The constructor queries the database for the payment types and the national currency, so
        // every call to showDialog builds a new dialog and repeats those lookups.
        DDevolucion dDev = new DDevolucion(parent, modal, emf);
        //verificar para abrir el cajón de la caja
        if (PImpresoras.tImpresora.getPrintService() != null) {
            if (PImpresoras.tImpresora.isAbrirCajon()) {
                ImprimirTicket.enviarSecuencia(true, PImpresoras.tImpresora.getSecuencia(), PImpresoras.tImpresora.isProtocoloTradicional(), PImpresoras.tImpresora.getImpresora());
            }
        }
        // Resets the result to null before anything else. If the user closes the dialog without
        // accepting, showDialog returns null.
        dDev.setListaTipoPago(null);//debe ser el primer elemento que se debe colocar.
        dDev.monedaConverter.setFormato(mon.getCaracter() + " #,##0.00 " + mon.getAbr());//formato por default
        // The scale of the placeholder zeros below is fixed at 2 and does not follow dec.
        dDev.dec = dec;//para calculos en los montos numericos
        BigDecimal zero = BigDecimal.ZERO.setScale(2);
        dDev.setTotalMN(tot);//setear el total en moneda nacional
        dDev.setMonTotal(totMon);//setear el total en la moneda de la nota
        dDev.setMoneda(mon);//moneda activa de la nota
        dDev.setTipoCambio(tc);
        dDev.setTotal(tot);
        // The opening cash amount is the note total minus the credit payment, in the note's own
        // currency. For example, a total of 500.00 with 120.00 credited starts cash at 380.00.
        // Because the sum starts out equal to the total, accepting without edits passes the check
        // in guardar.
        dDev.setEfectivo(mon.getMonId() == 1 ? tot.subtract(cre) : totMon.subtract(creMon));//efectivo es el total menos el abono al crédito
        dDev.setCheque(zero);//todos los demas a CER0
        dDev.setVales(zero);//as
        dDev.setTarjeta(zero);//as
        dDev.setTransferencia(zero);//as
        // abono uses the same currency choice as efectivo, either cre or creMon, so both are
        // compared against the same total in guardar.
        dDev.setAbono(mon.getMonId() == 1 ? cre : creMon);//abono al crédito
        // The references are set to "" rather than left null because each setter calls equals on
        // its argument to choose the text colour. These setters would throw on null.
        dDev.setRefCheq("");//setear las referencias
        dDev.setRefEfec("");//as
        dDev.setRefTarj("");//as
        dDev.setRefTran("");//as
        dDev.setRefVale("");//as
        dDev.cliente = cli;//asociar el cliente que se ocupará
        // rbMant is selected first and then rbCaja. Both belong to bgGrupo, so rbCaja ends up as
        // the selected option.
        dDev.rbMant.setSelected(true);//activar
        dDev.rbCaja.setSelected(true);//opción activa
        dDev.rbCaja.setText("Pago de Caja (" + PCajas.cajaSel.getNombre() + ")");//asociar el nombre de caja
        dDev.bAceptar.setEnabled(true);//verificar que el botón este disponible
        dDev.rbCaja.requestFocus();//tener el foco en el radioButton
        dDev.setLocationRelativeTo(parent);//centrarla en la ventana padre
        // With a modal dialog this call blocks until aceptar or the window close hides the dialog.
        // Only then is the list read.
        dDev.setVisible(true);//mostrar el dialogo, permitir que el usuario haga alguna operacion y luego esperar a que termine de usar el objeto.
        dDev.dispose();//liberar la ventana; la lista de pagos se conserva
        return dDev.getListaTipoPago();//devolver la lista de tipopago que se uso
    }

    /**
     * Cierra el proceso con la aceptación de lo capturado.
     * Arma la lista de tipos de pago con sus referencias; en moneda extranjera convierte los totales
     * a moneda nacional y ajusta centavos para que coincidan con el total.
     * @see BigDecimal
     * @see List
     * @see NotaCreditoTipoPago
     * @see NotaCreditoTipoPagoMov
     * @see TipoPago
     * @see Moneda
     */
    private void aceptar() {
        // Disabled first so a second click cannot start another acceptance while this one runs in
        // the background worker.
        bAceptar.setEnabled(false);//no permitir volver a dar click
        List<NotaCreditoTipoPagoMov> lNCTP = new ArrayList<NotaCreditoTipoPagoMov>();//lista de los tipo de pagos que se usaron
        // When "keep the credit note" is selected instead of paying from the register, the
        // returned list is empty but not null. Callers can use this to tell acceptance apart from
        // closing the window, which leaves the list null.
        if (rbCaja.isSelected()) {
            // Only strictly positive amounts produce an entry, so zero-valued payment forms never
            // reach the returned list.
            if (efectivo.compareTo(BigDecimal.ZERO) > 0) {
                NotaCreditoTipoPago nctp = new NotaCreditoTipoPago();
                nctp.setTipoPago(tpEfec);//poner el tipo de pago en la nctp
                nctp.setTotal(efectivo);//el total y mon total son iguales.
                nctp.setMonTotal(efectivo);
                lNCTP.add(new NotaCreditoTipoPagoMov(refEfec, nctp));//agregar el objeto con la referencia
            }
            if (cheque.compareTo(BigDecimal.ZERO) > 0) {
                NotaCreditoTipoPago nctp = new NotaCreditoTipoPago();
                nctp.setTipoPago(tpCheq);//poner el tipo de pago en la nctp
                nctp.setTotal(cheque);//el total y mon total son iguales.
                nctp.setMonTotal(cheque);
                lNCTP.add(new NotaCreditoTipoPagoMov(refCheq, nctp));//agregar el objeto con la referencia
            }
            if (vales.compareTo(BigDecimal.ZERO) > 0) {
                NotaCreditoTipoPago nctp = new NotaCreditoTipoPago();
                nctp.setTipoPago(tpVale);//poner el tipo de pago en la nctp
                nctp.setTotal(vales);//el total y mon total son iguales.
                nctp.setMonTotal(vales);
                lNCTP.add(new NotaCreditoTipoPagoMov(refVale, nctp));//agregar el objeto con la referencia
            }
            if (transferencia.compareTo(BigDecimal.ZERO) > 0) {
                NotaCreditoTipoPago nctp = new NotaCreditoTipoPago();
                nctp.setTipoPago(tpTran);//poner el tipo de pago en la nctp
                nctp.setTotal(transferencia);//el total y mon total son iguales.
                nctp.setMonTotal(transferencia);
                lNCTP.add(new NotaCreditoTipoPagoMov(refTran, nctp));//agregar el objeto con la referencia
            }
            if (tarjeta.compareTo(BigDecimal.ZERO) > 0) {
                NotaCreditoTipoPago nctp = new NotaCreditoTipoPago();
                nctp.setTipoPago(tpTarj);//poner el tipo de pago en la nctp
                nctp.setTotal(tarjeta);//el total y mon total son iguales.
                nctp.setMonTotal(tarjeta);
                lNCTP.add(new NotaCreditoTipoPagoMov(refTarj, nctp));//agregar el objeto con la referencia
            }
            // The credit payment gets no TipoPago set and an empty reference, unlike the other
            // payment forms.
            if (abono.compareTo(BigDecimal.ZERO) > 0) {
                NotaCreditoTipoPago nctp = new NotaCreditoTipoPago();
                nctp.setTotal(abono);//el total y mon total son iguales.
                nctp.setMonTotal(abono);
                lNCTP.add(new NotaCreditoTipoPagoMov("", nctp));//agregar el objeto sin referencia
            }
            // In the national currency (monId 1), total and monTotal stay equal to the captured
            // amount. Only a foreign note is converted and reconciled against totalMN.
            if (moneda.getMonId() != 1) {//es una moneda extranjera?
                BigDecimal sumTot = BigDecimal.ZERO;
                for (NotaCreditoTipoPagoMov nctpm : lNCTP) {
                    // The original foreign amount is appended to the reference as "[amount
                    // abbreviation]" before the total is overwritten with its national-currency
                    // value, so the foreign figure survives only in this comment text.
                    nctpm.setComentario(nctpm.getComentario() + "[" + nctpm.getNotaCreditoTipoPago().getTotal().toString() + " " + moneda.getAbr() + "]");
                    nctpm.getNotaCreditoTipoPago().setTotal(nctpm.getNotaCreditoTipoPago().getTotal().multiply(tipoCambio).setScale(2, RoundingMode.HALF_UP));
                    sumTot = sumTot.add(nctpm.getNotaCreditoTipoPago().getTotal());
                }
                if (sumTot.compareTo(totalMN) != 0) {
                    BigDecimal dif = sumTot.subtract(totalMN);
                    BigDecimal sub = new BigDecimal(".01");//un centavo
                    // A negative dif means the converted lines fall short of totalMN, so the cent
                    // step is negated and the loop adds cents instead of removing them.
                    if (dif.compareTo(BigDecimal.ZERO) == -1) {
                        sub = sub.negate();
                    }
                    // Removes one cent (or adds one, when sub is negative) per entry in list
                    // order, round-robin, until dif reaches zero. In the example, dif is 0.01, so
                    // the first entry becomes 173.32 and the loop stops.
                    do {
                        for (NotaCreditoTipoPagoMov nctpm : lNCTP) {
                            nctpm.getNotaCreditoTipoPago().setTotal(nctpm.getNotaCreditoTipoPago().getTotal().subtract(sub));
                            dif = dif.subtract(sub);
                            if (dif.compareTo(BigDecimal.ZERO) == 0) {
                                break;
                            }
                        }
                    } while (dif.compareTo(BigDecimal.ZERO) != 0);
                }
            }
        }
        // The list must be set before the dialog is hidden: hiding a modal dialog releases
        // setVisible(true) in showDialog, which then reads this list immediately.
        setListaTipoPago(lNCTP);//devolver la lista de pagos
        setVisible(false);//ocultar la ventana e ignorar todo lo demás
        bAceptar.setEnabled(true);
    }

    /**
     * Regla que debe darse antes de permitirse la aceptación en cualquier método.
     * El cliente Público en General no puede mantener la nota de crédito. No se permiten
     * cantidades en negativo y, si se devuelve en caja, la suma debe coincidir con el total.
     * @see BigDecimal
     * @see GlassPaneWorker
     */
    public void guardar() {
        // Client id 1 cannot keep a credit note for future purchases. This check runs before the
        // amount checks, so its message takes priority.
        if (rbMant.isSelected() && cliente.getCliId() == 1) {
            JOptionPane.showMessageDialog(DDevolucion.this, "El cliente Público en General no puede mantener la nota de crédito para usarse en futuras compras", "Mensaje", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Each amount is checked in field order. The first negative one shows a message, returns
        // focus to its field, and stops the save.
        if (efectivo.compareTo(BigDecimal.ZERO) == -1) {//no se permite montos en negativo
            JOptionPane.showMessageDialog(DDevolucion.this, "No puedes poner cantidades en negativo", "Mensaje", JOptionPane.INFORMATION_MESSAGE);//mensaje
            tfEfec.requestFocus();
            return;//salir del metodo para que no se ejecute el resto del metodo
        }
        if (cheque.compareTo(BigDecimal.ZERO) == -1) {
            JOptionPane.showMessageDialog(DDevolucion.this, "No puedes poner cantidades en negativo", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            tfCheq.requestFocus();
            return;
        }
        if (vales.compareTo(BigDecimal.ZERO) == -1) {
            JOptionPane.showMessageDialog(DDevolucion.this, "No puedes poner cantidades en negativo", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            tfVale.requestFocus();
            return;
        }
        if (transferencia.compareTo(BigDecimal.ZERO) == -1) {
            JOptionPane.showMessageDialog(DDevolucion.this, "No puedes poner cantidades en negativo", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            tfTran.requestFocus();
            return;
        }
        if (tarjeta.compareTo(BigDecimal.ZERO) == -1) {
            JOptionPane.showMessageDialog(DDevolucion.this, "No puedes poner cantidades en negativo", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            tfTarj.requestFocus();
            return;
        }
        if (abono.compareTo(BigDecimal.ZERO) == -1) {
            JOptionPane.showMessageDialog(DDevolucion.this, "No puedes poner cantidades en negativo", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            tfAbono.requestFocus();
            return;
        }
        // Only payment from the register requires the amounts to add up exactly. Keeping the note
        // on the client skips this check.
        if (rbCaja.isSelected()) {//Si se seleccionó Pagar en Caja revisar las cantidades ingresadas.
            // In the national currency the comparison is against total; in a foreign currency it
            // is against monTotal. This is because the fields are captured in the note's own
            // currency.
            BigDecimal tot = total;
            if (moneda.getMonId() != 1) {
                tot = monTotal;
            }
            // compareTo is used rather than equals, so 100 and 100.00 count as equal despite
            // having different scales.
            if (tot.compareTo(vales.add(efectivo).add(cheque).add(tarjeta).add(transferencia).add(abono)) != 0) {//la suma de los pagos hace el total exacto?
                JOptionPane.showMessageDialog((Frame) getParent(), "Las cantidades no coinciden con el total", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
        // aceptar runs inside GlassPaneWorker's doInBackground while the dialog shows
        // "Guardando...". It ends by hiding the dialog, which releases showDialog.
        GlassPaneWorker worker = new GlassPaneWorker() {

            @Override
            protected Object doInBackground() throws Exception {
                aceptar();
                return null;
            }
        };
        worker.execute(new Color(235, 235, 235, 180), DDevolucion.this, "Guardando... ", null);
        // Re-enables the button as soon as the worker has been started, without waiting for it to
        // finish.
        bAceptar.setEnabled(true);//verificar que el botón este disponible            
    }

    /**
     * Accesador de la propiedad que contendrá la lista de tipospago que se usaron en la nota de crédito.
     * @return listaTipoPago (List<NotaCreditoTipoPagoMov>) Devuelve la lista con los objetos tipoPago que se usaron.
     */
    public List<NotaCreditoTipoPagoMov> getListaTipoPago() {
        return listaTipoPago;
    }

    /**
     * Modifica el valor de la propiedad que guardará la lista con los tiposPago que se usaron.
     * @param listaTipoPago (List<NotaCreditoTipoPagoMov>) Contiene los TipoPago que se usaron en la nota.
     * @see List
     */
    public void setListaTipoPago(List<NotaCreditoTipoPagoMov> listaTipoPago) {
        this.listaTipoPago = listaTipoPago;
    }

    /**
     * Accion para abrir el contador de efectivo.
     * @see ImageIcon
     */
    public void abrirContadorEfectivo() {
        // The counting dialog is created once and reused, but it is reopened with the current
        // currency's abbreviation, icon and symbol each time.
        if (dCon == null) {
            dCon = new DContar((Frame) getParent(), true, new IContar() {

                //metodo implementado como clase anonima para pasarle la cantidad contada.
                public void setContado(BigDecimal c) {
                    // The counted amount replaces the cash amount through the property setter, so
                    // the bound tfEfec text is updated too.
                    setEfectivo(c);//colocar el efectivo contado
                    //si el texto no es numérico el efectivo queda en cero
                    try {
                        // Checks the field text after the binding has updated it. If the text does
                        // not parse as a number, the cash field is set to zero directly, without
                        // firing a property change, so the text field does not refresh.
                        Double.parseDouble(tfEfec.getText());
                    } catch (Exception e) {
                        efectivo = BigDecimal.ZERO;
                    }
                }
            });
        }
        dCon.abrir(moneda.getAbr(), new ImageIcon(moneda.getImg16()), moneda.getCaracter());
    }

    /**
     * Accesador de la propiedad moneda para mostrar el objeto asignado actualmente.
     * @return moneda (Moneda) Objeto moneda asignado a la propiedad de moneda
     * @see Moneda
     */
    public Moneda getMoneda() {
        return moneda;
    }

    /**
     * Modifica el objeto moneda de la nota.
     * @param moneda (Moneda) Nuevo objeto para asignarlo a la propiedad moneda
     * @see Moneda
     */
    public void setMoneda(Moneda moneda) {
        Moneda oldMoneda = this.moneda;
        this.moneda = moneda;
        firePropertyChange(PROP_MONEDA, oldMoneda, moneda);//propiedad, antiguo, nuevo
    }

    /**
     * Accesador de la propiedad tipoCambio.
     * @return tipoCambio (BigDecimal) tipo de cambio actual
     * @see BigDecimal
     */
    public BigDecimal getTipoCambio() {
        return tipoCambio;
    }

    /**
     * Modifica el tipo de Cambio.
     * @param tipoCambio (BigDecimal) Nuevo tipo de cambio
     * @see BigDecimal
     */
    public void setTipoCambio(BigDecimal tipoCambio) {
        BigDecimal oldTipoCambio = this.tipoCambio;
        this.tipoCambio = tipoCambio;
        firePropertyChange(PROP_TIPOCAMBIO, oldTipoCambio, tipoCambio);//propiedad, antiguo, nuevo
    }

    /**
     * Accesador de la propiedad disponible para mostrar el disponible en efectivo del cliente.
     * @return disponible (BigDecimal) Disponible del cliente.
     * @see BigDecimal
     */
    public BigDecimal getDisponible() {
        return disponible;
    }

    /**
     * Modifica el disponible en efectivo del cliente.
     * @param disponible (BigDecimal) Disponible en efectivo del cliente.
     * @see BigDecimal
     */
    public void setDisponible(BigDecimal disponible) {
        BigDecimal oldDisponible = this.disponible;
        this.disponible = disponible;
        firePropertyChange(PROP_DISPONIBLE, oldDisponible, disponible);//propiedad, antiguo, nuevo
    }

    /**
     * Accesador de la propiedad totalMN para mostrar el total de la nota en moneda nacional.
     * @return totalMN (BigDecimal) Total de la nota en moneda nacional.
     * @see BigDecimal
     */
    public BigDecimal getTotalMN() {
        return totalMN;
    }

    /**
     * Modifica el total en moneda nacional.
     * @param totalMN (BigDecimal) Total de la nota en moneda nacional.
     * @see BigDecimal
     */
    public void setTotalMN(BigDecimal totalMN) {
        BigDecimal oldTotalMN = this.totalMN;
        this.totalMN = totalMN;
        firePropertyChange(PROP_TOTALMN, oldTotalMN, totalMN);//propiedad, antiguo, nuevo
    }

    /**
     * Accesador de la propiedad monTotal para mostrar el total en la moneda de la nota.
     * @return monTotal (BigDecimal) Total en la moneda de la nota.
     * @see BigDecimal
     */
    public BigDecimal getMonTotal() {
        return monTotal;
    }

    /**
     * Modifica el MonTotal. Este controla el total en la moneda de la nota.
     * @param monTotal (BigDecimal) Nuevo objeto para asignarlo a la propiedad monTotal
     * @see BigDecimal
     */
    public void setMonTotal(BigDecimal monTotal) {
        BigDecimal oldMonTotal = this.monTotal;
        this.monTotal = monTotal;
        firePropertyChange(PROP_MONTOTAL, oldMonTotal, monTotal);//propiedad, antiguo, nuevo
    }

    /**
     * Accesador de la propiedad total para mostrar el total de la nota.
     * @return total (BigDecimal) Total de la nota.
     * @see BigDecimal
     */
    public BigDecimal getTotal() {
        return total;
    }

    /**
     * Modifica el Total. Este controla el total de la nota.
     * @param total (BigDecimal) Nuevo objeto para asignarlo a la propiedad total
     * @see BigDecimal
     */
    public void setTotal(BigDecimal total) {
        BigDecimal oldTotal = this.total;
        this.total = total;
        firePropertyChange(PROP_TOTAL, oldTotal, total);//propiedad, antiguo, nuevo
    }

    /**
     * Accesador de la propiedad abono para mostrar el abono al crédito.
     * @return abono (BigDecimal) el abono al crédito.
     * @see BigDecimal
     */
    public BigDecimal getAbono() {
        return abono;
    }

    /**
     * Modifica el abono al crédito.
     * @param abono (BigDecimal) Nuevo objeto para asignarlo a la propiedad del abono.
     * @see BigDecimal
     */
    public void setAbono(BigDecimal abono) {
        BigDecimal oldAbono = this.abono;
        this.abono = abono;
        firePropertyChange(PROP_ABONO, oldAbono, abono);//propiedad, antiguo, nuevo
    }

    /**
     * Accesador de la propiedad transferencia.
     * @return transferencia (BigDecimal) cantidad con transferencia.
     * @see BigDecimal
     */
    public BigDecimal getTransferencia() {
        return transferencia;
    }

    /**
     * Modifica la cantidad con transferencia.
     * @param transferencia (BigDecimal) Nuevo objeto para asignarlo a la propiedad del transferencia.
     * @see BigDecimal
     */
    public void setTransferencia(BigDecimal transferencia) {
        BigDecimal oldtransferencia = this.transferencia;
        this.transferencia = transferencia;
        firePropertyChange(PROP_TRANSFERENCIA, oldtransferencia, transferencia);//propiedad, antiguo, nuevo
    }

    /**
     * Accesador de la propiedad tarjeta.
     * @return tarjeta (BigDecimal) cantidad con tarjeta.
     * @see BigDecimal
     */
    public BigDecimal getTarjeta() {
        return tarjeta;
    }

    /**
     * Modifica la cantidad con tarjeta.
     * @param tarjeta (BigDecimal) Nuevo objeto para asignarlo a la propiedad del tarjeta.
     * @see BigDecimal
     */
    public void setTarjeta(BigDecimal tarjeta) {
        BigDecimal oldtarjeta = this.tarjeta;
        this.tarjeta = tarjeta;
        firePropertyChange(PROP_TARJETA, oldtarjeta, tarjeta);//propiedad, antiguo, nuevo
    }

    /**
     * Accesador de la propiedad efectivo.
     * @return efectivo (BigDecimal) cantidad en efectivo.
     * @see BigDecimal
     */
    public BigDecimal getEfectivo() {
        return efectivo;
    }

    /**
     * Modifica la propiedad efectivo.
     * @param efectivo (BigDecimal) Nuevo objeto para asignarlo a la propiedad del efectivo.
     * @see BigDecimal
     */
    public void setEfectivo(BigDecimal efectivo) {
        BigDecimal oldefectivo = this.efectivo;
        this.efectivo = efectivo;
        firePropertyChange(PROP_EFECTIVO, oldefectivo, efectivo);//propiedad, antiguo, nuevo
    }

    /**
     * Accesador de la propiedad cheque.
     * @return cheque (BigDecimal) cantidad en cheque.
     * @see BigDecimal
     */
    public BigDecimal getCheque() {
        return cheque;
    }

    /**
     * Modifica la cantidad en cheque.
     * @param cheque (BigDecimal) Nuevo objeto para asignarlo a la propiedad del cheque.
     * @see BigDecimal
     */
    public void setCheque(BigDecimal cheque) {
        BigDecimal oldcheque = this.cheque;
        this.cheque = cheque;
        firePropertyChange(PROP_CHEQUE, oldcheque, cheque);//propiedad, antiguo, nuevo
    }

    /**
     * Accesador de la propiedad vales.
     * @return vales (BigDecimal) cantidad en vales.
     * @see BigDecimal
     */
    public BigDecimal getVales() {
        return vales;
    }

    /**
     * Modifica la propiedad vales.
     * @param vales (BigDecimal) Nuevo objeto para asignarlo a la propiedad del vales.
     * @see BigDecimal
     */
    public void setVales(BigDecimal vales) {
        BigDecimal oldvales = this.vales;
        this.vales = vales;
        firePropertyChange(PROP_VALES, oldvales, vales);//propiedad, antiguo, nuevo
    }

    /**
     * Accesador de la propiedad refVale.
     * @return refVale (String) referencia de los vales.
     * @see String
     */
    public String getRefVale() {
        return refVale;
    }

    /**
     * Modifica la propiedad refVale.
     * @param refVale (String) cambia la referencia de los vales.
     * @see String
     */
    public void setRefVale(String refVale) {
        String oldRefVale = this.refVale;
        this.refVale = refVale;
        firePropertyChange(PROP_REFVALE, oldRefVale, refVale);//propiedad, antiguo, nuevo
        // Green text marks a payment form that has a reference. Black means the reference is
        // empty.
        tfVale.setForeground(refVale.equals("") ? colNegro : colVerde);
    }

    /**
     * Accesador de la propiedad refTran.
     * @return refTran (String) referencia de la transferencia.
     * @see String
     */
    public String getRefTran() {
        return refTran;
    }

    /**
     * Modifica la propiedad refTran.
     * @param refTran (String) cambia la referencia de la transferencia.
     * @see String
     */
    public void setRefTran(String refTran) {
        String oldRefTran = this.refTran;
        this.refTran = refTran;
        firePropertyChange(PROP_REFTRAN, oldRefTran, refTran);//propiedad, antiguo, nuevo
        tfTran.setForeground(refTran.equals("") ? colNegro : colVerde);
    }

    /**
     * Accesador de la propiedad refTarj.
     * @return refTarj (String) referencia de la tarjeta.
     * @see String
     */
    public String getRefTarj() {
        return refTarj;
    }

    /**
     * Modifica la propiedad refTarj.
     * @param refTarj (String) cambia la referencia de la tarjeta.
     * @see String
     */
    public void setRefTarj(String refTarj) {
        String oldRefTarj = this.refTarj;
        this.refTarj = refTarj;
        firePropertyChange(PROP_REFTARJ, oldRefTarj, refTarj);//propiedad, antiguo, nuevo
        tfTarj.setForeground(refTarj.equals("") ? colNegro : colVerde);
    }

    /**
     * Accesador de la propiedad refCheq.
     * @return refCheq (String) referencia del cheque.
     * @see String
     */
    public String getRefCheq() {
        return refCheq;
    }

    /**
     * Modifica la propiedad refCheq.
     * @param refCheq (String) cambia la referencia del cheque.
     * @see String
     */
    public void setRefCheq(String refCheq) {
        String oldRefCheq = this.refCheq;
        this.refCheq = refCheq;
        firePropertyChange(PROP_REFCHEQ, oldRefCheq, refCheq);//propiedad, antiguo, nuevo
        tfCheq.setForeground(refCheq.equals("") ? colNegro : colVerde);
    }

    /**
     * Accesador de la propiedad refEfec.
     * @return refEfec (String) referencia del efectivo.
     * @see String
     */
    public String getRefEfec() {
        return refEfec;
    }

    /**
     * Modifica la propiedad refEfec.
     * @param refEfec (String) cambia la referencia del efectivo.
     * @see String
     */
    public void setRefEfec(String refEfec) {
        String oldRefEfec = this.refEfec;
        this.refEfec = refEfec;
        firePropertyChange(PROP_REFEFEC, oldRefEfec, refEfec);//propiedad, antiguo, nuevo
        tfEfec.setForeground(refEfec.equals("") ? colNegro : colVerde);
    }

    /**
     * Accesador de la propiedad monedaConverter2.
     * @return monedaConverter2 (MonedaConverter) Formato de moneda nacional para el total.
     * @see MonedaConverter
     */
    public MonedaConverter getMonedaConverter2() {
        return monedaConverter2;
    }

    /**
     * Modifica la propiedad monedaConverter2.
     * @param monedaConverter2 (MonedaConverter) Asignar un nuevo formato contable a la propiedad.
     * @see MonedaConverter
     */
    public void setMonedaConverter2(MonedaConverter monedaConverter2) {
        MonedaConverter oldMonedaConverter2 = this.monedaConverter2;
        this.monedaConverter2 = monedaConverter2;
        firePropertyChange(PROP_MONEDACONVERTER2, oldMonedaConverter2, monedaConverter2);//propiedad, antiguo, nuevo
    }

    /**
     * Accesador de la propiedad monedaConverter.
     * @return monedaConverter (MonedaConverter) Formato de la moneda de la nota.
     * @see MonedaConverter
     */
    public MonedaConverter getMonedaConverter() {
        return monedaConverter;
    }

    /**
     * Modifica la propiedad monedaConverter.
     * @param monedaConverter (MonedaConverter) Formato de moneda.
     * @see MonedaConverter
     */
    public void setMonedaConverter(MonedaConverter monedaConverter) {
        MonedaConverter oldMonedaConverter = this.monedaConverter;
        this.monedaConverter = monedaConverter;
        firePropertyChange(PROP_MONEDACONVERTER, oldMonedaConverter, monedaConverter);//propiedad, antiguo, nuevo
    }

    /**
     * Este metodo es llamado desde el constructor para inicializar el formulario.
     * ADVERTENCIA: NO modifiques este código. El contenido de este metodo es sobreescrito cada vez que se usa el editor de proyecto.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        bindingGroup = new BindingGroup();

        bgGrupo = new ButtonGroup();
        pCont = new JPanel();
        jPanel2 = new JPanel();
        rbCaja = new JRadioButton();
        rbMant = new JRadioButton();
        tfEfec = new JTextField();
        tfCheq = new JTextField();
        tfVale = new JTextField();
        jPanel5 = new JPanel();
        bAceptar = new JButton();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel10 = new JLabel();
        lTotP = new JLabel();
        tfTarj = new JTextField();
        jLabel12 = new JLabel();
        tfTran = new JTextField();
        jLabel13 = new JLabel();
        bCal1 = new JButton();
        jLabel14 = new JLabel();
        lTotPM = new JLabel();
        jLabel15 = new JLabel();
        tfAbono = new JTextField();
        jSeparator1 = new JSeparator();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        setTitle("Nota de Crédito");
        setResizable(false);
        pCont.setBackground(new Color(255, 255, 255));
        pCont.setName("pCont"); // NOI18N
        jPanel2.setBackground(new Color(255, 255, 255));
        jPanel2.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(205, 205, 205)));
        jPanel2.setName("jPanel2"); // NOI18N
        rbCaja.setBackground(new Color(235, 235, 235));
        bgGrupo.add(rbCaja);
        rbCaja.setFont(new Font("Lucida Sans", 1, 14)); // NOI18N
        rbCaja.setText("Devolución de Caja ()");
        rbCaja.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(205, 205, 205)));
        rbCaja.setBorderPainted(true);
        rbCaja.setName("rbCaja"); // NOI18N
        rbMant.setBackground(new Color(255, 255, 255));
        bgGrupo.add(rbMant);
        rbMant.setFont(new Font("Lucida Sans", 1, 14)); // NOI18N
        rbMant.setSelected(true);
        rbMant.setText("<html>Mantener la nota de crédito al cliente para usarse en futuras compras");
        rbMant.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(205, 205, 205)));
        rbMant.setBorderPainted(true);
        rbMant.setName("rbMant"); // NOI18N
        rbMant.setOpaque(true);
        tfEfec.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        tfEfec.setHorizontalAlignment(SwingConstants.RIGHT);
        tfEfec.setName("tfEfec"); // NOI18N
        tfEfec.setPreferredSize(new Dimension(120, 27));

        // READ_WRITE ties the cash text to the efectivo property in both directions, so what is
        // typed is what guardar and aceptar read.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this,
                ELProperty.create("${efectivo}"), tfEfec, BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        // The cash, check and voucher fields are editable and focusable only while rbCaja is
        // selected. The card and transfer fields get no such binding.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, rbCaja,
                ELProperty.create("${selected}"), tfEfec, BeanProperty.create("editable"));
        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, rbCaja,
                ELProperty.create("${selected}"), tfEfec, BeanProperty.create("focusable"));
        bindingGroup.addBinding(binding);

        tfEfec.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                DDevolucion.this.focusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                DDevolucion.this.focusLost(evt);
            }
        });
        tfEfec.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DDevolucion.this.tfEfecActionPerformed(evt);
            }
        });
        tfEfec.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                DDevolucion.this.tfEfecKeyReleased(evt);
            }
        });

        tfCheq.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        tfCheq.setHorizontalAlignment(SwingConstants.RIGHT);
        tfCheq.setName("tfCheq"); // NOI18N
        tfCheq.setPreferredSize(new Dimension(120, 27));

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this,
                ELProperty.create("${cheque}"), tfCheq, BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, rbCaja,
                ELProperty.create("${selected}"), tfCheq, BeanProperty.create("editable"));
        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, rbCaja,
                ELProperty.create("${selected}"), tfCheq, BeanProperty.create("focusable"));
        bindingGroup.addBinding(binding);

        tfCheq.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                DDevolucion.this.focusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                DDevolucion.this.focusLost(evt);
            }
        });
        tfCheq.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DDevolucion.this.tfCheqActionPerformed(evt);
            }
        });
        tfCheq.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                DDevolucion.this.tfCheqKeyReleased(evt);
            }
        });

        tfVale.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        tfVale.setHorizontalAlignment(SwingConstants.RIGHT);
        tfVale.setName("tfVale"); // NOI18N
        tfVale.setPreferredSize(new Dimension(120, 27));

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this,
                ELProperty.create("${vales}"), tfVale, BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, rbCaja,
                ELProperty.create("${selected}"), tfVale, BeanProperty.create("editable"));
        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, rbCaja,
                ELProperty.create("${selected}"), tfVale, BeanProperty.create("focusable"));
        bindingGroup.addBinding(binding);

        tfVale.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                DDevolucion.this.focusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                DDevolucion.this.focusLost(evt);
            }
        });
        tfVale.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DDevolucion.this.tfValeActionPerformed(evt);
            }
        });
        tfVale.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                DDevolucion.this.tfValeKeyReleased(evt);
            }
        });

        jPanel5.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(205, 205, 205)));
        jPanel5.setName("jPanel5"); // NOI18N
        jPanel5.setOpaque(false);
        bAceptar.setFont(new Font("Lucida Sans", 1, 14)); // NOI18N
        bAceptar.setIcon(new ImageIcon(getClass().getResource("/jalralio/senotacredito/resources/select24.png"))); // NOI18N
        bAceptar.setMnemonic('A');
        bAceptar.setText("Aceptar");
        bAceptar.setName("bAceptar"); // NOI18N
        bAceptar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DDevolucion.this.bAceptarActionPerformed(evt);
            }
        });
        bAceptar.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                DDevolucion.this.bAceptarKeyTyped(evt);
            }
            public void keyReleased(KeyEvent evt) {
                DDevolucion.this.bAceptarKeyReleased(evt);
            }
        });

        jPanel5.add(bAceptar);

        jLabel4.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        jLabel4.setForeground(new Color(0, 0, 102));
        jLabel4.setText("Efectivo:");
        jLabel4.setName("jLabel4"); // NOI18N
        jLabel5.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        jLabel5.setForeground(new Color(0, 0, 102));
        jLabel5.setText("Cheque:");
        jLabel5.setName("jLabel5"); // NOI18N
        jLabel6.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        jLabel6.setForeground(new Color(0, 0, 102));
        jLabel6.setText("Vales:");
        jLabel6.setName("jLabel6"); // NOI18N
        jLabel10.setFont(new Font("Lucida Sans", 1, 18)); // NOI18N
        jLabel10.setForeground(new Color(0, 0, 102));
        jLabel10.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel10.setText("Total de la Nota de Crédito");
        jLabel10.setName("jLabel10"); // NOI18N
        lTotP.setFont(new Font("Lucida Sans", 1, 20)); // NOI18N
        lTotP.setForeground(new Color(0, 0, 102));
        lTotP.setHorizontalAlignment(SwingConstants.CENTER);
        lTotP.setName("lTotP"); // NOI18N

        // Shows total for the national currency and monTotal for any other currency, formatted
        // with the note's currency converter. That converter's pattern is set in showDialog after
        // the binding was created.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this,
                ELProperty.create("${moneda.monId == 1 ? total : monTotal}"), lTotP, BeanProperty.create("text"));
        binding.setSourceNullValue("$ 0.00");
        binding.setSourceUnreadableValue("$ 0.00");
        binding.setConverter(monedaConverter);
        bindingGroup.addBinding(binding);

        tfTarj.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        tfTarj.setHorizontalAlignment(SwingConstants.RIGHT);
        tfTarj.setName("tfTarj"); // NOI18N
        tfTarj.setPreferredSize(new Dimension(120, 27));

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this,
                ELProperty.create("${tarjeta}"), tfTarj, BeanProperty.create("text"));
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        tfTarj.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                DDevolucion.this.focusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                DDevolucion.this.focusLost(evt);
            }
        });
        tfTarj.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DDevolucion.this.tfTarjActionPerformed(evt);
            }
        });
        tfTarj.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                DDevolucion.this.tfTarjKeyReleased(evt);
            }
        });

        jLabel12.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        jLabel12.setForeground(new Color(0, 0, 102));
        jLabel12.setText("Tarjeta:");
        jLabel12.setName("jLabel12"); // NOI18N
        tfTran.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        tfTran.setHorizontalAlignment(SwingConstants.RIGHT);
        tfTran.setName("tfTran"); // NOI18N
        tfTran.setPreferredSize(new Dimension(120, 27));

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this,
                ELProperty.create("${transferencia}"), tfTran, BeanProperty.create("text"));
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        tfTran.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                DDevolucion.this.focusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                DDevolucion.this.focusLost(evt);
            }
        });
        tfTran.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DDevolucion.this.tfTranActionPerformed(evt);
            }
        });
        tfTran.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                DDevolucion.this.tfTranKeyReleased(evt);
            }
        });

        jLabel13.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        jLabel13.setForeground(new Color(0, 0, 102));
        jLabel13.setText("Transferencia:");
        jLabel13.setName("jLabel13"); // NOI18N
        bCal1.setIcon(new ImageIcon(getClass().getResource("/jalralio/senotacredito/resources/contador16.png"))); // NOI18N
        bCal1.setToolTipText("Click para contar efectivo");
        bCal1.setName("bCal1"); // NOI18N
        bCal1.setPreferredSize(new Dimension(24, 24));
        bCal1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DDevolucion.this.bCal1ActionPerformed(evt);
            }
        });

        jLabel14.setFont(new Font("Lucida Sans", 1, 14)); // NOI18N
        jLabel14.setForeground(new Color(0, 0, 153));
        jLabel14.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel14.setText("Formas de Pago (Ref Alt+R)");
        jLabel14.setName("jLabel14"); // NOI18N
        jLabel14.setPreferredSize(new Dimension(220, 20));
        lTotPM.setFont(new Font("Lucida Sans", 1, 10)); // NOI18N
        lTotPM.setForeground(new Color(0, 0, 153));
        lTotPM.setHorizontalAlignment(SwingConstants.CENTER);
        lTotPM.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(205, 205, 205)));
        lTotPM.setName("lTotPM"); // NOI18N
        lTotPM.setPreferredSize(new Dimension(220, 20));

        // Shows totalMN with monedaConverter2, whose national-currency format is set in the
        // constructor after this binding is created.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this,
                ELProperty.create("${totalMN}"), lTotPM, BeanProperty.create("text"));
        binding.setSourceNullValue("0.00");
        binding.setSourceUnreadableValue("0.00");
        binding.setConverter(monedaConverter2);
        bindingGroup.addBinding(binding);

        jLabel15.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        jLabel15.setForeground(new Color(0, 0, 102));
        jLabel15.setText("Abono al Crédito:");
        jLabel15.setName("jLabel15"); // NOI18N
        // Not editable, so the credit payment can only change through setAbono.
        tfAbono.setEditable(false);
        tfAbono.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        tfAbono.setHorizontalAlignment(SwingConstants.RIGHT);
        tfAbono.setName("tfAbono"); // NOI18N
        tfAbono.setPreferredSize(new Dimension(120, 27));

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this,
                ELProperty.create("${abono}"), tfAbono, BeanProperty.create("text"));
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        tfAbono.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                DDevolucion.this.focusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                DDevolucion.this.focusLost(evt);
            }
        });
        tfAbono.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DDevolucion.this.tfAbonoActionPerformed(evt);
            }
        });
        tfAbono.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                DDevolucion.this.tfAbonoKeyReleased(evt);
            }
        });

        jSeparator1.setName("jSeparator1"); // NOI18N
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup().addContainerGap().addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lTotP, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE).addComponent(jLabel10, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE).addComponent(rbMant, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE).addComponent(rbCaja, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabel14, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE).addComponent(lTotPM, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup().addGap(18, 18, 18).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(jPanel2Layout.createSequentialGroup().addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel6,
                                                GroupLayout.Alignment.TRAILING).addComponent(jLabel4, GroupLayout.Alignment.TRAILING).addComponent(jLabel5, GroupLayout.Alignment.TRAILING).addComponent(jLabel12, GroupLayout.Alignment.TRAILING).addComponent(jLabel13, GroupLayout.Alignment.TRAILING)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(tfCheq, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(tfVale, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGroup(jPanel2Layout.createSequentialGroup().addComponent(tfEfec, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(bCal1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addComponent(tfTarj, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(tfTran, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addGroup(jPanel2Layout.createSequentialGroup().addComponent(jLabel15).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(tfAbono, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(30, 30, 30)).addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 265, GroupLayout.PREFERRED_SIZE)).addGap(35, 35, 35))).addContainerGap()));
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup().addContainerGap().addComponent(jLabel10).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lTotP).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lTotPM, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(rbMant, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(rbCaja, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel14, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(tfEfec, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jLabel4).addComponent(bCal1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel5).addComponent(tfCheq, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel6).addComponent(tfVale, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel12).addComponent(tfTarj, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel13).addComponent(tfTran, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel15).addComponent(tfAbono, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

        GroupLayout pContLayout = new GroupLayout(pCont);
        pCont.setLayout(pContLayout);
        pContLayout.setHorizontalGroup(pContLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(pContLayout.createSequentialGroup().addContainerGap().addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        pContLayout.setVerticalGroup(pContLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(pContLayout.createSequentialGroup().addContainerGap().addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(pCont, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(pCont, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE));

        // Activates every binding. Property values set later through the setters reach the fields
        // through the property-change events those setters fire.
        bindingGroup.bind();

        pack();
    }//GEN-END:initComponents

    private void tfEfecActionPerformed(ActionEvent evt)//GEN-FIRST:event_tfEfecActionPerformed
    {//GEN-HEADEREND:event_tfEfecActionPerformed
        // Enter in a payment field moves focus to Aceptar rather than saving; saving needs a
        // second Enter, a click, or F3.
        bAceptar.requestFocus();
    }//GEN-LAST:event_tfEfecActionPerformed

  private void tfEfecKeyReleased(KeyEvent evt)//GEN-FIRST:event_tfEfecKeyReleased
  {//GEN-HEADEREND:event_tfEfecKeyReleased
      //si el texto no es numérico el efectivo queda en cero
      try {
          // Parsing is only a check. When the text is not numeric, the field is set to zero
          // directly, without a property change, so the text is not rewritten.
          Double.parseDouble(tfEfec.getText());
      } catch (Exception e) {
          efectivo = BigDecimal.ZERO;
      }
  }//GEN-LAST:event_tfEfecKeyReleased

    private void tfCheqActionPerformed(ActionEvent evt)//GEN-FIRST:event_tfCheqActionPerformed
    {//GEN-HEADEREND:event_tfCheqActionPerformed
        bAceptar.requestFocus();
    }//GEN-LAST:event_tfCheqActionPerformed

  private void tfCheqKeyReleased(KeyEvent evt)//GEN-FIRST:event_tfCheqKeyReleased
  {//GEN-HEADEREND:event_tfCheqKeyReleased
      //si el texto no es numérico el cheque queda en cero
      try {
          Double.parseDouble(tfCheq.getText());
      } catch (Exception e) {
          cheque = BigDecimal.ZERO;
      }
  }//GEN-LAST:event_tfCheqKeyReleased

    private void tfValeActionPerformed(ActionEvent evt)//GEN-FIRST:event_tfValeActionPerformed
    {//GEN-HEADEREND:event_tfValeActionPerformed
        bAceptar.requestFocus();
    }//GEN-LAST:event_tfValeActionPerformed

  private void tfValeKeyReleased(KeyEvent evt)//GEN-FIRST:event_tfValeKeyReleased
  {//GEN-HEADEREND:event_tfValeKeyReleased
      //si el texto no es numérico los vales quedan en cero
      try {
          Double.parseDouble(tfVale.getText());
      } catch (Exception e) {
          vales = BigDecimal.ZERO;
      }
  }//GEN-LAST:event_tfValeKeyReleased

    private void bAceptarActionPerformed(ActionEvent evt)//GEN-FIRST:event_bAceptarActionPerformed
    {//GEN-HEADEREND:event_bAceptarActionPerformed
        guardar();
    }//GEN-LAST:event_bAceptarActionPerformed

  private void bAceptarKeyReleased(KeyEvent evt)//GEN-FIRST:event_bAceptarKeyReleased
  {//GEN-HEADEREND:event_bAceptarKeyReleased
  }//GEN-LAST:event_bAceptarKeyReleased

  private void bAceptarKeyTyped(KeyEvent evt)//GEN-FIRST:event_bAceptarKeyTyped
  {//GEN-HEADEREND:event_bAceptarKeyTyped
      if (KeyEvent.VK_ENTER == evt.getKeyChar()) {
          guardar();
      }
  }//GEN-LAST:event_bAceptarKeyTyped

    private void focusGained(FocusEvent evt)//GEN-FIRST:event_focusGained
    {//GEN-HEADEREND:event_focusGained
        Focus.gainFocus(evt);
    }//GEN-LAST:event_focusGained

    private void focusLost(FocusEvent evt)//GEN-FIRST:event_focusLost
    {//GEN-HEADEREND:event_focusLost
        Focus.loseFocus(evt);
    }//GEN-LAST:event_focusLost

    private void tfTarjActionPerformed(ActionEvent evt)//GEN-FIRST:event_tfTarjActionPerformed
    {//GEN-HEADEREND:event_tfTarjActionPerformed
        bAceptar.requestFocus();
    }//GEN-LAST:event_tfTarjActionPerformed

  private void tfTarjKeyReleased(KeyEvent evt)//GEN-FIRST:event_tfTarjKeyReleased
  {//GEN-HEADEREND:event_tfTarjKeyReleased
      //si el texto no es numérico la tarjeta queda en cero
      try {
          Double.parseDouble(tfTarj.getText());
      } catch (Exception e) {
          tarjeta = BigDecimal.ZERO;
      }
  }//GEN-LAST:event_tfTarjKeyReleased

    private void tfTranActionPerformed(ActionEvent evt)//GEN-FIRST:event_tfTranActionPerformed
    {//GEN-HEADEREND:event_tfTranActionPerformed
        bAceptar.requestFocus();
    }//GEN-LAST:event_tfTranActionPerformed

  private void tfTranKeyReleased(KeyEvent evt)//GEN-FIRST:event_tfTranKeyReleased
  {//GEN-HEADEREND:event_tfTranKeyReleased
      //si el texto no es numérico la transferencia queda en cero
      try {
          Double.parseDouble(tfTran.getText());
      } catch (Exception e) {
          transferencia = BigDecimal.ZERO;
      }
  }//GEN-LAST:event_tfTranKeyReleased

    private void bCal1ActionPerformed(ActionEvent evt)//GEN-FIRST:event_bCal1ActionPerformed
    {//GEN-HEADEREND:event_bCal1ActionPerformed
        abrirContadorEfectivo();
    }//GEN-LAST:event_bCal1ActionPerformed

    private void tfAbonoActionPerformed(ActionEvent evt)//GEN-FIRST:event_tfAbonoActionPerformed
    {//GEN-HEADEREND:event_tfAbonoActionPerformed
        bAceptar.requestFocus();
    }//GEN-LAST:event_tfAbonoActionPerformed

  private void tfAbonoKeyReleased(KeyEvent evt)//GEN-FIRST:event_tfAbonoKeyReleased
  {//GEN-HEADEREND:event_tfAbonoKeyReleased
      //si el texto no es numérico el abono queda en cero
      try {
          Double.parseDouble(tfAbono.getText());
      } catch (Exception e) {
          abono = BigDecimal.ZERO;
      }
  }//GEN-LAST:event_tfAbonoKeyReleased
}
//end class
