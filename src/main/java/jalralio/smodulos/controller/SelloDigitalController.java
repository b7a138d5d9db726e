package jalralio.smodulos.controller;

import java.util.List;

import javax.persistence.EntityManager;

import jalralio.smodulos.jpa.SelloDigital;

/** Digital seals (CSD) of the company. */
public class SelloDigitalController extends Controller {

    public SelloDigitalController() {
        super(SelloDigital.class);
    }

    /** The seal marked as selected, or null when none is. */
    public SelloDigital selloDigitalSeleccionado() {
        EntityManager em = getEntityManager();
        try {
            // If more than one seal is marked, the lowest sdiId wins. The ORDER BY makes that
            // choice the same on every call.
            List<SelloDigital> l = em.createQuery("SELECT s FROM SelloDigital s WHERE s.seleccionado = :sel ORDER BY s.sdiId", SelloDigital.class)
                    .setParameter("sel", true)
                    .setMaxResults(1)
                    .getResultList();
            return l.isEmpty() ? null : l.get(0);
        } finally {
            em.close();
        }
    }
}
