/*
 * Counts cash by denomination. abrir picks the bill and coin list by currency abbreviation,
 * rebuilds one row per denomination and shows the dialog. Every edit in a quantity field
 * recalculates all subtotals and the total, painting invalid quantities red. aceptar checks each
 * field again, hands getTotal to the IContar given at construction and hides the dialog. Cancelar
 * and the window's close button only hide it. The dialog is reused between counts, so abrir must
 * run before each count to build the rows and set the currency format.
 */
package jalralio.sutil.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jalralio.sutil.Dialogo;
import jalralio.sutil.Focus;
import jalralio.sutil.converter.MonedaConverter;

/**
 * Cash counter: one row per bill or coin with the number of pieces, a live total, and Aceptar,
 * which hands the total to IContar.setContado. Escape closes without counting.
 */
public class DContar extends javax.swing.JDialog {

    /**
     * Largest first, so the rows and the first focused field run from the biggest denomination
     * down. Only the exact abbreviation "USD" picks the dollar list; any other abbreviation uses
     * this one.
     */
    private static final String[] DENOMINACIONES_MXN = {"1000", "500", "200", "100", "50", "20", "10", "5", "2", "1", "0.50", "0.20", "0.10"};
    private static final String[] DENOMINACIONES_USD = {"100", "50", "20", "10", "5", "2", "1", "0.25", "0.10", "0.05", "0.01"};
    private static final Color colNegro = Color.BLACK;
    private static final Color colRojo = new Color(204, 0, 0);

    private final IContar iContar;
    /**
     * Keyed by denomination at scale 2 and kept in insertion order. calcular, getTotal and aceptar
     * therefore walk the rows in display order, and the first value is the top row.
     */
    private final Map<BigDecimal, JTextField> campos = new LinkedHashMap<>();
    private final Map<BigDecimal, JLabel> subtotales = new LinkedHashMap<>();
    private final JPanel pFilas = new JPanel(new GridBagLayout());
    private final JLabel lTitulo = new JLabel();
    private final JLabel lTotal = new JLabel();
    /**
     * abrir replaces it with one built from the currency's symbol and abbreviation; the default
     * format is used only until then.
     */
    private MonedaConverter monedaConverter = new MonedaConverter();
    /**
     * Shared by every quantity field. Any insert, removal or attribute change recalculates all
     * rows, not only the one edited.
     */
    private final DocumentListener recalcular = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
            calcular();
        }

        public void removeUpdate(DocumentEvent e) {
            calcular();
        }

        public void changedUpdate(DocumentEvent e) {
            calcular();
        }
    };

    /**
     * Builds only the fixed frame: title, rows panel, total label and buttons. The denomination
     * rows are added later by abrir.
     */
    public DContar(Frame parent, boolean modal, IContar iContar) {
        super(parent, modal);
        this.iContar = iContar;
        Dialogo.addEscapeListener(this);
        setTitle("Contador de Efectivo");
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setResizable(false);

        JPanel pCont = new JPanel(new BorderLayout(5, 5));
        pCont.setBackground(Color.WHITE);
        pCont.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        lTitulo.setFont(new Font("Lucida Sans", Font.BOLD, 14));
        pCont.add(lTitulo, BorderLayout.NORTH);
        pFilas.setOpaque(false);
        pCont.add(pFilas, BorderLayout.CENTER);

        JPanel pSur = new JPanel(new BorderLayout());
        pSur.setOpaque(false);
        lTotal.setFont(new Font("Lucida Sans", Font.BOLD, 18));
        lTotal.setHorizontalAlignment(JLabel.RIGHT);
        pSur.add(lTotal, BorderLayout.NORTH);
        JPanel pBot = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pBot.setOpaque(false);
        JButton bAceptar = new JButton("Aceptar");
        bAceptar.addActionListener(e -> aceptar());
        JButton bCancelar = new JButton("Cancelar");
        bCancelar.addActionListener(e -> setVisible(false));
        pBot.add(bAceptar);
        pBot.add(bCancelar);
        pSur.add(pBot, BorderLayout.SOUTH);
        pCont.add(pSur, BorderLayout.SOUTH);
        getContentPane().add(pCont);
        getRootPane().setDefaultButton(bAceptar);
    }

    /**
     * Shows the counter for a currency (its abbreviation, 16px image and symbol), with every
     * quantity at zero. Modal: returns when the dialog is closed.
     */
    public void abrir(String abr, ImageIcon icon, String caracter) {
        // Must be set before construirFilas, which formats the denomination labels with it. For
        // symbol "$" and "MXN", 200 shows as "$ 200.00 MXN".
        monedaConverter = new MonedaConverter(caracter, abr);
        lTitulo.setIcon(icon);
        lTitulo.setText("Contar efectivo (" + abr + ")");
        construirFilas("USD".equals(abr) ? DENOMINACIONES_USD : DENOMINACIONES_MXN);
        // The document listener fires only on edits, so the zero subtotals and total of the fresh
        // rows are filled here.
        calcular();
        pack();
        setLocationRelativeTo(getParent());
        // Focus is requested before the window shows, so the top denomination field gets it on
        // opening. iterator().next() needs at least one row, which either denomination list gives.
        campos.values().iterator().next().requestFocusInWindow();
        setVisible(true);
    }

    private void construirFilas(String[] denominaciones) {
        // Empties the panel and both maps, so reopening with another currency does not keep the
        // previous rows.
        pFilas.removeAll();
        campos.clear();
        subtotales.clear();
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        c.fill = GridBagConstraints.HORIZONTAL;
        int fila = 0;
        for (String d : denominaciones) {
            // Scale 2 makes every key and product carry two decimals. calcular looks up subtotals
            // with these same key objects.
            BigDecimal den = new BigDecimal(d).setScale(2);
            JLabel lDen = new JLabel(monedaConverter.convertForward(den));
            lDen.setFont(new Font("Lucida Sans", Font.BOLD, 12));
            lDen.setHorizontalAlignment(JLabel.RIGHT);
            // Starts at "0", which piezas reads as zero pieces, so a fresh counter totals 0.00.
            JTextField tf = new JTextField("0", 6);
            tf.setHorizontalAlignment(JTextField.RIGHT);
            tf.setFont(new Font("Lucida Sans", Font.BOLD, 12));
            tf.getDocument().addDocumentListener(recalcular);
            tf.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent evt) {
                    Focus.gainFocus(evt);
                }

                @Override
                public void focusLost(FocusEvent evt) {
                    Focus.loseFocus(evt);
                }
            });
            // With its own action listener the field takes Enter to move focus to the next field,
            // instead of pressing the default Aceptar button.
            tf.addActionListener(e -> tf.transferFocus());
            // The label first shows 999999 pieces of this denomination, the widest text a field is
            // expected to produce; with "$" and MXN, 1000 gives "$ 999,999,000.00 MXN". calcular
            // overwrites the text.
            JLabel lSub = new JLabel(monedaConverter.convertForward(den.multiply(new BigDecimal(999999))));
            lSub.setPreferredSize(lSub.getPreferredSize()); // room for the most pieces a field shows
            lSub.setHorizontalAlignment(JLabel.RIGHT);
            // Each row is denomination label, "x", quantity field and subtotal. Only the subtotal
            // column takes extra width.
            c.gridy = fila++;
            c.gridx = 0;
            c.weightx = 0;
            pFilas.add(lDen, c);
            c.gridx = 1;
            pFilas.add(new JLabel("x"), c);
            c.gridx = 2;
            pFilas.add(tf, c);
            c.gridx = 3;
            c.weightx = 1;
            pFilas.add(lSub, c);
            campos.put(den, tf);
            subtotales.put(den, lSub);
        }
    }

    /** Number of pieces typed in a field: empty is 0, anything not a whole number >= 0 is null. */
    private static Integer piezas(JTextField tf) {
        // Surrounding spaces are ignored. "1.5", "abc", "-3" and anything beyond int range all
        // come back as null.
        String s = tf.getText().trim();
        if (s.isEmpty()) {
            return 0;
        }
        try {
            int n = Integer.parseInt(s);
            return n < 0 ? null : n;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private void calcular() {
        // Invalid fields count as zero here, so the total stays live while typing; getTotal and
        // aceptar are the ones that reject them. One piece each of 200, 20, 10 and 2 gives 232.00.
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        for (Map.Entry<BigDecimal, JTextField> e : campos.entrySet()) {
            Integer n = piezas(e.getValue());
            e.getValue().setForeground(n == null ? colRojo : colNegro);
            BigDecimal sub = e.getKey().multiply(new BigDecimal(n == null ? 0 : n));
            subtotales.get(e.getKey()).setText(monedaConverter.convertForward(sub));
            total = total.add(sub);
        }
        lTotal.setText("Total: " + monedaConverter.convertForward(total));
    }

    /** The counted total, or null while some quantity is not valid. */
    public BigDecimal getTotal() {
        // Same sum as calcular, but it stops at the first invalid field instead of treating it as
        // zero.
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        for (Map.Entry<BigDecimal, JTextField> e : campos.entrySet()) {
            Integer n = piezas(e.getValue());
            if (n == null) {
                return null;
            }
            total = total.add(e.getKey().multiply(new BigDecimal(n)));
        }
        return total;
    }

    /** Hands the total to IContar and closes; refuses while a quantity is not valid. */
    public void aceptar() {
        // Checks rows in display order, reports only the first invalid one and moves focus there
        // for correction.
        for (Map.Entry<BigDecimal, JTextField> e : campos.entrySet()) {
            if (piezas(e.getValue()) == null) {
                JOptionPane.showMessageDialog(this, "La cantidad de piezas de " + monedaConverter.convertForward(e.getKey())
                        + " no es válida", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                e.getValue().requestFocusInWindow();
                return;
            }
        }
        // getTotal cannot be null here because every field passed the check above. The dialog
        // hides only after the callback returns.
        iContar.setContado(getTotal());
        setVisible(false);
    }
}
