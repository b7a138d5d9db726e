package jalralio.senotacredito;

import java.awt.Frame;

import jalralio.sutil.dialogs.DDosOpciones;

/**
 * Asks the kind of credit note: 1 devolución (return of goods), 2 descuento (discount), -1 closed.
 */
public class DTipoNotaCredito extends DDosOpciones {

    public DTipoNotaCredito(Frame parent, boolean modal) {
        // The first option is devolución and the second descuento; swapping them swaps the codes
        // elegir returns.
        super(parent, modal, "Tipo de Nota de Crédito", "Selecciona el tipo", "Devolución de mercancía", 'v', "Descuento / bonificación", 's');
    }

    public static int showDialog(Frame parent, boolean modal) {
        return new DTipoNotaCredito(parent, modal).elegir();
    }
}
