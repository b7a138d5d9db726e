/*
 * Splits a quantity over existing lots wrapped in LoteAuxEnt. Each row shows the lot's number,
 * expiry and maximum, and only the last column, the quantity for that lot, can be edited. Typed
 * quantities live in the cantidades array, indexed like the lots list, and a label shows their
 * running sum. aceptar checks each quantity against zero and the lot's maximum and the sum against
 * the requested quantity. Only then does it write the quantities into the LoteAuxEnt objects and
 * return that same list through showDialog.
 */
package jalralio.selote;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;

import jalralio.selote.util.LoteAuxEnt;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Lote;
import jalralio.sutil.Dialogo;
import jalralio.sutil.renderer.BigDecimalDoubleCellRenderer;

/**
 * Splits a quantity over existing lots: the user types how much goes to each lot, never more
 * than the lot's maximum, and the quantities must add up to exactly the quantity asked for.
 */
public class DLoteManualEnt extends JDialog {

    private static final String[] COLUMNAS = {"Lote", "Caducidad", "Máximo", "Cantidad"};

    private final List<LoteAuxEnt> lotes;
    private final BigDecimal cantidad;
    /**
     * Working copy of the quantities; the LoteAuxEnt objects are not touched until aceptar
     * succeeds, so cancelling leaves their previous quantities in place.
     */
    private final BigDecimal[] cantidades;
    private final JTable tLotes = new JTable();
    private final JLabel lAsignado = new JLabel();
    private List<LoteAuxEnt> resultado;

    private DLoteManualEnt(Frame parent, boolean modal, Articulo articulo, List<LoteAuxEnt> lotes, BigDecimal cantidad) {
        super(parent, modal);
        this.lotes = lotes;
        this.cantidad = cantidad;
        this.cantidades = new BigDecimal[lotes.size()];
        for (int i = 0; i < lotes.size(); i++) {
            // Rows open with each lot's current getCantidad, so a repeated split starts from the
            // previous one.
            cantidades[i] = lotes.get(i).getCantidad();
        }
        Dialogo.addEscapeListener(this);
        setTitle("Lotes");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JPanel pCont = new JPanel(new BorderLayout(5, 5));
        pCont.setBackground(Color.WHITE);
        pCont.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel pNorte = new JPanel(new GridLayout(0, 1));
        pNorte.setOpaque(false);
        Font f = new Font("Lucida Sans", Font.BOLD, 12);
        JLabel lArt = new JLabel("Artículo: " + articulo.getClave() + " - " + articulo.getDescripcion());
        lArt.setFont(f);
        JLabel lCant = new JLabel("Cantidad a repartir entre los lotes: " + cantidad.stripTrailingZeros().toPlainString());
        lCant.setFont(f);
        lAsignado.setFont(f);
        pNorte.add(lArt);
        pNorte.add(lCant);
        pNorte.add(lAsignado);
        pCont.add(pNorte, BorderLayout.NORTH);

        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        tLotes.setModel(new AbstractTableModel() {
            public int getRowCount() {
                return cantidades.length;
            }

            public int getColumnCount() {
                return COLUMNAS.length;
            }

            @Override
            public String getColumnName(int c) {
                return COLUMNAS[c];
            }

            @Override
            public Class<?> getColumnClass(int c) {
                // Column 3's BigDecimal class makes JTable's number editor parse the typed text,
                // refuse unparsable input and yield null for an empty cell.
                return c >= 2 ? BigDecimal.class : String.class;
            }

            @Override
            public boolean isCellEditable(int r, int c) {
                // Only the quantity column is editable, so setValueAt below receives column 3's
                // value.
                return c == 3;
            }

            public Object getValueAt(int r, int c) {
                Lote l = lotes.get(r).getLote();
                switch (c) {
                    case 0:
                        return l.getNumLote();
                    case 1:
                        return l.getFechaCad() == null ? "" : sdf.format(l.getFechaCad());
                    case 2:
                        return lotes.get(r).getCantMaxima();
                    default:
                        return cantidades[r];
                }
            }

            @Override
            public void setValueAt(Object v, int r, int c) {
                cantidades[r] = (BigDecimal) v;
                fireTableCellUpdated(r, c);
                mostrarAsignado();
            }
        });
        // Commits an open cell when focus moves to a button, so Aceptar sees it.
        tLotes.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        tLotes.setRowHeight(24);
        tLotes.getTableHeader().setReorderingAllowed(false);
        tLotes.getColumnModel().getColumn(2).setCellRenderer(new BigDecimalDoubleCellRenderer());
        tLotes.getColumnModel().getColumn(3).setCellRenderer(new BigDecimalDoubleCellRenderer());
        JScrollPane sp = new JScrollPane(tLotes);
        sp.setPreferredSize(new java.awt.Dimension(480, 200));
        pCont.add(sp, BorderLayout.CENTER);

        JPanel pBot = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pBot.setOpaque(false);
        JButton bAceptar = new JButton("Aceptar");
        bAceptar.addActionListener(e -> aceptar());
        JButton bCancelar = new JButton("Cancelar");
        bCancelar.addActionListener(e -> setVisible(false));
        pBot.add(bAceptar);
        pBot.add(bCancelar);
        pCont.add(pBot, BorderLayout.SOUTH);
        getContentPane().add(pCont);
        mostrarAsignado();
        pack();
    }

    /**
     * Shows the lots and returns them with the quantity chosen for each (getCantidad), or null
     * when the dialog is closed without accepting.
     * @param exacta always true in the callers: the quantities must add up to cantidad
     */
    public static List<LoteAuxEnt> showDialog(Frame parent, boolean modal, Articulo articulo, List<LoteAuxEnt> lotes, BigDecimal cantidad, boolean exacta) {
        DLoteManualEnt d = new DLoteManualEnt(parent, modal, articulo, lotes, cantidad);
        d.setLocationRelativeTo(parent);
        // With modal true this blocks until aceptar or Cancelar hides the dialog or it is closed;
        // resultado is read only afterwards.
        d.setVisible(true);
        List<LoteAuxEnt> r = d.resultado;
        d.dispose();
        return r;
    }

    /**
     * Null cells count as zero; for 2, null and 1.5 the sum is 3.5.
     */
    private BigDecimal asignado() {
        BigDecimal s = BigDecimal.ZERO;
        for (BigDecimal c : cantidades) {
            if (c != null) {
                s = s.add(c);
            }
        }
        return s;
    }

    private void mostrarAsignado() {
        lAsignado.setText("Asignado: " + asignado().stripTrailingZeros().toPlainString());
    }

    /** Checks the quantities; if they are right, stores them in the lots and closes. */
    public void aceptar() {
        // A cell still being edited is committed first; text that does not parse keeps the dialog
        // open.
        if (tLotes.isEditing() && !tLotes.getCellEditor().stopCellEditing()) {
            JOptionPane.showMessageDialog(this, "La cantidad capturada no es válida", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        for (int r = 0; r < cantidades.length; r++) {
            // A cleared cell counts as zero, meaning the lot takes none of the quantity.
            BigDecimal c = cantidades[r] == null ? BigDecimal.ZERO : cantidades[r];
            LoteAuxEnt la = lotes.get(r);
            if (c.signum() < 0) {
                JOptionPane.showMessageDialog(this, "No puedes poner cantidades en negativo", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                tLotes.changeSelection(r, 3, false, false);
                return;
            }
            // Zero is allowed, but negatives and amounts above the lot's maximum are not; with a
            // maximum of 3, typing 4 is refused.
            if (c.compareTo(la.getCantMaxima()) > 0) {
                JOptionPane.showMessageDialog(this, "La cantidad del lote " + la.getLote().getNumLote() + " sobrepasa el máximo de "
                        + la.getCantMaxima().stripTrailingZeros().toPlainString(), "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                tLotes.changeSelection(r, 3, false, false);
                return;
            }
        }
        // Example: a quantity of 5 over lots with maximums 3 and 4 accepts 3+2 or 1+4 and refuses
        // 3+3 (sum 6); compareTo ignores scale, so 5.0 matches 5.
        if (asignado().compareTo(cantidad) != 0) {
            JOptionPane.showMessageDialog(this, "La suma de las cantidades (" + asignado().stripTrailingZeros().toPlainString()
                    + ") debe ser igual a " + cantidad.stripTrailingZeros().toPlainString(), "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        for (int r = 0; r < cantidades.length; r++) {
            // Nulls are stored as zero, so every lot leaves with a number.
            lotes.get(r).setCantidad(cantidades[r] == null ? BigDecimal.ZERO : cantidades[r]);
        }
        // The caller's own list is returned, its entries now carrying the chosen quantities.
        resultado = lotes;
        setVisible(false);
    }
}
