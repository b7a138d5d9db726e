/*
 * Edits the lots that receive an article quantity. Rows start from the given lots, showing their
 * current stock, or, when there are none, as one blank row holding the whole quantity. Edits go
 * only into Fila objects; the table model writes them there and refreshes the Asignado total shown
 * on top. aceptar validates every row and the total, and only then copies the rows onto Lote
 * objects and stores the list in resultado, which showDialog returns after the dialog closes.
 * Cancelling or closing leaves resultado null and the given Lote objects untouched.
 */
package jalralio.selote;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Lote;
import jalralio.sutil.Dialogo;
import jalralio.sutil.renderer.BigDecimalDoubleCellRenderer;

/**
 * Defines the lots that receive a quantity coming back into stock: one row per lot (number,
 * expiry date, quantity); the quantities must add up to exactly the quantity asked for. Each
 * accepted lot holds its quantity in exisActual and exisInicial, with status 1.
 */
public class DLoteCompra extends JDialog {

    /**
     * Column order fixes the indexes used throughout: 0 number, 1 expiry text, 2 quantity.
     */
    private static final String[] COLUMNAS = {"Lote", "Caducidad (dd/mm/aaaa)", "Cantidad"};

    /** One row being edited; lote is the lot it came from, null for a new row. */
    private static class Fila {
        Lote lote;
        String numLote = "";
        String caducidad = "";
        /**
         * Null when the cell was cleared; asignado skips it and aceptar refuses it.
         */
        BigDecimal cantidad;
    }

    private final Articulo articulo;
    private final BigDecimal cantidad;
    /**
     * One Fila per table row, in the same order; rows are added and removed here and the model
     * reads them live.
     */
    private final List<Fila> filas = new ArrayList<>();
    private final JTable tLotes = new JTable();
    private final JLabel lAsignado = new JLabel();
    private final AbstractTableModel modelo;
    /**
     * Stays null unless aceptar passes every check.
     */
    private List<Lote> resultado;

    private DLoteCompra(Frame parent, boolean modal, Articulo articulo, List<Lote> lotes, BigDecimal cantidad) {
        super(parent, modal);
        this.articulo = articulo;
        this.cantidad = cantidad;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        for (Lote l : lotes) {
            Fila f = new Fila();
            f.lote = l;
            f.numLote = l.getNumLote() == null ? "" : l.getNumLote();
            f.caducidad = l.getFechaCad() == null ? "" : sdf.format(l.getFechaCad());
            // Existing lots start with their current stock as quantity, so the total may differ
            // from cantidad until edited.
            f.cantidad = l.getExisActual();
            filas.add(f);
        }
        // With no lots to show, one unnamed row already carries the full quantity, so the user
        // only types a number and, optionally, an expiry.
        if (filas.isEmpty()) {
            Fila f = new Fila();
            f.cantidad = cantidad;
            filas.add(f);
        }
        Dialogo.addEscapeListener(this);
        setTitle("Lotes");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JPanel pCont = new JPanel(new BorderLayout(5, 5));
        pCont.setBackground(Color.WHITE);
        pCont.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel pNorte = new JPanel(new GridLayout(0, 1));
        pNorte.setOpaque(false);
        Font font = new Font("Lucida Sans", Font.BOLD, 12);
        JLabel lArt = new JLabel("Artículo: " + articulo.getClave() + " - " + articulo.getDescripcion());
        lArt.setFont(font);
        JLabel lCant = new JLabel("Cantidad que entra en lotes: " + cantidad.stripTrailingZeros().toPlainString());
        lCant.setFont(font);
        lAsignado.setFont(font);
        pNorte.add(lArt);
        pNorte.add(lCant);
        pNorte.add(lAsignado);
        pCont.add(pNorte, BorderLayout.NORTH);

        modelo = new AbstractTableModel() {
            public int getRowCount() {
                return filas.size();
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
                // Declaring BigDecimal makes JTable's number editor parse the typed text into a
                // BigDecimal, refuse text it cannot parse and give null for an empty cell; the
                // other columns edit plain text.
                return c == 2 ? BigDecimal.class : String.class;
            }

            @Override
            public boolean isCellEditable(int r, int c) {
                return true;
            }

            public Object getValueAt(int r, int c) {
                Fila f = filas.get(r);
                return c == 0 ? f.numLote : c == 1 ? f.caducidad : f.cantidad;
            }

            @Override
            public void setValueAt(Object v, int r, int c) {
                Fila f = filas.get(r);
                if (c == 0) {
                    // Number and expiry are trimmed on entry, so surrounding spaces typed in a
                    // cell do not make a number look different in the duplicate check.
                    f.numLote = v == null ? "" : v.toString().trim();
                } else if (c == 1) {
                    f.caducidad = v == null ? "" : v.toString().trim();
                } else {
                    f.cantidad = (BigDecimal) v;
                }
                fireTableCellUpdated(r, c);
                mostrarAsignado();
            }
        };
        tLotes.setModel(modelo);
        // Makes a pending cell edit commit when focus moves to a button, so Aceptar sees the typed
        // value.
        tLotes.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        tLotes.setRowHeight(24);
        tLotes.getTableHeader().setReorderingAllowed(false);
        tLotes.getColumnModel().getColumn(2).setCellRenderer(new BigDecimalDoubleCellRenderer());
        JScrollPane sp = new JScrollPane(tLotes);
        sp.setPreferredSize(new java.awt.Dimension(480, 200));
        pCont.add(sp, BorderLayout.CENTER);

        JPanel pBot = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pBot.setOpaque(false);
        JButton bAgregar = new JButton("Agregar lote");
        bAgregar.addActionListener(e -> agregarFila());
        JButton bQuitar = new JButton("Quitar lote");
        bQuitar.addActionListener(e -> quitarFila());
        JButton bAceptar = new JButton("Aceptar");
        bAceptar.addActionListener(e -> aceptar());
        JButton bCancelar = new JButton("Cancelar");
        bCancelar.addActionListener(e -> setVisible(false));
        pBot.add(bAgregar);
        pBot.add(bQuitar);
        pBot.add(bAceptar);
        pBot.add(bCancelar);
        pCont.add(pBot, BorderLayout.SOUTH);
        getContentPane().add(pCont);
        mostrarAsignado();
        pack();
    }

    /**
     * Shows the lots and returns them (the given Lote objects updated, plus new ones for added
     * rows), or null when the dialog is closed without accepting.
     * @param exacta always true in the callers: the quantities must add up to cantidad
     */
    public static List<Lote> showDialog(Frame parent, boolean modal, Articulo articulo, List<Lote> lotes, BigDecimal cantidad, boolean exacta) {
        // With modal true, setVisible blocks until aceptar or Cancelar hides the dialog or it is
        // closed, so resultado is read only afterwards.
        DLoteCompra d = new DLoteCompra(parent, modal, articulo, lotes, cantidad);
        d.setLocationRelativeTo(parent);
        d.setVisible(true);
        List<Lote> r = d.resultado;
        d.dispose();
        return r;
    }

    /**
     * Sum of the row quantities with null rows counting as zero; for rows 4, null and 2.5 it gives
     * 6.5.
     */
    private BigDecimal asignado() {
        BigDecimal s = BigDecimal.ZERO;
        for (Fila f : filas) {
            if (f.cantidad != null) {
                s = s.add(f.cantidad);
            }
        }
        return s;
    }

    private void mostrarAsignado() {
        // stripTrailingZeros().toPlainString() shows 6.50 as 6.5 and 100 as 100 rather than 1E+2.
        lAsignado.setText("Asignado: " + asignado().stripTrailingZeros().toPlainString());
    }

    private void detenerEdicion() {
        // Commits the open cell before rows shift; if its text does not parse, the edit is dropped
        // so the editor is not left on a moved row.
        if (tLotes.isEditing() && !tLotes.getCellEditor().stopCellEditing()) {
            tLotes.getCellEditor().cancelCellEditing();
        }
    }

    /** A new row with what is still missing as its quantity. */
    private void agregarFila() {
        detenerEdicion();
        Fila f = new Fila();
        // Example: cantidad 10 with rows 4 and 3 gives a new row of 3; if the rows already add up
        // to 12, resto is -2 and the new row starts at 0.
        BigDecimal resto = cantidad.subtract(asignado());
        f.cantidad = resto.signum() > 0 ? resto : BigDecimal.ZERO;
        filas.add(f);
        modelo.fireTableRowsInserted(filas.size() - 1, filas.size() - 1);
        mostrarAsignado();
        tLotes.changeSelection(filas.size() - 1, 0, false, false);
        // Starts editing the new row's lot number right away.
        tLotes.editCellAt(filas.size() - 1, 0);
    }

    private void quitarFila() {
        // Does nothing when no row is selected.
        int r = tLotes.getSelectedRow();
        if (r >= 0) {
            detenerEdicion();
            filas.remove(r);
            modelo.fireTableRowsDeleted(r, r);
            mostrarAsignado();
        }
    }

    /** Checks the rows; if they are right, builds the lots and closes. */
    public void aceptar() {
        // A cell still being edited is committed first; a value that does not parse keeps the
        // dialog open.
        if (tLotes.isEditing() && !tLotes.getCellEditor().stopCellEditing()) {
            JOptionPane.showMessageDialog(this, "El valor capturado no es válido", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (filas.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Debes capturar al menos un lote", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // Non-lenient parsing refuses a day or month out of range instead of rolling it into the
        // next month.
        sdf.setLenient(false);
        // Parsed dates are kept by row index so the building loop below reuses them; an empty
        // expiry stays null and clears the lot's date.
        Date[] fechas = new Date[filas.size()];
        Set<String> nums = new HashSet<>();
        for (int r = 0; r < filas.size(); r++) {
            Fila f = filas.get(r);
            if (f.numLote.isEmpty()) {
                JOptionPane.showMessageDialog(this, "Debes capturar el número de lote", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                tLotes.changeSelection(r, 0, false, false);
                return;
            }
            // Set.add returns false for a number already seen, so the later of two equal numbers
            // is reported; the comparison is exact and case-sensitive.
            if (!nums.add(f.numLote)) {
                JOptionPane.showMessageDialog(this, "El lote " + f.numLote + " está repetido", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                tLotes.changeSelection(r, 0, false, false);
                return;
            }
            if (!f.caducidad.isEmpty()) {
                try {
                    fechas[r] = sdf.parse(f.caducidad);
                } catch (ParseException ex) {
                    JOptionPane.showMessageDialog(this, "La fecha de caducidad del lote " + f.numLote + " no es válida (dd/mm/aaaa)", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                    tLotes.changeSelection(r, 1, false, false);
                    return;
                }
            }
            // Zero, negative or cleared quantities are refused; only positive quantities become
            // lots.
            if (f.cantidad == null || f.cantidad.signum() <= 0) {
                JOptionPane.showMessageDialog(this, "La cantidad del lote " + f.numLote + " debe ser mayor a 0", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                tLotes.changeSelection(r, 2, false, false);
                return;
            }
        }
        // compareTo ignores scale, so 10.0 equals 10; rows 6 and 3.5 against 10 add up to 9.5 and
        // are refused.
        if (asignado().compareTo(cantidad) != 0) {
            JOptionPane.showMessageDialog(this, "La suma de las cantidades (" + asignado().stripTrailingZeros().toPlainString()
                    + ") debe ser igual a " + cantidad.stripTrailingZeros().toPlainString(), "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Building starts only after every row has passed, so a refused Aceptar never changes a
        // Lote.
        List<Lote> lista = new ArrayList<>();
        for (int r = 0; r < filas.size(); r++) {
            Fila f = filas.get(r);
            Lote l = f.lote;
            if (l == null) {
                // Rows added in the dialog get a new Lote. The setters below apply to new and
                // existing lots alike, so existing ones take the edited number, expiry and
                // quantity, with initial and current stock both set to it.
                l = new Lote(null, f.numLote, null, fechas[r], f.cantidad, f.cantidad, 1);
            }
            l.setNumLote(f.numLote);
            l.setFechaCad(fechas[r]);
            l.setExisInicial(f.cantidad);
            l.setExisActual(f.cantidad);
            l.setStatus(1);
            l.setArticulo(articulo);
            // Lots whose rows were removed are simply left out of the result.
            lista.add(l);
        }
        resultado = lista;
        setVisible(false);
    }
}
