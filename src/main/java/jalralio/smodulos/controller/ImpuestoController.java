/*
 * Caches the active taxes in memory, ordered by orden then impId; updateListaImpuestosActivos must
 * run before the getter returns anything but an empty list.
 */
package jalralio.smodulos.controller;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import jalralio.smodulos.jpa.Impuesto;

/** Taxes: keeps the list of active taxes, ordered by orden, reloaded on request. */
public class ImpuestoController extends Controller {

    private List<Impuesto> listaImpuestosActivos = new ArrayList<>();

    public ImpuestoController() {
        super(Impuesto.class);
    }

    public void updateListaImpuestosActivos() {
        EntityManager em = getEntityManager();
        try {
            // A new list replaces the field instead of the old one being refilled, so lists handed
            // out earlier keep their old contents.
            listaImpuestosActivos = new ArrayList<>(em.createQuery("SELECT i FROM Impuesto i WHERE i.activo = :act ORDER BY i.orden, i.impId", Impuesto.class)
                    .setParameter("act", true)
                    .getResultList());
        } finally {
            em.close();
        }
    }

    public List<Impuesto> getListaImpuestosActivos() {
        return listaImpuestosActivos;
    }
}
