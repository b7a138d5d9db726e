package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.TipoPago;

/** Reads TipoPago rows (find by id). */
public class TipoPagoController extends Controller {

    /**
     * Binds the inherited Controller operations to TipoPago.
     */
    public TipoPagoController() {
        super(TipoPago.class);
    }
}
