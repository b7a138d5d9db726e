package jalralio.smodulos.controller;

import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;

import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.jpa.Historial;
import jalralio.smodulos.jpa.Lote;

/** Lots: new lots and stock returned to existing ones, inside the caller's transaction. */
public class LoteController extends Controller {

    public LoteController() {
        super(Lote.class);
    }

    /** Persists a new lot and records it in the history. */
    public Historial crearConHis(Lote lote, EntityManager em) {
        em.persist(lote);
        // flush writes the row so a generated lotId is available to the history entry.
        em.flush();
        // historialController must already be set, or this throws NullPointerException.
        return HistorialAuxiliar.historialController.createHistorial(HistorialController.ALTA, Lote.class.getSimpleName(), lote.getLotId(), em);
    }

    /** Adds the returned quantity to the lot's current stock (exisActual). */
    public void updateExistenciaActualNC(Lote lote, BigDecimal cantidad, EntityManager em) {
        Lote l = em.find(Lote.class, lote.getLotId(), LockModeType.PESSIMISTIC_WRITE);
        // Locked until the transaction ends. A null exisActual counts as zero: null plus 3 gives
        // 3.
        l.setExisActual((l.getExisActual() == null ? BigDecimal.ZERO : l.getExisActual()).add(cantidad));
    }
}
