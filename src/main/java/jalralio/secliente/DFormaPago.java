package jalralio.secliente;

import java.awt.Frame;

import jalralio.sutil.dialogs.DDosOpciones;

/**
 * Asks the CFDI forma de pago: 1 una sola exhibición, 2 parcialidades, -1 closed.
 */
public class DFormaPago extends DDosOpciones {

    public DFormaPago(Frame parent, boolean modal) {
        super(parent, modal, "Forma de Pago", "Selecciona la forma de pago", "Pago en una sola exhibición", 'u', "Pago en parcialidades", 'p');
    }

    /**
     * Builds a new dialog on every call and returns elegir's value as described above.
     */
    public static int showDialog(Frame parent, boolean modal) {
        return new DFormaPago(parent, modal).elegir();
    }
}
