/*
 * Shows a list of sellers loaded through VendedorController and hands back the one the user picks.
 * The constructor loads the list, preselects the first row, and wires double-click, the Aceptar
 * button and Enter (the default button) to aceptar. aceptar stores the choice and disposes the
 * dialog; Cancelar disposes without storing. abrir builds and shows the dialog, then reads
 * vendedor once setVisible returns.
 */
package jalralio.sevendedores;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.persistence.EntityManagerFactory;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import jalralio.smodulos.controller.VendedorController;
import jalralio.smodulos.jpa.Vendedor;
import jalralio.sutil.Dialogo;

/**
 * Chooses a seller among the active ones; null when closed.
 */
public class DSelVendedor extends JDialog {

    /**
     * Holds only Vendedor objects, which the renderer below relies on when it casts each value.
     */
    private final JList<Vendedor> lVen = new JList<>();
    /**
     * Stays null unless aceptar runs with a row selected, so closing the window or pressing
     * Cancelar yields null.
     */
    private Vendedor vendedor;

    public DSelVendedor(Frame parent, boolean modal, EntityManagerFactory emf) {
        super(parent, "Seleccionar Vendedor", modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        Dialogo.addEscapeListener(this, true);
        VendedorController vendedorController = new VendedorController();
        vendedorController.setEntityManagerFactory(emf);
        lVen.setListData(vendedorController.listaVendedores().toArray(new Vendedor[0]));
        lVen.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lVen.setVisibleRowCount(12);
        lVen.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Passing the name instead of the Vendedor makes the default renderer show
                // getNombre() as the row's text rather than the object's toString().
                return super.getListCellRendererComponent(list, ((Vendedor) value).getNombre(), index, isSelected, cellHasFocus);
            }
        });
        // Preselecting row 0 lets Enter accept at once; with an empty list there is no selection
        // and aceptar does nothing.
        if (lVen.getModel().getSize() > 0) {
            lVen.setSelectedIndex(0);
        }
        lVen.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    aceptar();
                }
            }
        });
        JScrollPane sp = new JScrollPane(lVen);
        sp.setBorder(BorderFactory.createTitledBorder("Vendedores"));
        sp.setPreferredSize(new java.awt.Dimension(320, 260));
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

    public void aceptar() {
        // Without a selection the dialog stays open and vendedor keeps its previous value.
        if (lVen.getSelectedValue() == null) {
            return;
        }
        vendedor = lVen.getSelectedValue();
        dispose();
    }

    /** The last argument is part of the callers' signature; the list is always the active sellers. */
    public static Vendedor abrir(Frame parent, boolean modal, EntityManagerFactory emf, boolean flag) {
        DSelVendedor d = new DSelVendedor(parent, modal, emf);
        // setVisible waits for the dialog to close only when modal is true; otherwise it returns
        // at once and vendedor is still null.
        d.setVisible(true);
        return d.vendedor;
    }
}
