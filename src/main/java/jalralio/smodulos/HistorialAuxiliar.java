package jalralio.smodulos;

import jalralio.smodulos.controller.HistorialController;
import jalralio.smodulos.jpa.Usuario;

/**
 * Session holder for the history: the controller that writes it and the user of the session, both
 * set once by the start.
 */
public class HistorialAuxiliar {

    /**
     * Public and static, null until the start sets it. LoteController and MonederoController call
     * it without checking.
     */
    public static HistorialController historialController;
    private static Usuario usuario;

    public static Usuario getUsuario() {
        return usuario;
    }

    public static void setUsuario(Usuario usuario) {
        HistorialAuxiliar.usuario = usuario;
    }
}
