/*
 * Asks a question with two radio options. The protected constructor builds, sizes and centres the
 * dialog, and elegir shows it and returns opcion. aceptar sets opcion before disposing, and any
 * other way out leaves it at -1.
 */
package jalralio.sutil.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import jalralio.sutil.Dialogo;

/**
 * Modal choice between two options: 1 the first (preselected), 2 the second, -1 closed.
 */
public class DDosOpciones extends JDialog {

    private final JRadioButton rb1;
    private final JRadioButton rb2;
    /**
     * Stays -1 unless aceptar runs; Cancelar and closing the window dispose without touching it.
     */
    private int opcion = -1;

    protected DDosOpciones(Frame parent, boolean modal, String titulo, String pregunta, String op1, char m1, String op2, char m2) {
        super(parent, titulo, modal);
        // When the dialog is modal, the setVisible in elegir returns once any of these disposals
        // happens, so opcion is read after the dialog is gone.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        Dialogo.addEscapeListener(this, true);
        // The first option starts selected, so Aceptar with no change returns 1.
        rb1 = new JRadioButton(op1, true);
        rb2 = new JRadioButton(op2);
        rb1.setMnemonic(m1);
        rb2.setMnemonic(m2);
        ButtonGroup bg = new ButtonGroup();
        bg.add(rb1);
        bg.add(rb2);
        JPanel pOpc = new JPanel(new GridLayout(0, 1, 4, 4));
        pOpc.setBorder(BorderFactory.createTitledBorder(pregunta));
        pOpc.add(rb1);
        pOpc.add(rb2);
        JButton bAce = new JButton("Aceptar");
        JButton bCan = new JButton("Cancelar");
        bAce.addActionListener(e -> aceptar());
        bCan.addActionListener(e -> dispose());
        JPanel pBot = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pBot.add(bAce);
        pBot.add(bCan);
        getContentPane().add(pOpc, BorderLayout.CENTER);
        getContentPane().add(pBot, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(bAce);
        pack();
        setResizable(false);
        setLocationRelativeTo(parent);
    }

    public void aceptar() {
        // The two buttons share one group, so "not the second" means the first.
        opcion = rb2.isSelected() ? 2 : 1;
        dispose();
    }

    /** Shows the dialog and returns the option chosen. */
    protected int elegir() {
        setVisible(true);
        return opcion;
    }
}
