package jalralio.senotacredito;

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
 * Asks the kind of credit note: 1 devolución (return of goods), 2 descuento (discount), -1 closed.
 */
public class DTipoNotaCredito extends JDialog {

    private final JRadioButton rbDev = new JRadioButton("Devolución de mercancía", true);
    private final JRadioButton rbDes = new JRadioButton("Descuento / bonificación");
    private int tipo = -1;

    public DTipoNotaCredito(Frame parent, boolean modal) {
        super(parent, "Tipo de Nota de Crédito", modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        Dialogo.addEscapeListener(this, true);
        rbDev.setMnemonic('v');
        rbDes.setMnemonic('s');
        ButtonGroup bg = new ButtonGroup();
        bg.add(rbDev);
        bg.add(rbDes);
        JPanel pOpc = new JPanel(new GridLayout(0, 1, 4, 4));
        pOpc.setBorder(BorderFactory.createTitledBorder("Selecciona el tipo de nota de crédito"));
        pOpc.add(rbDev);
        pOpc.add(rbDes);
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

    /** 1 devolución, 2 descuento. */
    public void seleccionar(int tipo) {
        (tipo == 2 ? rbDes : rbDev).setSelected(true);
    }

    public void aceptar() {
        tipo = rbDes.isSelected() ? 2 : 1;
        dispose();
    }

    public static int showDialog(Frame parent, boolean modal) {
        DTipoNotaCredito d = new DTipoNotaCredito(parent, modal);
        d.setVisible(true);
        return d.tipo;
    }
}
