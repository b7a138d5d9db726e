/*
 * Builds a one-off discount line from a single amount typed by the user. abrir fills the read-only
 * labels from the VentaGeneral and keeps it for aceptar, so aceptar depends on an earlier abrir
 * call. aceptar parses and checks the amount, then looks up the internal article. For foreign
 * documents it converts the amount to pesos. It splits the amount into base and IVA with
 * Calculador using the active IVA taxes, fills a one-unit DetalleV, and hands it to the
 * IConstructorNota callback before hiding the dialog.
 */
package jalralio.senotacredito;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jalralio.smodulos.VentaGeneral;
import jalralio.smodulos.controller.ArticuloController;
import jalralio.smodulos.controller.ImpuestoController;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.DetalleV;
import jalralio.smodulos.jpa.DetalleVImpuesto;
import jalralio.smodulos.jpa.Impuesto;
import jalralio.smodulos.jpa.Moneda;
import jalralio.smodulos.util.Calculador;
import jalralio.sutil.Dialogo;

/**
 * Discount credit note: the user gives a description and an amount (taxes included, in the
 * document's currency). On Aceptar one ConstructorNota on a new, unsaved sale line of the internal
 * article ARTNCR goes back through IConstructorNota.construirNota(..., dev = false, ...).
 */
public class DConstructorNotaDes extends JDialog {

    /**
     * Key of the article looked up on acceptance; if no such article exists, the note cannot be
     * built.
     */
    static final String CLAVE_ARTICULO = "ARTNCR";
    private final IConstructorNota iConNot;
    private final ArticuloController articuloController = new ArticuloController();
    private final ImpuestoController impuestoController = new ImpuestoController();
    /**
     * Used for both base calculations in aceptar: the peso amount and, on foreign documents, the
     * currency amount.
     */
    private final Calculador calc = new Calculador();
    /**
     * Set by abrir and read by aceptar; null until the first abrir.
     */
    private VentaGeneral ventaGeneral;
    private final JLabel lDoc = new JLabel();
    private final JLabel lCli = new JLabel();
    private final JLabel lTotDoc = new JLabel();
    private final JLabel lMon = new JLabel();
    private final JTextField tfDes = new JTextField(30);
    /**
     * Free text, parsed only in aceptar; the currency abbreviation shown beside it is in lMon.
     */
    private final JTextField tfTot = new JTextField(12);

    public DConstructorNotaDes(Frame parent, boolean modal, IConstructorNota icn, EntityManagerFactory emf) {
        super(parent, "Nota de Crédito por Descuento", modal);
        Dialogo.addEscapeListener(this);
        this.iConNot = icn;
        // Both controllers need the factory before any lookup in aceptar or impuestosIVA.
        articuloController.setEntityManagerFactory(emf);
        impuestoController.setEntityManagerFactory(emf);
        tfTot.setHorizontalAlignment(JTextField.RIGHT);
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 6, 4, 6);
        c.anchor = GridBagConstraints.WEST;
        // Entries 3 and 4 get labels bound to the text fields, so their mnemonics move focus
        // there; the first three only caption read-only values.
        String[] eti = {"Documento:", "Cliente:", "Total del documento:", "Descripción:", "Total del descuento:"};
        JLabel lDes = new JLabel(eti[3]);
        lDes.setDisplayedMnemonic('D');
        lDes.setLabelFor(tfDes);
        JLabel lTot = new JLabel(eti[4]);
        lTot.setDisplayedMnemonic('T');
        lTot.setLabelFor(tfTot);
        JLabel[] etiquetas = {new JLabel(eti[0]), new JLabel(eti[1]), new JLabel(eti[2]), lDes, lTot};
        JPanel pTot = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pTot.add(tfTot);
        pTot.add(lMon);
        // Must line up index by index with etiquetas: row i places etiquetas[i] in column 0 and
        // valores[i] in column 1.
        java.awt.Component[] valores = {lDoc, lCli, lTotDoc, tfDes, pTot};
        for (int i = 0; i < etiquetas.length; i++) {
            c.gridy = i;
            c.gridx = 0;
            // Labels keep their natural size, while the value in column 1 stretches horizontally.
            c.fill = GridBagConstraints.NONE;
            p.add(etiquetas[i], c);
            c.gridx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            p.add(valores[i], c);
        }
        JButton bAce = new JButton("Aceptar");
        JButton bCan = new JButton("Cancelar");
        bAce.addActionListener(e -> aceptar());
        // Cancelar only hides the dialog, so the same instance and its fields are reused by the
        // next abrir.
        bCan.addActionListener(e -> setVisible(false));
        JPanel pBot = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pBot.add(bAce);
        pBot.add(bCan);
        getContentPane().add(p, BorderLayout.CENTER);
        getContentPane().add(pBot, BorderLayout.SOUTH);
        // Enter in either text field triggers aceptar.
        getRootPane().setDefaultButton(bAce);
        pack();
        setResizable(false);
    }

    public void abrir(VentaGeneral vg) {
        // New-note case: empty description and empty total field.
        abrir(vg, "", null);
    }

    /** Editar: opens with the current description and total (in the document's currency). */
    public void abrir(VentaGeneral vg, String descripcion, BigDecimal total) {
        this.ventaGeneral = vg;
        Moneda mon = vg.getMoneda();
        // Currency id 1 is the peso case: the label shows vg.getTotal. Otherwise it shows the
        // currency total followed by the exchange rate.
        boolean nac = mon.getMonId() == 1;
        // A blank series adds no dash: documento F, serie A, folio 10 shows "F A-10", while serie
        // "" shows "F 10".
        String serie = vg.getSerie().equals("") ? "" : vg.getSerie() + "-";
        lDoc.setText(vg.getDocumento() + " " + serie + vg.getFolio());
        lCli.setText(vg.getCliente() != null ? vg.getCliente().getNombre() : "");
        lTotDoc.setText(formato(mon, nac ? vg.getTotal() : vg.getMonTotal())
                + (nac ? "" : " (T.C. " + vg.getTipoCambio() + ")"));
        lMon.setText(" " + mon.getAbr());
        tfDes.setText(descripcion == null ? "" : descripcion);
        // A given total is shown rounded HALF_UP to two places in plain notation: 12.345 becomes
        // 12.35, and 1E+3 becomes 1000.00.
        tfTot.setText(total == null ? "" : total.setScale(2, RoundingMode.HALF_UP).toPlainString());
        // Packs again because the label texts may have changed width since the constructor.
        pack();
        setLocationRelativeTo(getParent());
        tfDes.requestFocusInWindow();
        setVisible(true);
    }

    public void aceptar() {
        BigDecimal tot;
        try {
            // Commas and a dollar sign are stripped first: "$1,234.5" becomes 1234.5, which is
            // then rounded to 1234.50.
            String txt = tfTot.getText().replace(",", "").replace("$", "").trim();
            // Empty text becomes zero, as does unparsable text in the catch below. Both are then
            // rejected by the zero check with the same message.
            tot = txt.equals("") ? BigDecimal.ZERO : new BigDecimal(txt).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException ex) {
            tot = BigDecimal.ZERO;
        }
        if (tot.compareTo(BigDecimal.ZERO) == 0) {
            JOptionPane.showMessageDialog(this, "El total no puede quedar en 0.00", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            tfTot.requestFocusInWindow();
            return;
        }
        if (tot.compareTo(BigDecimal.ZERO) < 0) {
            JOptionPane.showMessageDialog(this, "El total no puede quedar en negativo", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            tfTot.requestFocusInWindow();
            return;
        }
        // Passes the key and 3 to the lookup; without a result the dialog stays open and nothing
        // is sent.
        Articulo a = articuloController.buscarArticuloEliminado(CLAVE_ARTICULO, 3);
        if (a == null) {
            JOptionPane.showMessageDialog(this, "No existe el artículo " + CLAVE_ARTICULO + " para la nota de crédito por descuento", "Mensaje", JOptionPane.WARNING_MESSAGE);
            return;
        }
        VentaGeneral vg = ventaGeneral;
        Moneda mon = vg.getMoneda();
        int monId = mon.getMonId();
        // Read again on every acceptance, so tax changes made since the dialog opened are used.
        List<Impuesto> lImp = impuestosIVA();
        // tot is in the document's currency; the national amounts of a foreign-currency note are
        // tot × tipo de cambio, as on the sale lines.
        BigDecimal con = monId == 1 ? tot : tot.multiply(vg.getTipoCambio()).setScale(2, RoundingMode.HALF_UP);
        // Example: for a foreign note with tot 10.00 and tipo de cambio 20.00, con is 200.00 and
        // sin is derived from it. The currency base further down is derived from tot in the same
        // way.
        BigDecimal sin = calc.calcularPrecioSinImpuestos(con, lImp, false, BigDecimal.ZERO, 2);
        // An empty description falls back to the article's own description on the line.
        String des = tfDes.getText().trim();

        // The line gets the sale's Venta and the article but is not persisted here. Each
        // price/importe pair, plain and Nor, receives the same full amount.
        DetalleV dv = new DetalleV();
        dv.setVenta(vg.obtenerVenta());
        dv.setArticulo(a);
        dv.setClave(a.getClave());
        dv.setDescripcion(des.equals("") ? a.getDescripcion() : des);
        // Quantity 1 makes precio equal importe: the whole discount is a single unit.
        dv.setCantidad(BigDecimal.ONE);
        dv.setUnidad("NA");
        dv.setPrecioCon(con);
        dv.setPrecioNorCon(con);
        dv.setImporteCon(con);
        dv.setImporteNorCon(con);
        dv.setPrecioSin(sin);
        dv.setPrecioNorSin(sin);
        dv.setImporteSin(sin);
        dv.setImporteNorSin(sin);
        dv.setPrecioCompra(BigDecimal.ZERO);
        // The line is marked sinGravar exactly when no active IVA tax was found.
        dv.setSinGravar(lImp.isEmpty());
        dv.setCaracteristicas("");
        dv.setDetImp(true);
        dv.setIepsActivo(false);
        dv.setCuotaIeps(BigDecimal.ZERO);
        dv.setCuentaPredial("");
        dv.setMovVen(0);
        dv.setTipo(0);
        // No lots and an empty package list for this line.
        dv.setLote(false);
        dv.setDetallePList(new ArrayList<>());
        List<DetalleVImpuesto> ldvi = new ArrayList<>();
        // One DetalleVImpuesto per IVA tax, carrying only the tax reference; no amounts are set on
        // them here.
        for (Impuesto i : lImp) {
            DetalleVImpuesto dvi = new DetalleVImpuesto();
            dvi.setImpuesto1(i);
            ldvi.add(dvi);
        }
        dv.setDetalleVImpuestoList(ldvi);
        // Currency-side amounts are filled only for foreign documents, matching ConstructorNota,
        // which reads them only when monId is not 1.
        if (monId != 1) {
            // The currency base is computed from tot directly, not from sin divided by the rate,
            // so each side is rounded on its own.
            BigDecimal monSin = calc.calcularPrecioSinImpuestos(tot, lImp, false, BigDecimal.ZERO, 2);
            dv.setMonPrecioCon(tot);
            dv.setMonPrecioNorCon(tot);
            dv.setMonImporteCon(tot);
            dv.setMonImporteNorCon(tot);
            dv.setMonPrecioSin(monSin);
            dv.setMonPrecioNorSin(monSin);
            dv.setMonImporteSin(monSin);
            dv.setMonImporteNorSin(monSin);
        }

        // The line's importes come from the sale line just built.
        List<ConstructorNota> lCon = new ArrayList<>();
        // Already selected, since the user has no list to tick; monId decides whether the mon*
        // amounts are copied from dv.
        lCon.add(new ConstructorNota(dv, BigDecimal.ONE, true, monId));
        // As in DConstructorNota, a national-currency note carries a foreign total of zero.
        iConNot.construirNota(vg, lCon, false, mon, con, monId == 1 ? BigDecimal.ZERO : tot, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, decimales(vg));
        // Hidden only after the callback returns, so an exception thrown there leaves the dialog
        // open.
        setVisible(false);
    }

    /** Active transferred (non-local) IVA taxes: the discount is split into base and IVA. */
    private List<Impuesto> impuestosIVA() {
        // Refreshes the controller's list before reading it.
        impuestoController.updateListaImpuestosActivos();
        List<Impuesto> l = new ArrayList<>();
        for (Impuesto i : impuestoController.getListaImpuestosActivos()) {
            // Names are compared with every non-letter removed, ignoring case. "I.V.A." and "iva
            // 16%" both reduce to IVA, while "IVA Ret" reduces to IVARet and is excluded.
            if (i.getTras() && !i.getLocal() && i.getNombre().replaceAll("[^A-Za-z]+", "").equalsIgnoreCase("IVA")) {
                l.add(i);
            }
        }
        return l;
    }

    private static int decimales(VentaGeneral vg) {
        // Uses the first document present, checked in the order getVenta, getFactura,
        // getFacturacbb, getFacturacfdi; if none is present, the result is 2.
        if (vg.getVenta() != null) {
            return vg.getVenta().getDecimales();
        } else if (vg.getFactura() != null) {
            return vg.getFactura().getDecimales();
        } else if (vg.getFacturacbb() != null) {
            return vg.getFacturacbb().getDecimales();
        } else if (vg.getFacturacfdi() != null) {
            return vg.getFacturacfdi().getDecimales();
        }
        return 2;
    }

    private static String formato(Moneda mon, BigDecimal importe) {
        // A null amount prints as zero. Separators follow the default locale; with caracter "$"
        // and abr "USD", 1234.5 prints as "$ 1,234.50 USD" under a US locale.
        return mon.getCaracter() + " " + new DecimalFormat("#,##0.00").format(importe == null ? BigDecimal.ZERO : importe) + " " + mon.getAbr();
    }
}
