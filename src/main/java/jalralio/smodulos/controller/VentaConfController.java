package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.VentaConf;

/** Reads VentaConf rows (find by id). */
public class VentaConfController extends Controller {

    /**
     * Binds the inherited Controller operations to VentaConf.
     */
    public VentaConfController() {
        super(VentaConf.class);
    }
}
