package jalralio.secliente;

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
 * Asks the CFDI forma de pago: 1 una sola exhibición, 2 parcialidades, -1 closed.
 */
public class DFormaPago extends JDialog {

    private final JRadioButton rbUna = new JRadioButton("Pago en una sola exhibición", true);
    private final JRadioButton rbPar = new JRadioButton("Pago en parcialidades");
    private int forma = -1;

    public DFormaPago(Frame parent, boolean modal) {
        super(parent, "Forma de Pago", modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        Dialogo.addEscapeListener(this, true);
        rbUna.setMnemonic('u');
        rbPar.setMnemonic('p');
        ButtonGroup bg = new ButtonGroup();
        bg.add(rbUna);
        bg.add(rbPar);
        JPanel pOpc = new JPanel(new GridLayout(0, 1, 4, 4));
        pOpc.setBorder(BorderFactory.createTitledBorder("Selecciona la forma de pago"));
        pOpc.add(rbUna);
        pOpc.add(rbPar);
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

    /** 1 una sola exhibición, 2 parcialidades. */
    public void seleccionar(int forma) {
        (forma == 2 ? rbPar : rbUna).setSelected(true);
    }

    public void aceptar() {
        forma = rbPar.isSelected() ? 2 : 1;
        dispose();
    }

    public static int showDialog(Frame parent, boolean modal) {
        DFormaPago d = new DFormaPago(parent, modal);
        d.setVisible(true);
        return d.forma;
    }
}
