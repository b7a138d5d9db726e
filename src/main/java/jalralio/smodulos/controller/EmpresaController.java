package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.Empresa;

/** Reads Empresa rows (find by id). */
public class EmpresaController extends Controller {

    public EmpresaController() {
        // Only the inherited find and getSystemDate apply; nothing is added here.
        super(Empresa.class);
    }
}
