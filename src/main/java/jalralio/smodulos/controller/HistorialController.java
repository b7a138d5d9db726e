package jalralio.smodulos.controller;

import javax.persistence.EntityManager;

import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.jpa.Historial;
import jalralio.smodulos.jpa.Usuario;

/**
 * History of changes: one Historial row per change (tipo 0 alta, 1 edición) naming the entity and
 * its id, with the session user and the server time. Works inside the caller's transaction.
 */
public class HistorialController extends Controller {

    public static final int ALTA = 0;
    public static final int EDICION = 1;

    public HistorialController() {
        super(Historial.class);
    }

    public Historial createHistorial(int tipo, String entidad, Integer id, EntityManager em) {
        Historial h = new Historial();
        h.setTipo(tipo);
        h.setEntidad(entidad);
        h.setEntidadId(id);
        // Server time, not this machine's.
        h.setFecha(getSystemDate(em));
        Usuario u = HistorialAuxiliar.getUsuario();
        // Re-reads the session user in this EntityManager so the row refers to a managed Usuario.
        // Without a session user, usuario stays null.
        h.setUsuario(u == null ? null : em.find(Usuario.class, u.getUsuId()));
        em.persist(h);
        return h;
    }

    /**
     * The same as createHistorial, with the created row discarded.
     */
    public void create(int tipo, String entidad, Integer id, EntityManager em) {
        createHistorial(tipo, entidad, id, em);
    }
}
