package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.Moneda;

/** Reads Moneda rows (find by id). */
public class MonedaController extends Controller {

    public MonedaController() {
        // Only the inherited find and getSystemDate apply; nothing is added here.
        super(Moneda.class);
    }
}
