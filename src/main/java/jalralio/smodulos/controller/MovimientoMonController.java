package jalralio.smodulos.controller;

import javax.persistence.EntityManager;

import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.jpa.Historial;
import jalralio.smodulos.jpa.MovimientoMon;

/** Wallet movements. */
public class MovimientoMonController extends Controller {

    /**
     * Binds the inherited Controller operations to MovimientoMon.
     */
    public MovimientoMonController() {
        super(MovimientoMon.class);
    }

    /** Persists the movement inside the caller's transaction and records it in the history. */
    public Historial crearConHis(MovimientoMon movimientoMon, EntityManager em) {
        em.persist(movimientoMon);
        // The flush writes the row now, so getMmoId() already holds the generated id that the
        // history entry records.
        em.flush();
        return HistorialAuxiliar.historialController.createHistorial(HistorialController.ALTA, MovimientoMon.class.getSimpleName(), movimientoMon.getMmoId(), em);
    }

    /** Saves a changed movement in its own transaction. */
    public void editar(MovimientoMon movimientoMon) {
        EntityManager em = getEntityManager();
        try {
            em.getTransaction().begin();
            em.merge(movimientoMon);
            em.getTransaction().commit();
        } finally {
            // The transaction is still active here only when merge or commit threw; it is rolled
            // back before the manager is closed.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }
}
