package jalralio.senotacredito;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import jalralio.sutil.Dialogo;

/**
 * Edits the reference of one payment form of DDevolucion (cheque number, card voucher, ...).
 * abrir names the public setter to call (e.g. "setRefCheq"); Aceptar calls it with the text.
 */
public class DReferencia extends JDialog {

    private final DDevolucion dDevolucion;
    private final JTextField tfReferencia = new JTextField(30);
    /**
     * Set by abrir; aceptar before any abrir passes a null name to getMethod, which fails and is
     * only logged.
     */
    private String setter;

    public DReferencia(Frame parent, boolean modal, DDevolucion d) {
        super(parent, modal);
        this.dDevolucion = d;
        Dialogo.addEscapeListener(this);
        setTitle("Referencia");
        // Hidden, not disposed, on close, so one instance serves repeated abrir calls.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setResizable(false);

        JPanel pCont = new JPanel(new BorderLayout(5, 5));
        pCont.setBackground(Color.WHITE);
        pCont.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel lRef = new JLabel("Referencia:");
        lRef.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        pCont.add(lRef, BorderLayout.WEST);
        tfReferencia.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        // Enter in the field accepts too.
        tfReferencia.addActionListener(e -> aceptar());
        pCont.add(tfReferencia, BorderLayout.CENTER);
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
        pack();
    }

    /**
     * Shows the dialog (modal) with the current reference.
     * @param setter name of the public setter of DDevolucion that receives the reference
     * @param referencia current reference (null counts as empty)
     */
    public void abrir(String setter, String referencia) {
        this.setter = setter;
        tfReferencia.setText(referencia == null ? "" : referencia);
        tfReferencia.selectAll();
        setLocationRelativeTo(getParent());
        tfReferencia.requestFocusInWindow();
        setVisible(true);
    }

    /** Writes the reference back through the named setter and closes. */
    public void aceptar() {
        try {
            // getMethod finds public methods only, including inherited ones, and here only one
            // taking exactly one String.
            Method m = DDevolucion.class.getMethod(setter, String.class);
            // The text is trimmed, so blank input reaches the setter as an empty string, never
            // null.
            m.invoke(dDevolucion, tfReferencia.getText().trim());
        } catch (Exception ex) {
            Logger.getLogger(DReferencia.class.getName()).log(Level.SEVERE, null, ex);
        }
        setVisible(false);
    }
}
