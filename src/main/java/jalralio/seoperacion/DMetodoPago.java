/*
 * Shows a fixed list of payment-method names in a dialog and reports the one chosen. showDialog
 * builds a fresh dialog and preselects an index. While the dialog is modal, it blocks in
 * setVisible, then reads the metodo field, which aceptar sets just before disposing. Cancelar or
 * closing the window dispose without setting it, so the result is null. With modal false,
 * setVisible returns at once and the result is read before the user can choose.
 */
package jalralio.seoperacion;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.persistence.EntityManagerFactory;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import jalralio.smodulos.jpa.Cliente;
import jalralio.sutil.Dialogo;

/**
 * Asks the CFDI 3.2 método de pago; returns its text, or null when closed. The option indices are
 * the ones PNotaCredito.crearNotaCredito preselects from the first refund payment type
 * (efectivo 0, cheque 1, transferencia 2, vales 3, tarjeta 4, anything else 6).
 */
public class DMetodoPago extends JDialog {

    /**
     * Position matters: indices passed to seleccionar refer to this order, so inserting an entry
     * shifts every later one.
     */
    static final String[] METODOS = {
        "Efectivo",
        "Cheque",
        "Transferencia",
        "Vales de despensa",
        "Tarjeta de crédito",
        "Tarjeta de débito",
        "No identificado"
    };
    private final JList<String> lMet = new JList<>(METODOS);
    /**
     * Stays null unless aceptar runs while an entry is selected.
     */
    private String metodo;

    public DMetodoPago(Frame parent, boolean modal) {
        super(parent, "Método de Pago", modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        Dialogo.addEscapeListener(this, true);
        lMet.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Makes every entry visible without scrolling.
        lMet.setVisibleRowCount(METODOS.length);
        lMet.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click accepts the entry at once; single clicks only select.
                if (e.getClickCount() == 2) {
                    aceptar();
                }
            }
        });
        JScrollPane sp = new JScrollPane(lMet);
        sp.setBorder(BorderFactory.createTitledBorder("Selecciona el método de pago"));
        JButton bAce = new JButton("Aceptar");
        JButton bCan = new JButton("Cancelar");
        bAce.addActionListener(e -> aceptar());
        bCan.addActionListener(e -> dispose());
        JPanel pBot = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pBot.add(bAce);
        pBot.add(bCan);
        getContentPane().add(sp, BorderLayout.CENTER);
        getContentPane().add(pBot, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(bAce);
        pack();
        setLocationRelativeTo(parent);
    }

    public void seleccionar(int indice) {
        // Out-of-range indices such as -1 are ignored and leave nothing selected, so Aceptar does
        // nothing until the user picks an entry.
        if (indice >= 0 && indice < METODOS.length) {
            lMet.setSelectedIndex(indice);
            lMet.ensureIndexIsVisible(indice);
        }
    }

    public void aceptar() {
        // With no selection the dialog simply stays open.
        if (lMet.getSelectedValue() == null) {
            return;
        }
        metodo = lMet.getSelectedValue();
        // Disposes rather than hides, because showDialog creates a new dialog on every call.
        dispose();
    }

    /** emf and cliente are part of the callers' signature; the option list does not depend on them. */
    public static String showDialog(Frame parent, boolean modal, int seleccion, EntityManagerFactory emf, Cliente cliente) {
        DMetodoPago d = new DMetodoPago(parent, modal);
        d.seleccionar(seleccion);
        d.setVisible(true);
        return d.metodo;
    }
}
