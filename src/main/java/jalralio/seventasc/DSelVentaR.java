/*
 * Lets the user search sales and invoices through VentaController.buscarDocumentos and pick one
 * row from a five-column table. Each edit of the search field restarts a 300 ms timer; when it
 * fires, buscar replaces lista, refreshes the table model and selects the first row. The table
 * model reads lista live, so lista must be replaced before fireTableDataChanged. aceptar and
 * Cancelar only hide the dialog. showDialog loads all documents first, waits on setVisible,
 * disposes the dialog and returns seleccion.
 */
package jalralio.seventasc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;

import jalralio.smodulos.VentaGeneral;
import jalralio.smodulos.controller.VentaController;
import jalralio.smodulos.jpa.Moneda;
import jalralio.sutil.Dialogo;

/**
 * Chooses the document a credit note is made from: sales (Ticket, Remisión, Nota) and invoices
 * (Factura, Factura CBB, Factura CFDI), newest first, filtered by folio or client name.
 * showDialog returns the chosen document, or null when the dialog is closed.
 */
public class DSelVentaR extends JDialog {

    private static final String[] COLUMNAS = {"Documento", "Folio", "Fecha", "Cliente", "Total"};

    private final VentaController ventaController = new VentaController();
    private List<VentaGeneral> lista = new ArrayList<>();
    private final DocumentosTableModel modelo = new DocumentosTableModel();
    private final JTable tDoc = new JTable(modelo);
    private final JTextField tfBus = new JTextField(25);
    /**
     * Null until aceptar succeeds; cancelling or closing leaves it null, which showDialog then
     * returns.
     */
    private VentaGeneral seleccion;

    public DSelVentaR(Frame parent, boolean modal, EntityManagerFactory emf) {
        super(parent, "Seleccionar Documento", modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        Dialogo.addEscapeListener(this);
        ventaController.setEntityManagerFactory(emf);
        tDoc.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // One width per entry of COLUMNAS, in the same order; a longer array would make getColumn
        // throw for a column that does not exist.
        int[] anchos = {90, 90, 120, 300, 130};
        for (int i = 0; i < anchos.length; i++) {
            tDoc.getColumnModel().getColumn(i).setPreferredWidth(anchos[i]);
        }
        tDoc.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    aceptar();
                }
            }
        });
        // The search runs once typing pauses.
        Timer tBus = new Timer(300, e -> buscar(tfBus.getText()));
        // Being non-repeating and restarted on every edit means that typing "12" quickly restarts
        // the timer twice and runs a single buscar("12") 300 ms after the last key.
        tBus.setRepeats(false);
        tfBus.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                tBus.restart();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                tBus.restart();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                tBus.restart();
            }
        });
        JLabel lBus = new JLabel("Buscar (folio o cliente):");
        lBus.setDisplayedMnemonic('B');
        lBus.setLabelFor(tfBus);
        JPanel pBus = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pBus.add(lBus);
        pBus.add(tfBus);
        JScrollPane sp = new JScrollPane(tDoc);
        sp.setPreferredSize(new Dimension(760, 340));
        JButton bAce = new JButton("Aceptar");
        bAce.setMnemonic('A');
        JButton bCan = new JButton("Cancelar");
        bAce.addActionListener(e -> aceptar());
        // Hiding rather than disposing lets the setVisible call in showDialog return; showDialog
        // then disposes the dialog itself.
        bCan.addActionListener(e -> setVisible(false));
        JPanel pBot = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pBot.add(bAce);
        pBot.add(bCan);
        getContentPane().add(pBus, BorderLayout.NORTH);
        getContentPane().add(sp, BorderLayout.CENTER);
        getContentPane().add(pBot, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(bAce);
        pack();
        setLocationRelativeTo(parent);
    }

    public static VentaGeneral showDialog(Frame parent, boolean modal, EntityManagerFactory emf) {
        DSelVentaR d = new DSelVentaR(parent, modal, emf);
        // An empty filter fills the table before the dialog appears and preselects its first row.
        d.buscar("");
        d.setVisible(true);
        // Runs after aceptar or Cancelar has hidden the modal dialog; seleccion is a plain field,
        // so it can still be read after dispose.
        d.dispose();
        return d.seleccion;
    }

    /** Lists the documents matching the text (folio or part of the client's name; "" for all). */
    public void buscar(String texto) {
        lista = ventaController.buscarDocumentos(texto);
        // The model reads lista directly, so this event must come after the assignment for the
        // table to redraw with the new rows.
        modelo.fireTableDataChanged();
        // Skipped on an empty result, where row 0 does not exist and setRowSelectionInterval would
        // throw.
        if (!lista.isEmpty()) {
            seleccionar(0);
        }
    }

    public void seleccionar(int fila) {
        tDoc.setRowSelectionInterval(fila, fila);
        // Scrolls row fila into view using its first cell's rectangle, intercell gap included.
        tDoc.scrollRectToVisible(tDoc.getCellRect(fila, 0, true));
    }

    public void aceptar() {
        int r = tDoc.getSelectedRow();
        if (r == -1) {
            JOptionPane.showMessageDialog(this, "Debes seleccionar un documento", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // convertRowIndexToModel maps a view row to lista's index; with no row sorter installed,
        // the two indexes are the same.
        seleccion = lista.get(tDoc.convertRowIndexToModel(r));
        setVisible(false);
    }

    private class DocumentosTableModel extends AbstractTableModel {

        /**
         * Day/month/year followed by 24-hour hours and minutes.
         */
        private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        private final DecimalFormat df = new DecimalFormat("#,##0.00");

        @Override
        public int getRowCount() {
            return lista.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNAS.length;
        }

        @Override
        public String getColumnName(int c) {
            return COLUMNAS[c];
        }

        @Override
        public Object getValueAt(int r, int c) {
            VentaGeneral vg = lista.get(r);
            switch (c) {
                case 0:
                    return vg.getDocumento();
                case 1:
                    // getSerie returns "" for a sale, so a sale shows just the folio (15), while
                    // an invoice with series A shows A-15.
                    return (vg.getSerie().equals("") ? "" : vg.getSerie() + "-") + vg.getFolio();
                case 2:
                    return vg.getFecha() == null ? "" : sdf.format(vg.getFecha());
                case 3:
                    // A document without a client shows an empty cell instead of failing.
                    return vg.getCliente() == null ? "" : vg.getCliente().getNombre();
                default:
                    Moneda m = vg.getMoneda();
                    // When there is no moneda or its id is 1, the cell shows total; any other
                    // moneda shows monTotal.
                    boolean nac = m == null || m.getMonId() == 1;
                    BigDecimal t = nac ? vg.getTotal() : vg.getMonTotal();
                    // A missing amount shows as 0.00. With a moneda, the number sits between its
                    // caracter and its abr: caracter "$", amount 1234.5 and abr X give "$ 1,234.50
                    // X".
                    return (m == null ? "" : m.getCaracter() + " ") + df.format(t == null ? BigDecimal.ZERO : t) + (m == null ? "" : " " + m.getAbr());
            }
        }
    }
}
