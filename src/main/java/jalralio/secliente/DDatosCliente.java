/*
 * Lists the clients that ClienteController.buscarClientes returns for the text in the search
 * field, and re-runs the search on every edit. It hands the selected client to the ICliente given
 * at construction. abrir clears the search, preselects a client by id and shows the dialog.
 * Aceptar, Enter or a double click pass the selected row to ICliente.setCliente and hide the
 * dialog, while Cancelar only hides it. The table model reads the lista field directly, so each
 * search replaces lista and then signals the table.
 */
package jalralio.secliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;

import jalralio.smodulos.controller.ClienteController;
import jalralio.smodulos.jpa.Cliente;
import jalralio.sutil.Dialogo;

/**
 * Chooses the credit note's client among the active clients (filter by name or RFC); the choice
 * goes to ICliente.setCliente.
 */
public class DDatosCliente extends JDialog {

    private final ICliente iCli;
    private final ClienteController clienteController = new ClienteController();
    /**
     * Replaced, not modified, on every search; the model and aceptar read it by row index.
     */
    private List<Cliente> lista = new ArrayList<>();
    private final ClienteTableModel modelo = new ClienteTableModel();
    private final JTable tCli = new JTable(modelo);
    private final JTextField tfBus = new JTextField(25);

    public DDatosCliente(Frame parent, boolean modal, ICliente icli, EntityManagerFactory emf) {
        super(parent, "Seleccionar Cliente", modal);
        Dialogo.addEscapeListener(this);
        this.iCli = icli;
        clienteController.setEntityManagerFactory(emf);
        tCli.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tCli.getColumnModel().getColumn(0).setPreferredWidth(340);
        tCli.getColumnModel().getColumn(1).setPreferredWidth(140);
        // A double click accepts the row that its first click selected.
        tCli.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    aceptar();
                }
            }
        });
        // Each insert, delete or attribute change of the search text queries the controller again
        // and resets the selection to the first row.
        tfBus.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                filtrar(null);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                filtrar(null);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                filtrar(null);
            }
        });
        JLabel lBus = new JLabel("Buscar (nombre o RFC):");
        lBus.setDisplayedMnemonic('B');
        lBus.setLabelFor(tfBus);
        JPanel pBus = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pBus.add(lBus);
        pBus.add(tfBus);
        JScrollPane sp = new JScrollPane(tCli);
        sp.setPreferredSize(new java.awt.Dimension(520, 300));
        JButton bAce = new JButton("Aceptar");
        JButton bCan = new JButton("Cancelar");
        bAce.addActionListener(e -> aceptar());
        bCan.addActionListener(e -> setVisible(false));
        JPanel pBot = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pBot.add(bAce);
        pBot.add(bCan);
        getContentPane().add(pBus, BorderLayout.NORTH);
        getContentPane().add(sp, BorderLayout.CENTER);
        getContentPane().add(pBot, BorderLayout.SOUTH);
        // Enter anywhere in the dialog triggers Aceptar.
        getRootPane().setDefaultButton(bAce);
        pack();
    }

    /** Opens with cliente (may be null) selected. */
    public void abrir(Cliente cliente) {
        // Clearing a non-empty field fires removeUpdate, which already filters with no
        // preselection. The explicit filtrar(cliente) that follows is what applies the
        // preselection, and it is the only filtering when the field was already empty.
        tfBus.setText("");
        filtrar(cliente);
        setLocationRelativeTo(getParent());
        tfBus.requestFocusInWindow();
        setVisible(true);
    }

    private void filtrar(Cliente sel) {
        lista = clienteController.buscarClientes(tfBus.getText().trim());
        // A full data change clears the JTable selection, so a row is selected again below.
        modelo.fireTableDataChanged();
        // Picks the given client when it is in the new list, otherwise the first row; an empty
        // list leaves nothing selected, which aceptar then reports.
        if ((sel == null || !seleccionar(sel)) && !lista.isEmpty()) {
            tCli.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Matches by getCliId rather than by reference, so a Cliente loaded elsewhere still finds its
     * row; cliente must not be null. Returns false, changing nothing, when the id is not listed.
     */
    public boolean seleccionar(Cliente cliente) {
        for (int i = 0; i < lista.size(); i++) {
            if (lista.get(i).getCliId().equals(cliente.getCliId())) {
                tCli.setRowSelectionInterval(i, i);
                tCli.scrollRectToVisible(tCli.getCellRect(i, 0, true));
                return true;
            }
        }
        return false;
    }

    public void aceptar() {
        int r = tCli.getSelectedRow();
        if (r == -1) {
            JOptionPane.showMessageDialog(this, "Debes seleccionar un cliente", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // convertRowIndexToModel maps the view row back to lista's index.
        iCli.setCliente(lista.get(tCli.convertRowIndexToModel(r)));
        setVisible(false);
    }

    private class ClienteTableModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return lista.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int c) {
            return c == 0 ? "Nombre" : "RFC";
        }

        @Override
        public Object getValueAt(int r, int c) {
            Cliente cl = lista.get(r);
            return c == 0 ? cl.getNombre() : cl.getRfc();
        }
    }
}
