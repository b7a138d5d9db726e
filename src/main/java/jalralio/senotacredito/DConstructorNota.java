/*
 * Lets the user pick which lines of a sale or invoice go into a credit note, and how much of each,
 * then hands the result to an IConstructorNota callback. abrir loads the sale lines through
 * VentaController and wraps each one in a ConstructorNota row. It then computes totals, binds the
 * table and labels for the document's currency, and shows the dialog. Every table edit reaches
 * calcularTotales through the TableModelListener, which recomputes the importes and retentions
 * held in the shared fields total, monTotal, retenciones and monRetenciones. On Aceptar, construir
 * checks quantities and totals, asks for lots through lot dialogs, and works out the monedas
 * share. It then calls construirNota and hides the dialog, so abrir must run before any of this.
 */
package jalralio.senotacredito;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.JTextComponent;

import org.jasypt.util.text.BasicTextEncryptor;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.swingbinding.JTableBinding;

import jalralio.selote.DLoteCompra;
import jalralio.selote.DLoteManualEnt;
import jalralio.selote.util.LoteAuxEnt;
import jalralio.senotacredito.util.ValidadorNC;
import jalralio.smodulos.VentaGeneral;
import jalralio.smodulos.controller.NotaCreditoController;
import jalralio.smodulos.controller.VentaConfController;
import jalralio.smodulos.controller.VentaController;
import jalralio.smodulos.jpa.Cliente;
import jalralio.smodulos.jpa.DetalleN;
import jalralio.smodulos.jpa.DetalleNLote;
import jalralio.smodulos.jpa.DetalleP;
import jalralio.smodulos.jpa.DetallePLote;
import jalralio.smodulos.jpa.DetallePaqN;
import jalralio.smodulos.jpa.DetallePaqNLote;
import jalralio.smodulos.jpa.DetallePaqNPK;
import jalralio.smodulos.jpa.DetalleV;
import jalralio.smodulos.jpa.DetalleVLote;
import jalralio.smodulos.jpa.Factura;
import jalralio.smodulos.jpa.Facturacbb;
import jalralio.smodulos.jpa.Facturacfdi;
import jalralio.smodulos.jpa.Lote;
import jalralio.smodulos.jpa.Moneda;
import jalralio.smodulos.jpa.MovimientoMon;
import jalralio.smodulos.jpa.Venta;
import jalralio.smodulos.util.Calculador;
import jalralio.sutil.Dialogo;
import jalralio.sutil.Focus;
import jalralio.sutil.converter.MonedaConverter;

/**
 * Registered as a TableModelListener on the current table model (see columnSize), so each cell
 * edit recalculates the totals. The ActionListener implementation only reads the event's command
 * and changes no state.
 */
public class DConstructorNota extends javax.swing.JDialog implements ActionListener, TableModelListener {

    //Variable Entidad Persistente
    private javax.persistence.EntityManagerFactory emf;
    /**
     * The document being credited. abrir and calcularMonedas look at its venta, factura,
     * facturacbb and facturacfdi in that order and use the first non-null one. The EL bindings
     * read its total, monTotal and tipoCambio for the labels.
     */
    private VentaGeneral ventaGeneral;
    public static final String PROP_VENTAGENERAL = "ventaGeneral";
    /**
     * Sale lines of the current document, with AJXRED1 rows already removed by setListaDetalle.
     * When no row list is passed in, abrir turns each of these lines into one ConstructorNota row.
     */
    private List<DetalleV> listaDetalle = new ArrayList<>();
    public static final String PROP_LISTADETALLE = "listaDetalle";
    //Variable No Persistente
    private Cursor cDefCur = new Cursor(Cursor.DEFAULT_CURSOR);
    private Cursor cHanCur = new Cursor(Cursor.HAND_CURSOR);
    /**
     * Decimal places of the source document. abrir copies it from the venta or factura, passes it
     * to the quantity/price renderer and then to construirNota. It stays 2 until abrir finds a
     * source document.
     */
    private int dec = 2;
    /**
     * A single renderer instance is reused for every cell of column 0. columnSize reattaches it
     * after each table rebinding.
     */
    private SynthBooleanTableCellRenderer sbtcr = new SynthBooleanTableCellRenderer();
    /**
     * Shared renderer for columns 1 to 6. abrir calls setDecimales on it so that the price and
     * importe columns follow the document's decimals.
     */
    private ConstructorNotaCellRenderer cncr = new ConstructorNotaCellRenderer();
    /**
     * This binding and jTableBindingB2 both connect listaConstructor to the same tDetalle. They
     * differ only in whether the Precio and Importe columns read base or foreign-currency amounts.
     * bindTable keeps only one of them in bindingGroup at a time.
     */
    private JTableBinding jTableBindingB;
    private JTableBinding jTableBindingB2;
    /**
     * Each label binding comes in two versions: the plain one is used when the currency id is 1
     * and the one ending in 2 for any other currency. bindTable swaps them in and out of
     * bindingGroup together with the matching table binding.
     */
    private Binding bindTot;
    private Binding bindTot2;
    private Binding bindTotC;
    private Binding bindTotC2;
    private Binding bindRet;
    private Binding bindRet2;
    /**
     * bindTable replaces this converter on every call with one built from the document currency's
     * character and abbreviation. Each total binding must receive the new instance before it
     * binds, or it keeps the old symbol.
     */
    private MonedaConverter monedaConverter = new MonedaConverter();
    /**
     * Converter for the exchange-rate label. The constructor sets it to four decimal places.
     */
    private MonedaConverter monTipCamConverter = new MonedaConverter();
    //Controladores
    private VentaConfController ventaConfController = new VentaConfController();
    private VentaController ventaController = new VentaController();
    private NotaCreditoController notaCreditoController = new NotaCreditoController();
    //Lista de Articulos
    private List<ConstructorNota> listaConstructor = new ArrayList<>();
    public static final String PROP_LISTACONSTRUCTOR = "listaConstructor";
    //Variable de Búsqueda
    private int bus = -1;
    //Total Articulos
    private BigDecimal total = BigDecimal.ZERO;
    public static final String PROP_TOTAL = "total";
    /**
     * Note total in the foreign currency. It stays null until the first calcularTotales, and it
     * stays zero whenever the currency id is 1, because the foreign loop is then skipped.
     */
    private BigDecimal monTotal;
    public static final String PROP_MONTOTAL = "monTotal";
    //Interfaz
    private IConstructorNota iConNot;
    /**
     * Computes the retained taxes of one row's importe from the article's tax list and IEPS
     * settings; calcularTotales uses it for both currencies.
     */
    private Calculador calc = new Calculador();
    //Retenciones
    private BigDecimal retenciones;
    public static final String PROP_RETENCIONES = "retenciones";
    /**
     * Retentions in the foreign currency, summed only when the currency id is not 1. Like monTotal
     * it is passed unchanged to construirNota.
     */
    private BigDecimal monRetenciones;
    public static final String PROP_MONRETENCIONES = "monRetenciones";

    /**
     * Builds the form first, because the later steps use tDetalle and the labels. It then stores
     * the callback and factory, creates both binding sets and gives each controller the same
     * EntityManagerFactory. Nothing is bound to a document until abrir runs.
     */
    public DConstructorNota(java.awt.Frame parent, boolean modal, IConstructorNota icn, javax.persistence.EntityManagerFactory emf) {
        super(parent, modal);
        Dialogo.addEscapeListener(this, true);
        initComponents();
        iConNot = icn;
        // Makes the header use the table's bold font so header and cells match.
        tDetalle.getTableHeader().setFont(tDetalle.getFont());
        // When focus leaves the table, the editor stops. A typed quantity is then written to its
        // row before the user clicks elsewhere, for example on Aceptar.
        tDetalle.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // The exchange rate is shown with four decimals, for example 19.8765, while money labels
        // use the default format.
        monTipCamConverter.setFormato("#,##0.0000");
        // Guardar el EntityManagerFactory
        this.emf = emf;
        registrarShortcuts();
        // Must follow initComponents because the bindings target tDetalle, lTotal, lTot and lRet.
        // Here they are only created; bindTable adds them to the group and binds them.
        crearBindings();
        //Inicializar Controladores
        ventaConfController.setEntityManagerFactory(emf);
        ventaController.setEntityManagerFactory(emf);
        notaCreditoController.setEntityManagerFactory(emf);
    }

    /**
     * Builds both table binding sets and all six label bindings without binding any of them.
     * Column order here fixes the indexes that columnSize and ConstructorNotaCellRenderer rely on:
     * 0 Sel, 1 quantity to return, 2 quantity sold, 3 Unidad, 4 Descripción, 5 Precio, 6 Importe.
     */
    private void crearBindings() {
        /*Bindings para el status Normal*/
//jTableBinding
        org.jdesktop.beansbinding.ELProperty eLPropertyB1 = org.jdesktop.beansbinding.ELProperty.create("${listaConstructor}");
        // READ_WRITE lets the Sel checkbox and the editable Cantidad column write back into the
        // ConstructorNota rows. That write triggers a model event, which reaches tableChanged and
        // recalculates the totals.
        jTableBindingB = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, eLPropertyB1, tDetalle);
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBindingB.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${seleccionado}"));
        columnBinding.setColumnName("Sel");
        columnBinding.setColumnClass(Boolean.class);
        columnBinding.setEditable(true);
        // Column 1 holds the quantity the user wants to return. It is the only numeric column the
        // user may edit, and construir checks it against the sold quantity in column 2.
        columnBinding = jTableBindingB.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${cantidad}"));
        columnBinding.setColumnName("Cantidad");
        columnBinding.setColumnClass(BigDecimal.class);
        columnBinding.setEditable(true);
        // Column 2 is the quantity originally sold, read-only. It is the upper bound used by
        // calcularTotales, construir and the red/blue colouring in the renderer.
        columnBinding = jTableBindingB.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${detalleV.cantidad}"));
        columnBinding.setColumnName("Cantidad");
        columnBinding.setColumnClass(BigDecimal.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBindingB.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${detalleV.unidad}"));
        columnBinding.setColumnName("Unidad");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        // The HTML expression puts the article code on one line and the description on the next;
        // the 36-pixel row height set in initComponents leaves room for both lines.
        columnBinding = jTableBindingB.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("<html>${detalleV.clave}<br>${detalleV.descripcion}</html>"));
        columnBinding.setColumnName("Descripción");
        columnBinding.setEditable(false);
        // The base-currency set shows DetalleV.precioCon and importeCon, the same values
        // calcularTotales uses when the currency id is 1.
        columnBinding = jTableBindingB.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${detalleV.precioCon}"));
        columnBinding.setColumnName("Precio");
        columnBinding.setColumnClass(BigDecimal.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBindingB.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${detalleV.importeCon}"));
        columnBinding.setColumnName("Importe");
        columnBinding.setColumnClass(BigDecimal.class);
        columnBinding.setEditable(false);
        /*Bindings para el status Moneda*/
//jTableBinding2
        org.jdesktop.beansbinding.ELProperty eLPropertyB2 = org.jdesktop.beansbinding.ELProperty.create("${listaConstructor}");
        // Foreign-currency twin of jTableBindingB over the same list and table. Only columns 5 and
        // 6 differ: they read monPrecioCon and monImporteCon.
        jTableBindingB2 = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, eLPropertyB2, tDetalle);
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding2 = jTableBindingB2.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${seleccionado}"));
        columnBinding2.setColumnName("Sel");
        columnBinding2.setColumnClass(Boolean.class);
        columnBinding2.setEditable(true);
        columnBinding2 = jTableBindingB2.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${cantidad}"));
        columnBinding2.setColumnName("Cantidad");
        columnBinding2.setColumnClass(BigDecimal.class);
        columnBinding2.setEditable(true);
        columnBinding2 = jTableBindingB2.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${detalleV.cantidad}"));
        columnBinding2.setColumnName("Cantidad");
        columnBinding2.setColumnClass(BigDecimal.class);
        columnBinding2.setEditable(false);
        columnBinding2 = jTableBindingB2.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${detalleV.unidad}"));
        columnBinding2.setColumnName("Unidad");
        columnBinding2.setColumnClass(String.class);
        columnBinding2.setEditable(false);
        columnBinding2 = jTableBindingB2.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("<html>${detalleV.clave}<br>${detalleV.descripcion}</html>"));
        columnBinding2.setColumnName("Descripción");
        columnBinding2.setEditable(false);
        columnBinding2 = jTableBindingB2.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${detalleV.monPrecioCon}"));
        columnBinding2.setColumnName("Precio");
        columnBinding2.setColumnClass(BigDecimal.class);
        columnBinding2.setEditable(false);
        columnBinding2 = jTableBindingB2.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${detalleV.monImporteCon}"));
        columnBinding2.setColumnName("Importe");
        columnBinding2.setColumnClass(BigDecimal.class);
        columnBinding2.setEditable(false);
//TOTALES
        bindTot = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${ventaGeneral.total}"), lTotal, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindTot.setSourceNullValue("$ 0.00");
        bindTot.setSourceUnreadableValue("$ 0.00");
        bindTot.setConverter(monedaConverter);
        // Same lTotal label but fed from the sale's foreign-currency total, used when the currency
        // id is not 1.
        bindTot2 = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${ventaGeneral.monTotal}"), lTotal, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindTot2.setSourceNullValue("$ 0.00");
        bindTot2.setSourceUnreadableValue("$ 0.00");
        bindTot2.setConverter(monedaConverter);
        // Note total into lTot, refreshed whenever setTotal fires PROP_TOTAL.
        bindTotC = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${total}"), lTot, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindTotC.setSourceNullValue("$ 0.00");
        bindTotC.setSourceUnreadableValue("$ 0.00");
        bindTotC.setConverter(monedaConverter);
        // Foreign-currency note total into lTot, refreshed by setMonTotal.
        bindTotC2 = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${monTotal}"), lTot, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindTotC2.setSourceNullValue("$ 0.00");
        bindTotC2.setSourceUnreadableValue("$ 0.00");
        bindTotC2.setConverter(monedaConverter);
        /*Retenciones*/
        bindRet = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${retenciones}"), lRet, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindRet.setSourceNullValue("$ 0.00");
        bindRet.setSourceUnreadableValue("$ 0.00");
        bindRet.setConverter(monedaConverter);
        bindRet2 = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${monRetenciones}"), lRet, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindRet2.setSourceNullValue("$ 0.00");
        bindRet2.setSourceUnreadableValue("$ 0.00");
        bindRet2.setConverter(monedaConverter);
    }

    /**
     * Switches the table and labels to the binding set for the document's currency. Then it
     * re-applies column widths and renderers, because each table binding may leave the table with
     * a new column model.
     */
    private void bindTable(Moneda monedaVen) {
        int monId = monedaVen.getMonId();
        // A new converter is made on every call, so the later setConverter calls matter. A binding
        // that is already bound keeps showing whatever converter it had when it was bound.
        monedaConverter = new MonedaConverter(monedaVen.getCaracter(), monedaVen.getAbr());
        //Moneda Normal (MXN)
        if (monId == 1) {
//Paneles
            pTipCam.setVisible(false);
            pTot.setVisible(false);
//Bindings
            if (bindingGroup.getBindings().indexOf(jTableBindingB) == -1) {
                if (bindingGroup.getBindings().indexOf(jTableBindingB2) != -1) {
                    // Each removal and unbind is wrapped separately so that any exception from one
                    // step is ignored and the remaining steps still run.
                    try {
                        bindingGroup.removeBinding(jTableBindingB2);
                    } catch (Exception e) {
                    }
                    try {
                        jTableBindingB2.unbind();
                    } catch (Exception e) {
                    }
                    try {
                        bindingGroup.removeBinding(bindTot2);
                    } catch (Exception e) {
                    }
                    try {
                        bindTot2.unbind();
                    } catch (Exception e) {
                    }
                    try {
                        bindingGroup.removeBinding(bindTotC2);
                    } catch (Exception e) {
                    }
                    try {
                        bindTotC2.unbind();
                    } catch (Exception e) {
                    }
                    try {
                        bindingGroup.removeBinding(bindRet2);
                    } catch (Exception e) {
                    }
                    try {
                        bindRet2.unbind();
                    } catch (Exception e) {
                    }
                }
                // Bindings join the group before bind is called. The total and retention bindings
                // get the fresh converter first, so the first values they push already carry the
                // currency symbol.
                bindingGroup.addBinding(jTableBindingB);
                bindingGroup.addBinding(bindTot);
                bindingGroup.addBinding(bindTotC);
                bindingGroup.addBinding(bindRet);
                jTableBindingB.bind();
                bindTot.setConverter(monedaConverter);
                bindTotC.setConverter(monedaConverter);
                bindRet.setConverter(monedaConverter);
                bindTot.bind();
                bindTotC.bind();
                bindRet.bind();
            }
        } else {
            // For a foreign currency the panels are shown only when switching from the normal set.
            // If the foreign set is already installed, the else branch below handles it.
            if (bindingGroup.getBindings().indexOf(jTableBindingB2) == -1) {
//Paneles
                pTipCam.setVisible(true);
                pTot.setVisible(true);
                // Tears down the base-currency set with the same ignore-and-continue pattern used
                // in the other branch.
                if (bindingGroup.getBindings().indexOf(jTableBindingB) != -1) {
                    try {
                        bindingGroup.removeBinding(jTableBindingB);
                    } catch (Exception e) {
                    }
                    try {
                        jTableBindingB.unbind();
                    } catch (Exception e) {
                    }
                    try {
                        bindingGroup.removeBinding(bindTot);
                    } catch (Exception e) {
                    }
                    try {
                        bindTot.unbind();
                    } catch (Exception e) {
                    }
                    try {
                        bindingGroup.removeBinding(bindTotC);
                    } catch (Exception e) {
                    }
                    try {
                        bindTotC.unbind();
                    } catch (Exception e) {
                    }
                    try {
                        bindingGroup.removeBinding(bindRet);
                    } catch (Exception e) {
                    }
                    try {
                        bindRet.unbind();
                    } catch (Exception e) {
                    }
                }
                // Mirror of the base-currency install: add to the group, set the new converter on
                // each label binding, then bind.
                bindingGroup.addBinding(jTableBindingB2);
                bindingGroup.addBinding(bindTot2);
                bindingGroup.addBinding(bindTotC2);
                bindingGroup.addBinding(bindRet2);
                bindRet2.setConverter(monedaConverter);
                bindTot2.setConverter(monedaConverter);
                bindTotC2.setConverter(monedaConverter);
                jTableBindingB2.bind();
                bindTot2.bind();
                bindTotC2.bind();
                bindRet2.bind();
            } else {
                // The foreign set is already active, for example when the dialog is reopened for
                // another foreign-currency document. Only the three label bindings are removed,
                // unbound and rebound so they pick up the new converter; the table binding stays
                // bound.
                try {
                    bindingGroup.removeBinding(bindTot2);
                } catch (Exception e) {
                }
                try {
                    bindingGroup.removeBinding(bindTotC2);
                } catch (Exception e) {
                }
                try {
                    bindingGroup.removeBinding(bindRet2);
                } catch (Exception e) {
                }
                try {
                    bindTot2.unbind();
                } catch (Exception e) {
                }
                try {
                    bindTotC2.unbind();
                } catch (Exception e) {
                }
                try {
                    bindRet2.unbind();
                } catch (Exception e) {
                }
                bindingGroup.addBinding(bindTot2);
                bindingGroup.addBinding(bindTotC2);
                bindingGroup.addBinding(bindRet2);
                bindRet2.setConverter(monedaConverter);
                bindTot2.setConverter(monedaConverter);
                bindTotC2.setConverter(monedaConverter);
                bindTot2.bind();
                bindTotC2.bind();
                bindRet2.bind();
            }
        }
        // Runs on every path because a table binding that has just been bound may have replaced
        // the columns. Without it, widths and renderers would fall back to the defaults.
        columnSize();
    }

    /**
     * Reapplies the listener, widths and renderers by column index. The indexes must match the
     * order in crearBindings.
     */
    private void columnSize() {
/*ListenerTable*/
        tDetalle.getModel().removeTableModelListener(this);
        tDetalle.getModel().addTableModelListener(this);
//Columnas
        tDetalle.getColumnModel().getColumn(0).setPreferredWidth(30);
        tDetalle.getColumnModel().getColumn(0).setCellRenderer(sbtcr);
        tDetalle.getColumnModel().getColumn(1).setPreferredWidth(89);
        tDetalle.getColumnModel().getColumn(1).setCellRenderer(cncr);
        tDetalle.getColumnModel().getColumn(2).setPreferredWidth(89);
        tDetalle.getColumnModel().getColumn(2).setCellRenderer(cncr);
        tDetalle.getColumnModel().getColumn(3).setPreferredWidth(70);
        tDetalle.getColumnModel().getColumn(3).setCellRenderer(cncr);
        tDetalle.getColumnModel().getColumn(4).setPreferredWidth(285);
        tDetalle.getColumnModel().getColumn(4).setCellRenderer(cncr);
        tDetalle.getColumnModel().getColumn(5).setPreferredWidth(119);
        tDetalle.getColumnModel().getColumn(5).setCellRenderer(cncr);
        tDetalle.getColumnModel().getColumn(6).setPreferredWidth(119);
        tDetalle.getColumnModel().getColumn(6).setCellRenderer(cncr);
    }

    private void registrarShortcuts() {
//Obtener RootPane del dialogo
        getRootPane();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        e.getActionCommand();
    }

    public List<ConstructorNota> getListaConstructor() {
        return listaConstructor;
    }

    /**
     * Fires PROP_LISTACONSTRUCTOR, which the ${listaConstructor} table bindings observe, so
     * assigning a new list makes the table show the new rows.
     */
    public void setListaConstructor(List<ConstructorNota> listaConstructor) {
        List<ConstructorNota> oldListaConstructor = this.listaConstructor;
        this.listaConstructor = listaConstructor;
        firePropertyChange(PROP_LISTACONSTRUCTOR, oldListaConstructor, listaConstructor);
    }

    public List<DetalleV> getListaDetalle() {
        return listaDetalle;
    }

    /**
     * Removes every AJXRED1 line from the given list itself, not from a copy, and then stores that
     * list. A null list is stored as is, without filtering.
     */
    public void setListaDetalle(List<DetalleV> listaDetalle) {
        if (listaDetalle != null) {
            for (int i = 0; i < listaDetalle.size(); i++) {
                DetalleV dv = listaDetalle.get(i);
                // After a removal, i-- steps back so the element that moved into position i is
                // also checked. For example, two AJXRED1 lines in a row at indexes 3 and 4 are
                // both removed.
                if (dv.getClave().equals("AJXRED1")) {
                    listaDetalle.remove(i);
                    i--;
                }
            }
        }
        List<DetalleV> oldListaDetalle = this.listaDetalle;
        this.listaDetalle = listaDetalle;
        firePropertyChange(PROP_LISTADETALLE, oldListaDetalle, listaDetalle);
    }

    public VentaGeneral getVentaGeneral() {
        return ventaGeneral;
    }

    /**
     * The EL bindings on ventaGeneral.total, monTotal and tipoCambio listen for PROP_VENTAGENERAL,
     * so the sale labels refresh through this setter.
     */
    public void setVentaGeneral(VentaGeneral ventaGeneral) {
        VentaGeneral oldVentaGeneral = this.ventaGeneral;
        this.ventaGeneral = ventaGeneral;
        firePropertyChange(PROP_VENTAGENERAL, oldVentaGeneral, ventaGeneral);
    }

    /**
     * Selects and scrolls to the next row whose clave or descripcion contains the search text,
     * ignoring case. The bus field holds the row of the last hit, or -1 when there is none.
     */
    private void buscar(boolean volver) {
        String b = tfBus.getText().toLowerCase();
        // Empty text clears the last hit. Since every string contains "", the loop then selects
        // row 0 at once.
        if (b.equals("")) {
            bus = -1;
        }
        // Wrapping around is allowed only when the caller asked for it and there was an earlier
        // hit to continue from.
        if (volver && bus != -1) {
            volver = true;
        } else {
            volver = false;
        }
        // Starts at the row after the last hit, so each key release moves on through the matches.
        // Table row r is read from listaConstructor.get(r), which assumes rows are not sorted or
        // filtered.
        for (int r = bus + 1; r < tDetalle.getRowCount(); r++) {
            String cla = listaConstructor.get(r).getDetalleV().getClave().toLowerCase();
            String des = listaConstructor.get(r).getDetalleV().getDescripcion().toLowerCase();
            if (cla.contains(b) || des.contains(b)) {
                tDetalle.setRowSelectionInterval(r, r);
                java.awt.Rectangle rect = tDetalle.getCellRect(r, 0, true);
                tDetalle.scrollRectToVisible(rect);
                bus = r;
                volver = false;
                break;
            }
            // Each miss resets bus, so when the loop ends without a hit, bus is -1.
            bus = -1;
        }
        // When an earlier hit existed and nothing matched after it, the search restarts once from
        // row 0 with wrapping off, so the recursion is at most one level deep. For example, with
        // matches at rows 2 and 5 and the last hit at 5, rows 6 onward fail and the restart
        // selects row 2.
        if (volver) {
            if (bus == -1 || (bus + 1) >= tDetalle.getRowCount()) {
                bus = -1;
                buscar(false);
            }
        }
    }

    /**
     * Opens the dialog with rows built fresh from the document's lines, all selected at full
     * quantity.
     */
    public void abrir(VentaGeneral ventaGeneral) {
        abrir(ventaGeneral, null);
    }

    /**
     * Loads the document's lines, builds or reuses the rows, computes totals, binds for the
     * currency and shows the dialog. A previously built row list can be passed as lConNot to
     * reopen with the user's earlier choices.
     */
    public void abrir(VentaGeneral ventaGeneral, List<ConstructorNota> lConNot) {
        // Setting null first makes PROP_VENTAGENERAL fire even if the same VentaGeneral is passed
        // again. A property change with equal old and new values is not delivered, and the sale
        // labels would not refresh.
        setVentaGeneral(null);
        setVentaGeneral(ventaGeneral);
        // Clears the previous document's lines. If none of the four sources below is present, the
        // dialog opens with no rows.
        setListaDetalle(new ArrayList<>());
        chbSel.setSelected(true);
        bus = -1;
        // The first non-null source wins, in the order venta, factura, facturacbb, facturacfdi.
        // Each one also supplies the decimal places that the renderer uses for prices and
        // importes.
        if (ventaGeneral.getVenta() != null) {
            dec = ventaGeneral.getVenta().getDecimales();
            cncr.setDecimales(dec);
            Venta v = ventaGeneral.getVenta();
            setListaDetalle(ventaController.obtenerDetalle(v));
        } else {
            if (ventaGeneral.getFactura() != null) {
                dec = ventaGeneral.getFactura().getDecimales();
                cncr.setDecimales(dec);
                Factura f = ventaGeneral.getFactura();
                List<DetalleV> lDet = new ArrayList<>();
                for (Venta v : f.getVentaList()) {
                    // For an invoice marked porPeriodo, only the ventas that are themselves marked
                    // porPeriodo contribute lines. Otherwise every venta in the invoice
                    // contributes.
                    if (f.getPorPeriodo()) {
                        if (v.getPorPeriodo()) {
                            lDet.addAll(ventaController.obtenerDetalle(v));
                        }
                    } else {
                        lDet.addAll(ventaController.obtenerDetalle(v));
                    }
                }
                setListaDetalle(lDet);
            } else {
                if (ventaGeneral.getFacturacbb() != null) {
                    dec = ventaGeneral.getFacturacbb().getDecimales();
                    cncr.setDecimales(dec);
                    Facturacbb f = ventaGeneral.getFacturacbb();
                    List<DetalleV> lDet = new ArrayList<>();
                    for (Venta v : f.getVentaList()) {
                        if (f.getPorPeriodo()) {
                            if (v.getPorPeriodo()) {
                                lDet.addAll(ventaController.obtenerDetalle(v));
                            }
                        } else {
                            lDet.addAll(ventaController.obtenerDetalle(v));
                        }
                    }
                    setListaDetalle(lDet);
                } else {
                    if (ventaGeneral.getFacturacfdi() != null) {
                        dec = ventaGeneral.getFacturacfdi().getDecimales();
                        cncr.setDecimales(dec);
                        Facturacfdi f = ventaGeneral.getFacturacfdi();
                        List<DetalleV> lDet = new ArrayList<>();
                        for (Venta v : f.getVentaList()) {
                            if (f.getPorPeriodo()) {
                                if (v.getPorPeriodo()) {
                                    lDet.addAll(ventaController.obtenerDetalle(v));
                                }
                            } else {
                                lDet.addAll(ventaController.obtenerDetalle(v));
                            }
                        }
                        setListaDetalle(lDet);
                    }
                }
            }
        }
        // Emptying the row list before filling it makes the table drop the old rows even when the
        // new list is the same size.
        setListaConstructor(new ArrayList<>());
        // Without lConNot, each line becomes one selected row whose quantity equals the sold
        // quantity, so the initial note credits the whole document.
        if (lConNot == null) {
            List<ConstructorNota> lCNot = new ArrayList<>();
            for (DetalleV dv : listaDetalle) {
                // Copies the sold quantity through its string form, giving the row its own
                // BigDecimal with the same value and scale, for example 3.500 stays 3.500.
                BigDecimal cant = new BigDecimal(dv.getCantidad().toString());
                lCNot.add(new ConstructorNota(dv, cant, true, ventaGeneral.getMoneda().getMonId().intValue()));
            }
            setListaConstructor(lCNot);
        } else {
            setListaConstructor(lConNot);
        }
        // Totals are computed before bindTable, so the label bindings show the right amounts as
        // soon as they bind.
        calcularTotales();
        // Picks the binding set from the document currency and sets up the columns for it.
        bindTable(ventaGeneral.getMoneda());
        tfBus.setText("");
        tfBus.requestFocus();
        setLocationRelativeTo(getParent());
        // Made visible last, after all state is ready. For a modal dialog this call blocks until
        // construir or the close button hides it.
        setVisible(true);
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        calcularTotales();
    }

    /**
     * Runs on Aceptar. It validates the selected rows and totals, collects lots row by row through
     * dialogs, computes the monedas amount and hands everything to construirNota. Any cancelled
     * lot dialog or failed check returns early and leaves the dialog open.
     */
    private void construir() {
        // Commits a quantity still being typed, so the checks below see the value the user
        // entered.
        if (tDetalle.isEditing()) {
            tDetalle.getCellEditor().stopCellEditing();
        }
//Validar Cantidad
        for (int r = 0; r < listaConstructor.size(); r++) {
            ConstructorNota cn = listaConstructor.get(r);
            if (cn.isSeleccionado()) {
                // A selected row fails when its quantity is missing, zero or negative, or greater
                // than the sold quantity. For example, 6 against 5 sold fails, as does 0. The
                // first failing row gets focus in its quantity column.
                if (cn.getCantidad() == null || cn.getCantidad().compareTo(cn.getDetalleV().getCantidad()) == 1 || cn.getCantidad().compareTo(BigDecimal.ZERO) <= 0) {
                    javax.swing.JOptionPane.showMessageDialog(this, "Existe un error en la cantidad de un artículo", "Mensaje", javax.swing.JOptionPane.INFORMATION_MESSAGE);
                    tDetalle.requestFocus();
                    tDetalle.changeSelection(r, 1, false, false);
                    return;
                }
            }
        }
        // Both totals zero is rejected. For a currency id of 1, monTotal is always zero, so the
        // rejection then depends on total alone.
        if (total.compareTo(BigDecimal.ZERO) == 0 && monTotal.compareTo(BigDecimal.ZERO) == 0) {
            javax.swing.JOptionPane.showMessageDialog(this, "El total no puede quedar en 0.00", "Mensaje", javax.swing.JOptionPane.INFORMATION_MESSAGE);
            return;
        } else //Validar Total
         if (!(total.compareTo(BigDecimal.ZERO) == -1) && !(monTotal.compareTo(BigDecimal.ZERO) == -1)) {
                // ValidadorNC may refuse the selection; in that case nothing is built and the
                // dialog stays open.
                if (ValidadorNC.permitirCrearNC(this, listaConstructor)) {
                    /*Importe de monedas usadas en la venta*/
                    BigDecimal monUsadas = BigDecimal.ZERO;
                    // monUsadas takes the importe of the selected ARTMONPTS row. If several such
                    // rows are selected, the last one in list order wins.
                    for (ConstructorNota cn : listaConstructor) {
                        if (cn.getDetalleV().getClave().equals("ARTMONPTS") && cn.isSeleccionado()) {
                            monUsadas = cn.getImporteCon();
                        }
                    }
                    /*Si se seleccionaron lotes*/
                    for (int r = 0; r < listaConstructor.size(); r++) {
                        ConstructorNota cn = listaConstructor.get(r);
                        if (cn.isSeleccionado()) {

                            // The sale line recorded lots. The user chooses how much of the
                            // returned quantity comes from each lot that was sold.
                            if (cn.getDetalleV().getLote()) {
                                List<LoteAuxEnt> lLotAux = new ArrayList<>();
                                // Each lot starts with zero chosen and a maximum equal to the
                                // quantity sold from that lot.
                                for (DetalleVLote dvl : cn.getDetalleV().getDetalleVLoteList()) {
                                    lLotAux.add(new LoteAuxEnt(dvl.getLote(), BigDecimal.ZERO, dvl.getCantidad()));
                                }
                                if (cn.getDetalleV() != null && cn.getDetalleV().getDetalleNList() != null) {
                                    /*Guardar cantidades de articulos ya devueltos*/
                                    for (DetalleN dn : cn.getDetalleV().getDetalleNList()) {
                                        // Quantities returned in earlier notes are taken off the
                                        // maximum, except for notes with status -1. For example,
                                        // 10 sold from a lot with 3 already returned leaves a
                                        // maximum of 7.
                                        if (dn.getNotaCredito().getStatus() != -1) { //NO Considerar notas canceladas.
                                            for (DetalleNLote dnl : dn.getDetalleNLoteList()) {
                                                for (LoteAuxEnt la : lLotAux) {
                                                    if (dnl.getLote().equals(la.getLote())) {
                                                        la.setCantMaxima(la.getCantMaxima().subtract(dnl.getCantidad()));
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The dialog receives the article, the lots with their maximums
                                // and the quantity to distribute, which is the row's return
                                // quantity. A null result means it was cancelled.
                                List<LoteAuxEnt> lLotPro = DLoteManualEnt.showDialog((java.awt.Frame) getParent(), true, cn.getDetalleV().getArticulo(), lLotAux, cn.getCantidad(), true);
                                if (lLotPro == null) {
                                    return;
                                } else {
                                    List<DetalleNLote> lDetLot = new ArrayList<>();
                                    for (LoteAuxEnt la : lLotPro) {
                                        // Only lots with a positive chosen quantity become
                                        // DetalleNLote entries; null and zero entries are dropped.
                                        if (la.getCantidad() != null) {
                                            if (la.getCantidad().compareTo(BigDecimal.ZERO) == 1) {
                                                DetalleNLote dnl = new DetalleNLote();
                                                dnl.setCantidad(la.getCantidad());
                                                dnl.setLote(la.getLote());
                                                lDetLot.add(dnl);
                                            }
                                        }
                                    }
                                    // The row's lot list is replaced only when at least one lot
                                    // was chosen; otherwise it keeps whatever it had before.
                                    if (!lDetLot.isEmpty()) {
                                        cn.setListaDetalleLote(lDetLot);
                                    }
                                }
                            } else {
                                // The article is lot-controlled but the sale line recorded no
                                // lots. The user assigns lots through DLoteCompra on copies of the
                                // row's lots.
                                if (cn.getDetalleV().getArticulo().getLote()) {
                                    // The quantity is passed with four decimals, for example 2.5
                                    // becomes 2.5000.
                                    BigDecimal cant = cn.getCantidad().setScale(4, RoundingMode.HALF_UP);
                                    List<Lote> lCop = new ArrayList<>();
                                    for (Lote l : cn.getListaLotes()) {
                                        // Copies are built with a null first argument, so edits in
                                        // the dialog act on new Lote objects instead of the row's
                                        // current ones. Only a confirmed result replaces the row's
                                        // list.
                                        lCop.add(new Lote(null, l.getNumLote(), l.getFechaFab(), l.getFechaCad(), l.getExisInicial(), l.getExisActual(), l.getStatus()));
                                    }
                                    List<Lote> lLot = DLoteCompra.showDialog((java.awt.Frame) getParent(), true, cn.getDetalleV().getArticulo(), lCop, cant, true);
                                    if (lLot == null) {
                                        return;
                                    } else {
                                        cn.setListaLotes(lLot);
                                    }
                                }
                            }
                            /*Saber si tiene paquetes*/
                            if (cn.getDetalleV().getDetallePList() != null && !cn.getDetalleV().getDetallePList().isEmpty()) {
                                // The package list is reset on every run, so pressing Aceptar
                                // again after a cancel does not add duplicate entries.
                                cn.setListaDetallePaq(new ArrayList<>());
                                for (DetalleP dp : cn.getDetalleV().getDetallePList()) {
                                    // The component recorded lots on the sale. Maximums start at
                                    // the sold quantities and are reduced by earlier non-cancelled
                                    // notes, as for ordinary lines.
                                    if (!dp.getDetallePLoteList().isEmpty()) {
                                        List<LoteAuxEnt> lLotAux = new ArrayList<>();
                                        for (DetallePLote dpl : dp.getDetallePLoteList()) {
                                            lLotAux.add(new LoteAuxEnt(dpl.getLote(), BigDecimal.ZERO, dpl.getCantidad()));
                                        }
                                        if (cn.getDetalleV() != null && cn.getDetalleV().getDetalleNList() != null) {
                                            /*Guardar cantidades de articulos ya devueltos*/
                                            for (DetalleN dn : cn.getDetalleV().getDetalleNList()) {
                                                if (dn.getNotaCredito().getStatus() != -1) { //NO Considerar notas canceladas.
                                                    if (dn.getDetallePaqNList() != null) {
                                                        for (DetallePaqN dpn : dn.getDetallePaqNList()) {
                                                            if (dpn.getDetallePaqNLoteList() != null) {
                                                                for (DetallePaqNLote dpnl : dpn.getDetallePaqNLoteList()) {
                                                                    for (LoteAuxEnt la : lLotAux) {
                                                                        if (dpnl.getLote().equals(la.getLote())) {
                                                                            la.setCantMaxima(la.getCantMaxima().subtract(dpnl.getCantidad()));
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // A partial return scales the component quantity in
                                        // proportion. For example, with 4 packages sold containing
                                        // 8 units, returning 1 package gives 1 × (8 / 4 = 2.0000)
                                        // = 2.0000 units. At full quantity the component's own
                                        // quantity is used.
                                        BigDecimal cant = dp.getCantidad();
                                        if (cn.getCantidad().compareTo(cn.getDetalleV().getCantidad()) != 0) {
                                            cant = cn.getCantidad().multiply(dp.getCantidad().divide(cn.getDetalleV().getCantidad(), 4, RoundingMode.HALF_UP));
                                        }
                                        List<LoteAuxEnt> lLotPro = DLoteManualEnt.showDialog((java.awt.Frame) getParent(), true, dp.getArticulo1(), lLotAux, cant, true);
                                        if (lLotPro == null) {
                                            return;
                                        } else {
                                            List<DetallePaqNLote> lDetLot = new ArrayList<>();
                                            for (LoteAuxEnt la : lLotPro) {
                                                if (la.getCantidad() != null) {
                                                    if (la.getCantidad().compareTo(BigDecimal.ZERO) == 1) {
                                                        DetallePaqNLote dpnl = new DetallePaqNLote();
                                                        dpnl.setCantidad(la.getCantidad());
                                                        dpnl.setLote(la.getLote());
                                                        lDetLot.add(dpnl);
                                                    }
                                                }
                                            }
                                            if (!lDetLot.isEmpty()) {
                                                // Each component with chosen lots becomes a
                                                // DetallePaqN keyed by -1, -1 and the article ids of
                                                // the package and the component. It holds only the
                                                // positive lot quantities.
                                                DetallePaqN dpn = new DetallePaqN(new DetallePaqNPK(-1, -1, cn.getDetalleV().getArticulo().getArtId(), dp.getArticulo1().getArtId()));
                                                dpn.setDetallePaqNLoteList(lDetLot);
                                                cn.getListaDetallePaq().add(dpn);
                                            }
                                        }
                                    } else {
                                        // The component is lot-controlled without recorded lots.
                                        // The lots for it are taken out of the row's shared
                                        // package lot list, edited, and put back.
                                        if (dp.getArticulo1().getLote()) {
                                            System.out.println("Tiene Lote");
                                            BigDecimal cant = dp.getCantidad();
                                            if (cn.getCantidad().compareTo(cn.getDetalleV().getCantidad()) != 0) {
                                                cant = cn.getCantidad().multiply(dp.getCantidad().divide(cn.getDetalleV().getCantidad(), 4, RoundingMode.HALF_UP));
                                            }
                                            List<Lote> lCop = new ArrayList<>();
                                            // The lots for this component are taken out of the
                                            // row's shared package lot list and added back as the
                                            // dialog returns them; cancelling puts them back.
                                            for (Iterator<Lote> it = cn.getListaLotesPaq().iterator(); it.hasNext();) {
                                                Lote l = it.next();
                                                if (l.getArticulo().equals(dp.getArticulo1())) {
                                                    it.remove();
                                                    lCop.add(l);
                                                }
                                            }
                                            // The dialog is opened for the component, which is
                                            // set on each lot it returns.
                                            List<Lote> lLot = DLoteCompra.showDialog((java.awt.Frame) getParent(), true, dp.getArticulo1(), lCop, cant, true);
                                            if (lLot == null) {
                                                // On cancel, the lots taken out are restored before
                                                // returning, so the shared list is left as it was.
                                                cn.getListaLotesPaq().addAll(lCop);
                                                return;
                                            } else {
                                                // The returned lots are tagged with the component so
                                                // that the filter above finds them again on the next
                                                // run.
                                                for (Lote l : lLot) {
                                                    l.setArticulo(dp.getArticulo1());
                                                }
                                                cn.getListaLotesPaq().addAll(lLot);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // calcularMonedas gives the full amount recorded for the sale; it is scaled
                    // next to the share this note represents.
                    BigDecimal mon = calcularMonedas();
                    System.out.println("MON USA: " + monUsadas);
                    System.out.println("MON: " + mon);
                    BigDecimal totNot = total.add(BigDecimal.ZERO);
                    BigDecimal totVen = ventaGeneral.getTotal().add(BigDecimal.ZERO);
                    // The monedas are prorated by the note's share of the sale total and the
                    // amount already covered by the ARTMONPTS row is subtracted. For example, a
                    // note of 50 against a sale of 200 with 40 monedas gives 50 × 40 / 200 =
                    // 10.00, minus 0 = 10.00. A sale total of zero or less gives 0.
                    if (totVen.compareTo(BigDecimal.ZERO) == 1) {
                        mon = totNot.multiply(mon).divide(totVen, 2, RoundingMode.HALF_UP);
                        mon = mon.subtract(monUsadas).setScale(2, RoundingMode.HALF_UP);
                    } else {
                        mon = BigDecimal.ZERO;
                    }
                    System.out.println("Monedas: " + mon);
                    // The row list is passed as is, not copied, together with the currency, both
                    // totals and retentions, the monedas amount and the decimals.
                    iConNot.construirNota(ventaGeneral, this.listaConstructor, true, ventaGeneral.getMoneda(), this.total, this.monTotal, this.retenciones, this.monRetenciones, mon, dec);
                    // The dialog is only hidden, so the same instance can be reopened with abrir.
                    setVisible(false);
                } else {
                    return;
                }
            } else {
                // Reached when either total is negative.
                javax.swing.JOptionPane.showMessageDialog(this, "El total no puede quedar en negativo", "Mensaje", javax.swing.JOptionPane.INFORMATION_MESSAGE);
            }
    }

    /**
     * Adds up the monedas movements of type 0 on the document's sales. It looks at a single venta,
     * or at every venta of the first invoice type present, rounding the sum to 2 decimals at each
     * step. It returns zero when nothing applies.
     */
    private BigDecimal calcularMonedas() {
        BigDecimal mon = BigDecimal.ZERO;
        if (ventaGeneral.getVenta() != null) {
            Venta v = ventaGeneral.getVenta();
            // For a single venta with no movement list, or an empty one, the method returns zero
            // right away.
            if (v.getMovimientoMonList() != null && !v.getMovimientoMonList().isEmpty()) {
                for (MovimientoMon mm : v.getMovimientoMonList()) {
                    // Only movements of type 0 count; other types are skipped.
                    if (mm.getTipo() == 0) {
                        Cliente cliente = mm.getMonedero().getCliente();
                        // The stored monedas text is decrypted with the customer id, written as a
                        // decimal string, as the password, then parsed as a number.
                        BasicTextEncryptor bte = new BasicTextEncryptor();
                        bte.setPassword("" + cliente.getCliId());
                        // The parsed value is negated and added. For example, a decrypted value of
                        // -25.50 adds 25.50 to the running sum.
                        BigDecimal monedas = new BigDecimal(bte.decrypt(mm.getMonedas())).negate();
                        mon = mon.add(monedas).setScale(2, RoundingMode.HALF_UP);
                    }
                }
            } else {
                return mon;
            }
        } else {
            if (ventaGeneral.getFactura() != null) {
                // Unlike abrir, this loop uses every venta of the invoice regardless of the
                // porPeriodo flags.
                for (Venta v : ventaGeneral.getFactura().getVentaList()) {
                    if (v.getMovimientoMonList() != null && !v.getMovimientoMonList().isEmpty()) {
                        for (MovimientoMon mm : v.getMovimientoMonList()) {
                            if (mm.getTipo() == 0) {
                                Cliente cliente = mm.getMonedero().getCliente();
                                BasicTextEncryptor bte = new BasicTextEncryptor();
                                bte.setPassword("" + cliente.getCliId());
                                BigDecimal monedas = new BigDecimal(bte.decrypt(mm.getMonedas())).negate();
                                mon = mon.add(monedas).setScale(2, RoundingMode.HALF_UP);
                            }
                        }
                    }
                }
            } else {
                if (ventaGeneral.getFacturacbb() != null) {
                    for (Venta v : ventaGeneral.getFacturacbb().getVentaList()) {
                        if (v.getMovimientoMonList() != null && !v.getMovimientoMonList().isEmpty()) {
                            for (MovimientoMon mm : v.getMovimientoMonList()) {
                                if (mm.getTipo() == 0) {
                                    Cliente cliente = mm.getMonedero().getCliente();
                                    BasicTextEncryptor bte = new BasicTextEncryptor();
                                    bte.setPassword("" + cliente.getCliId());
                                    BigDecimal monedas = new BigDecimal(bte.decrypt(mm.getMonedas())).negate();
                                    mon = mon.add(monedas).setScale(2, RoundingMode.HALF_UP);
                                }
                            }
                        }
                    }
                } else {
                    if (ventaGeneral.getFacturacfdi() != null) {
                        for (Venta v : ventaGeneral.getFacturacfdi().getVentaList()) {
                            if (v.getMovimientoMonList() != null && !v.getMovimientoMonList().isEmpty()) {
                                for (MovimientoMon mm : v.getMovimientoMonList()) {
                                    if (mm.getTipo() == 0) {
                                        Cliente cliente = mm.getMonedero().getCliente();
                                        BasicTextEncryptor bte = new BasicTextEncryptor();
                                        bte.setPassword("" + cliente.getCliId());
                                        BigDecimal monedas = new BigDecimal(bte.decrypt(mm.getMonedas())).negate();
                                        mon = mon.add(monedas).setScale(2, RoundingMode.HALF_UP);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return mon;
    }

    /**
     * Recomputes the importe of each selected valid row and the note totals, first in base
     * currency and then in the foreign currency when the currency id is not 1. It stores every
     * result through setters so the labels update.
     */
    private void calcularTotales() {
        BigDecimal tot = BigDecimal.ZERO;
        BigDecimal monTot = BigDecimal.ZERO;
        BigDecimal ret = BigDecimal.ZERO;
        BigDecimal monRet = BigDecimal.ZERO;
        // Before abrir has set a document, nothing is computed and the totals keep their previous
        // values.
        if (ventaGeneral != null) {
            /*Importe*/
            for (ConstructorNota cn : listaConstructor) {
                if (cn.isSeleccionado()) {
                    // Selected rows with a missing, zero, negative or excessive quantity add
                    // nothing, and their importe fields keep their last values.
                    if (cn.getCantidad() == null || cn.getCantidad().compareTo(BigDecimal.ZERO) <= 0 || cn.getCantidad().compareTo(cn.getDetalleV().getCantidad()) > 0) {
                    } else {
                        // At full quantity the row copies the line's stored importes, so the note
                        // matches the sale to the cent without rounding again.
                        if (cn.getCantidad().compareTo(cn.getDetalleV().getCantidad()) == 0) {
                            tot = tot.add(cn.getDetalleV().getImporteCon());
                            cn.setImporteCon(cn.getDetalleV().getImporteCon());
                            cn.setImporteSin(cn.getDetalleV().getImporteSin());
                            cn.setImporteNorCon(cn.getDetalleV().getImporteNorCon());
                            cn.setImporteNorSin(cn.getDetalleV().getImporteNorSin());
                        } else {
                            // At partial quantity each importe is quantity × unit price, rounded
                            // to 2 decimals. For example, 2 × 10.125 = 20.25, and 3 × 3.333 =
                            // 9.999, which becomes 10.00.
                            tot = tot.add(cn.getCantidad().multiply(cn.getDetalleV().getPrecioCon()).setScale(2, RoundingMode.HALF_UP));
                            cn.setImporteCon(cn.getCantidad().multiply(cn.getDetalleV().getPrecioCon()).setScale(2, RoundingMode.HALF_UP));
                            cn.setImporteSin(cn.getCantidad().multiply(cn.getDetalleV().getPrecioSin()).setScale(2, RoundingMode.HALF_UP));
                            cn.setImporteNorCon(cn.getCantidad().multiply(cn.getDetalleV().getPrecioNorCon()).setScale(2, RoundingMode.HALF_UP));
                            cn.setImporteNorSin(cn.getCantidad().multiply(cn.getDetalleV().getPrecioNorSin()).setScale(2, RoundingMode.HALF_UP));
                        }
                        /*Retenciones*/
                        if (ventaGeneral.getCliente() != null) {
                            if (ventaGeneral.getCliente().getRetener()) {
                                ret = ret.add(calc.calcularImpuestosRet(cn.getImporteCon(), cn.getDetalleV().getArticulo().getImpuestoList(), cn.getDetalleV().getArticulo().getIepsActivo(), cn.getDetalleV().getArticulo().getCuotaIeps(), 2, ventaGeneral.getCliente().getDesglosarIEPS()));
                            }
                        }
                    }
                }
            }
            setRetenciones(ret);
            // The note total is importe minus retentions. For example, 116.00 − 10.67 = 105.33.
            setTotal(tot.subtract(getRetenciones()).setScale(2, RoundingMode.HALF_UP));
            /*Importe en moneda extranjera*/
            if (ventaGeneral.getMoneda().getMonId() != 1) {
                for (ConstructorNota cn : listaConstructor) {
                    if (cn.isSeleccionado()) {
                        if (cn.getCantidad() == null || cn.getCantidad().compareTo(BigDecimal.ZERO) <= 0 || cn.getCantidad().compareTo(cn.getDetalleV().getCantidad()) > 0) {
                        } else {
                            if (cn.getCantidad().compareTo(cn.getDetalleV().getCantidad()) == 0) {
                                monTot = monTot.add(cn.getDetalleV().getMonImporteCon());
                                cn.setMonImporteCon(cn.getDetalleV().getMonImporteCon());
                                cn.setMonImporteSin(cn.getDetalleV().getMonImporteSin());
                                cn.setMonImporteNorCon(cn.getDetalleV().getMonImporteNorCon());
                                cn.setMonImporteNorSin(cn.getDetalleV().getMonImporteNorSin());
                            } else {
                                monTot = monTot.add(cn.getCantidad().multiply(cn.getDetalleV().getMonPrecioCon()).setScale(2, RoundingMode.HALF_UP));
                                cn.setMonImporteCon(cn.getCantidad().multiply(cn.getDetalleV().getMonPrecioCon()).setScale(2, RoundingMode.HALF_UP));
                                cn.setMonImporteSin(cn.getCantidad().multiply(cn.getDetalleV().getMonPrecioSin()).setScale(2, RoundingMode.HALF_UP));
                                cn.setMonImporteNorCon(cn.getCantidad().multiply(cn.getDetalleV().getMonPrecioNorCon()).setScale(2, RoundingMode.HALF_UP));
                                cn.setMonImporteNorSin(cn.getCantidad().multiply(cn.getDetalleV().getMonPrecioNorSin()).setScale(2, RoundingMode.HALF_UP));
                            }
                            if (ventaGeneral.getCliente() != null) {
                                if (ventaGeneral.getCliente().getRetener()) {
                                    // The IEPS quota is converted with the exchange rate at 6
                                    // decimals before computing retentions. For example, 3.00 /
                                    // 20.0000 = 0.150000.
                                    monRet = monRet.add(calc.calcularImpuestosRet(cn.getMonImporteCon(), cn.getDetalleV().getArticulo().getImpuestoList(), cn.getDetalleV().getArticulo().getIepsActivo(), cn.getDetalleV().getArticulo().getCuotaIeps().divide(ventaGeneral.getTipoCambio(), 6, RoundingMode.HALF_UP), 2, ventaGeneral.getCliente().getDesglosarIEPS()));
                                }
                            }
                        }
                    }
                }
            }
            setMonRetenciones(monRet);
            // Foreign note total computed the same way, importe minus foreign retentions, at 2
            // decimals.
            setMonTotal(monTot.subtract(getMonRetenciones()).setScale(2, RoundingMode.HALF_UP));
        }
    }

    public BigDecimal getMonRetenciones() {
        return monRetenciones;
    }

    public void setMonRetenciones(BigDecimal monRetenciones) {
        BigDecimal oldMonRetenciones = this.monRetenciones;
        this.monRetenciones = monRetenciones;
        firePropertyChange(PROP_MONRETENCIONES, oldMonRetenciones, monRetenciones);
    }

    public BigDecimal getRetenciones() {
        return retenciones;
    }

    public void setRetenciones(BigDecimal retenciones) {
        BigDecimal oldRetenciones = this.retenciones;
        this.retenciones = retenciones;
        firePropertyChange(PROP_RETENCIONES, oldRetenciones, retenciones);
    }

    public BigDecimal getMonTotal() {
        return monTotal;
    }

    /**
     * Fires PROP_MONTOTAL, which the ${monTotal} binding reads to refresh lTot in foreign-currency
     * mode.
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
     * Fires PROP_TOTAL, which the ${total} binding reads to refresh lTot in base-currency mode.
     */
    public void setTotal(BigDecimal total) {
        BigDecimal oldTotal = this.total;
        this.total = total;
        firePropertyChange(PROP_TOTAL, oldTotal, total);
    }

    /**
     * Draws column 0 as a centred checkbox using a single reused JCheckBox. Rows alternate
     * colours, selected rows take the table's selection colours, and the focused cell gets a
     * border.
     */
    class SynthBooleanTableCellRenderer extends javax.swing.JCheckBox implements javax.swing.table.TableCellRenderer {

        /**
         * Focus border in the same colour as the table's selection background set in
         * initComponents.
         */
        private javax.swing.border.LineBorder lb = new javax.swing.border.LineBorder(new Color(159, 190, 232), 2, false);
        private final javax.swing.border.Border noFocusBorder = new javax.swing.border.EmptyBorder(1, 1, 1, 1);

        public SynthBooleanTableCellRenderer() {
            this.setHorizontalAlignment(SwingConstants.CENTER);
            setName("Table.cellRenderer");
            setOpaque(true);
            setBorderPainted(true);
        }
        private boolean isRowSelected;

        @Override
        public boolean isOpaque() {
            // A selected row is always painted opaque so its selection background shows. Otherwise
            // the component's own opacity setting applies.
            return isRowSelected ? true : super.isOpaque();
        }

        public Component getTableCellRendererComponent(JTable table, Object
                value, boolean isSelected, boolean hasFocus, int row, int column) {
            isRowSelected = isSelected;
            // Apply color
            if (isSelected) {
                setForeground(unwrap(table.getSelectionForeground()));
                setBackground(unwrap(table.getSelectionBackground()));
            } else {
                // Even rows are white and odd rows use the look and feel's
                // Table.alternateRowColor.
                Color alternate = javax.swing.UIManager.getColor("Table.alternateRowColor");
                if (row % 2 == 0) {
                    setBackground(Color.WHITE);
                } else {
                    setBackground(alternate);
                }
            }
            // Focused cell gets a white background and a highlighted border
            if (hasFocus) {
                setBackground(Color.WHITE);
                setBorder(lb);
            } else {
                setBorder(noFocusBorder);
            }
            // A null cell value shows as unchecked; otherwise the Boolean decides.
            setSelected(value != null && ((Boolean) value).booleanValue());
            return this;
        }

        /**
         * Copies a UIResource colour into a plain Color with the same RGB, and returns other
         * colours unchanged.
         */
        private Color unwrap(Color c) {
            if (c instanceof javax.swing.plaf.UIResource) {
                return new Color(c.getRGB());
            }
            return c;
        }
    }

    /**
     * Renders columns 1 to 6. It colours the return quantity by validity and sends focus from
     * other columns to the quantity column. Prices and importes use the document's decimal
     * pattern.
     */
    final class ConstructorNotaCellRenderer extends javax.swing.table.DefaultTableCellRenderer {

        private javax.swing.border.LineBorder lb = new javax.swing.border.LineBorder(new Color(159, 190, 232), 2, false);
        /**
         * One shared format, reconfigured by setDecimales, used only for columns 5 and 6.
         */
        private DecimalFormat df = new DecimalFormat();

        public ConstructorNotaCellRenderer() {
            setDecimales(2);
        }

        public ConstructorNotaCellRenderer(int dec) {
            setDecimales(dec);
        }

        /**
         * Adds one zero per decimal above two. For example, 4 gives "#,##0.0000", while 2 or fewer
         * gives "#,##0.00", so at least two decimals are always shown.
         */
        public void setDecimales(int dec) {
            String pat = "#,##0.00";
            for (; dec > 2; dec--) {
                pat += "0";
            }
            df.applyPattern(pat);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Row striping matches the checkbox column: white for even rows,
            // Table.alternateRowColor for odd ones, then the selection colour when selected.
            Color alternate = javax.swing.UIManager.getColor("Table.alternateRowColor");
            if (row % 2 == 0) {
                setBackground(Color.WHITE);
            } else {
                setBackground(alternate);
            }
            // Seleccion
            if (isSelected) {
                setBackground(table.getSelectionBackground());
            }
            // The row is read from listaConstructor by view index, which holds only while the
            // table is neither sorted nor filtered.
            ConstructorNota cn = listaConstructor.get(row);
            // The quantity column turns red for a selected row whose quantity would fail
            // construir's check (missing, zero or less, or above sold), and is blue otherwise.
            // Other columns are black.
            if (column == 1) {
                if (cn.isSeleccionado()) {
                    if (cn.getCantidad() == null || cn.getCantidad().compareTo(cn.getDetalleV().getCantidad()) == 1 || cn.getCantidad().compareTo(BigDecimal.ZERO) <= 0) {
                        setForeground(Color.RED);
                    } else {
                        setForeground(Color.BLUE);
                    }
                } else {
                    setForeground(Color.BLUE);
                }
            } else {
                setForeground(Color.BLACK);
            }
            // Having focus
            if (this instanceof javax.swing.JComponent) {
                // When another column gets focus, selection moves to column 1 of the same row, so
                // keyboard focus always lands on the editable quantity. The quantity cell itself
                // gets a white background and the border.
                if (hasFocus) {
                    if (column != 1) {
                        setBorder(noFocusBorder);
                        table.changeSelection(row, 1, false, false);
                    } else {
                        setBackground(Color.WHITE);
                        setBorder(lb);
                    }
                } else {
                    setBorder(noFocusBorder);
                }
            }
            this.setHorizontalAlignment(SwingConstants.LEFT);
            // BigDecimal cells are right-aligned. Columns 5 and 6 use the decimal pattern, while
            // the quantity columns show the double value as plain text, for example 2.500 becomes
            // "2.5".
            if (value instanceof BigDecimal) {
                if (column == 5 || column == 6) {
                    setText(df.format((BigDecimal) value));
                } else {
                    setText(((BigDecimal) value).doubleValue() + "");
                }
                this.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            return this;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // This group holds the lTotalMXN and lTipCam bindings created below. bindTable later adds
        // the table and total bindings to it.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        pCont = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        // When editing starts, the editor's text is selected, so typing a new quantity replaces
        // the old one instead of appending to it.
        tDetalle = new javax.swing.JTable()
            {
                @Override
                public Component prepareEditor(javax.swing.table.TableCellEditor editor, int row, int column)
                {
                    Component c = super.prepareEditor(editor, row, column);
                    if (c instanceof JTextComponent)
                    {
                        ((JTextField)c).selectAll();
                    }
                    return c;
                }
            };
        jPanel5 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        pTot = new javax.swing.JPanel();
        jLabel20 = new javax.swing.JLabel();
        lTotalMXN = new javax.swing.JLabel();
        pTipCam = new javax.swing.JPanel();
        jLabel21 = new javax.swing.JLabel();
        lTipCam = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        jLabel19 = new javax.swing.JLabel();
        lTotal = new javax.swing.JLabel();
        bAceptar = new javax.swing.JButton();
        pRet = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        lRet = new javax.swing.JLabel();
        chbSel = new javax.swing.JCheckBox();
        jLabel2 = new javax.swing.JLabel();
        tfBus = new javax.swing.JTextField();
        jSeparator1 = new javax.swing.JSeparator();
        jSeparator2 = new javax.swing.JSeparator();
        lTot = new javax.swing.JLabel();
        jLabel22 = new javax.swing.JLabel();
        jSeparator3 = new javax.swing.JSeparator();

        // Closing disposes the dialog, while construir only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Constructor de Nota de Crédito");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        pCont.setBackground(new java.awt.Color(255, 255, 255));
        pCont.setName("pCont"); // NOI18N

        jPanel1.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 1, 0, new java.awt.Color(205, 205, 205)));
        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setOpaque(false);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        tDetalle.setFont(new java.awt.Font("Lucida Sans", 1, 12)); // NOI18N
        // This empty model is replaced once a table binding is bound, so the table has no columns
        // until abrir runs bindTable.
        tDetalle.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        tDetalle.setName("tDetalle"); // NOI18N
        // Tall enough for the two-line HTML description.
        tDetalle.setRowHeight(36);
        tDetalle.setSelectionBackground(new java.awt.Color(159, 190, 232));
        // Single selection keeps buscar and the focus redirect working on one row at a time.
        tDetalle.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Column reordering is disabled because columnSize and the cell renderer address columns
        // by fixed index.
        tDetalle.getTableHeader().setReorderingAllowed(false);
        jScrollPane1.setViewportView(tDetalle);

        jPanel5.setBackground(new java.awt.Color(255, 255, 255));
        jPanel5.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 1, 0, new java.awt.Color(235, 235, 235)));
        jPanel5.setName("jPanel5"); // NOI18N
        jPanel5.setOpaque(false);
        jPanel5.setLayout(new java.awt.GridLayout(1, 3));

        jPanel4.setName("jPanel4"); // NOI18N
        jPanel4.setOpaque(false);
        jPanel4.setLayout(new java.awt.GridLayout(0, 1));

        pTot.setName("pTot"); // NOI18N
        pTot.setOpaque(false);
        pTot.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel20.setFont(new java.awt.Font("Lucida Sans", 1, 13)); // NOI18N
        jLabel20.setText("Total:");
        jLabel20.setName("jLabel20"); // NOI18N
        pTot.add(jLabel20);

        lTotalMXN.setFont(new java.awt.Font("Lucida Sans", 1, 13)); // NOI18N
        lTotalMXN.setName("lTotalMXN"); // NOI18N
        // lTotalMXN always shows the sale's base total with a default converter. Its panel pTot is
        // visible only in foreign-currency mode.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${ventaGeneral.total}"), lTotalMXN, org.jdesktop.beansbinding.BeanProperty.create("text"));
        binding.setSourceNullValue("$ 0.00");
        binding.setSourceUnreadableValue("$ 0.00");
        binding.setConverter(new MonedaConverter());
        bindingGroup.addBinding(binding);

        pTot.add(lTotalMXN);

        jPanel4.add(pTot);

        pTipCam.setName("pTipCam"); // NOI18N
        pTipCam.setOpaque(false);
        pTipCam.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel21.setFont(new java.awt.Font("Lucida Sans", 1, 13)); // NOI18N
        jLabel21.setText("Tipo de Cambio:");
        jLabel21.setName("jLabel21"); // NOI18N
        pTipCam.add(jLabel21);

        lTipCam.setFont(new java.awt.Font("Lucida Sans", 1, 13)); // NOI18N
        lTipCam.setName("lTipCam"); // NOI18N
        // Exchange-rate label, shown only in foreign-currency mode; it shows "0.00" when the rate
        // is null.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${ventaGeneral.tipoCambio}"), lTipCam, org.jdesktop.beansbinding.BeanProperty.create("text"));
        binding.setSourceNullValue("0.00");
        binding.setSourceUnreadableValue("0.00");
        binding.setConverter(monTipCamConverter);
        bindingGroup.addBinding(binding);

        pTipCam.add(lTipCam);

        jPanel4.add(pTipCam);

        jPanel5.add(jPanel4);

        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setOpaque(false);
        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jLabel19.setFont(new java.awt.Font("Lucida Sans", 1, 24)); // NOI18N
        jLabel19.setText("Total:");
        jLabel19.setName("jLabel19"); // NOI18N
        jPanel3.add(jLabel19);

        lTotal.setFont(new java.awt.Font("Lucida Sans", 1, 24)); // NOI18N
        // The initial "0.00" is replaced as soon as bindTable binds a total binding to this label.
        lTotal.setText("0.00");
        lTotal.setName("lTotal"); // NOI18N
        jPanel3.add(lTotal);

        jPanel5.add(jPanel3);

        bAceptar.setFont(new java.awt.Font("Lucida Sans", 1, 12)); // NOI18N
        bAceptar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/senotacredito/resources/select16.png"))); // NOI18N
        bAceptar.setMnemonic('A');
        bAceptar.setText("Aceptar");
        bAceptar.setName("bAceptar"); // NOI18N
        bAceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bAceptarActionPerformed(evt);
            }
        });

        pRet.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(185, 185, 185)));
        pRet.setName("pRet"); // NOI18N
        pRet.setOpaque(false);
        pRet.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jLabel1.setFont(new java.awt.Font("Lucida Sans", 1, 14)); // NOI18N
        jLabel1.setText("Retenciones: ");
        jLabel1.setName("jLabel1"); // NOI18N
        pRet.add(jLabel1);

        lRet.setFont(new java.awt.Font("Lucida Sans", 1, 14)); // NOI18N
        lRet.setText("0.00");
        lRet.setName("lRet"); // NOI18N
        pRet.add(lRet);

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(bAceptar)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 776, Short.MAX_VALUE))
                .addContainerGap())
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(jPanel5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(6, 6, 6))
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pRet, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 354, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pRet, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel5, javax.swing.GroupLayout.PREFERRED_SIZE, 42, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bAceptar)
                .addContainerGap())
        );

        chbSel.setFont(new java.awt.Font("Lucida Sans", 1, 12)); // NOI18N
        chbSel.setText("Todos");
        chbSel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        chbSel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        chbSel.setName("chbSel"); // NOI18N
        chbSel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        chbSel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chbSelActionPerformed(evt);
            }
        });

        jLabel2.setFont(new java.awt.Font("Lucida Sans", 1, 12)); // NOI18N
        jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/senotacredito/resources/search16.png"))); // NOI18N
        jLabel2.setText("Buscar:");
        jLabel2.setName("jLabel2"); // NOI18N

        tfBus.setFont(new java.awt.Font("Lucida Sans", 1, 13)); // NOI18N
        tfBus.setName("tfBus"); // NOI18N
        // Enter in the search field moves focus into the table.
        tfBus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tfBusActionPerformed(evt);
            }
        });
        tfBus.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                tfBusFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                tfBusFocusLost(evt);
            }
        });
        // Each key release runs a search that resumes after the last hit.
        tfBus.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                tfBusKeyReleased(evt);
            }
        });

        jSeparator1.setOrientation(javax.swing.SwingConstants.VERTICAL);
        jSeparator1.setName("jSeparator1"); // NOI18N

        jSeparator2.setName("jSeparator2"); // NOI18N

        lTot.setFont(new java.awt.Font("Lucida Sans", 1, 13)); // NOI18N
        lTot.setForeground(new java.awt.Color(0, 0, 153));
        lTot.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lTot.setText("0.00");
        lTot.setName("lTot"); // NOI18N

        jLabel22.setFont(new java.awt.Font("Lucida Sans", 1, 13)); // NOI18N
        jLabel22.setForeground(new java.awt.Color(0, 0, 153));
        jLabel22.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel22.setText("TOTAL");
        jLabel22.setName("jLabel22"); // NOI18N

        jSeparator3.setOrientation(javax.swing.SwingConstants.VERTICAL);
        jSeparator3.setName("jSeparator3"); // NOI18N

        javax.swing.GroupLayout pContLayout = new javax.swing.GroupLayout(pCont);
        pCont.setLayout(pContLayout);
        pContLayout.setHorizontalGroup(
            pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pContLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(pContLayout.createSequentialGroup()
                        .addGap(8, 8, 8)
                        .addComponent(chbSel)
                        .addGap(18, 18, 18)
                        .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tfBus)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSeparator3, javax.swing.GroupLayout.PREFERRED_SIZE, 4, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(lTot, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabel22, javax.swing.GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE))
                        .addGap(10, 10, 10))
                    .addComponent(jSeparator2))
                .addContainerGap())
        );
        pContLayout.setVerticalGroup(
            pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pContLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(pContLayout.createSequentialGroup()
                        .addComponent(jLabel22)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(lTot, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jSeparator3, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(tfBus)
                    .addGroup(pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(chbSel)
                        .addComponent(jLabel2)
                        .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pCont, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pCont, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Binds only the two label bindings added above; the currency-dependent ones wait for
        // bindTable.
        bindingGroup.bind();

        pack();
    }// </editor-fold>//GEN-END:initComponents

/**
 * Sets every row's selection to the checkbox state, then recomputes totals directly, since these
 * row changes do not come from a table edit.
 */
private void chbSelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chbSelActionPerformed
    for (ConstructorNota cn : listaConstructor) {
        cn.setSeleccionado(chbSel.isSelected());
    }
    calcularTotales();
}//GEN-LAST:event_chbSelActionPerformed

private void tfBusFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_tfBusFocusGained
    Focus.gainFocus(evt);
}//GEN-LAST:event_tfBusFocusGained

private void tfBusFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_tfBusFocusLost
    Focus.loseFocus(evt);
}//GEN-LAST:event_tfBusFocusLost

/**
 * Focuses the quantity column of the selected row, or of row 0 when nothing is selected, so Enter
 * after a search goes straight to editing.
 */
private void tfBusActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tfBusActionPerformed
    tDetalle.requestFocus();
    int r = tDetalle.getSelectedRow();
    if (r != -1) {
        tDetalle.changeSelection(r, 1, false, false);
    } else {
        tDetalle.changeSelection(0, 1, false, false);
    }
}//GEN-LAST:event_tfBusActionPerformed

/**
 * Search runs with wrapping enabled, so repeated key releases cycle through the matches.
 */
private void tfBusKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tfBusKeyReleased
    buscar(true);
}//GEN-LAST:event_tfBusKeyReleased

private void bAceptarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bAceptarActionPerformed
    construir();
}//GEN-LAST:event_bAceptarActionPerformed

/**
 * Stops any edit in progress when the window closes, so the editor does not remain active after
 * the dialog goes away.
 */
private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
    if (tDetalle.isEditing()) {
        tDetalle.getCellEditor().stopCellEditing();
    }
}//GEN-LAST:event_formWindowClosing
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton bAceptar;
    private javax.swing.JCheckBox chbSel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel20;
    private javax.swing.JLabel jLabel21;
    private javax.swing.JLabel jLabel22;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JLabel lRet;
    private javax.swing.JLabel lTipCam;
    /**
     * lTot shows the note total (total or monTotal), while lTotal shows the sale total.
     */
    private javax.swing.JLabel lTot;
    private javax.swing.JLabel lTotal;
    private javax.swing.JLabel lTotalMXN;
    private javax.swing.JPanel pCont;
    private javax.swing.JPanel pRet;
    private javax.swing.JPanel pTipCam;
    private javax.swing.JPanel pTot;
    /**
     * The single table shared by both binding sets. Its model and columns change whenever
     * bindTable swaps bindings.
     */
    private javax.swing.JTable tDetalle;
    private javax.swing.JTextField tfBus;
    /**
     * Shared binding group. bindTable keeps only one currency set of table and total bindings in
     * it at a time.
     */
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
}
