/*
 * Lists sellers that are not marked with status -1. Each call uses an EntityManager that is opened
 * and closed in finally.
 */
package jalralio.smodulos.controller;

import java.util.List;

import javax.persistence.EntityManager;

import jalralio.smodulos.jpa.Vendedor;

/** Sellers: the active ones (DSelVendedor). */
public class VendedorController extends Controller {

    public VendedorController() {
        super(Vendedor.class);
    }

    /** Sellers with status != -1, by name. */
    public List<Vendedor> listaVendedores() {
        EntityManager em = getEntityManager();
        try {
            // Sorting by vndId after nombre gives sellers with the same name a stable order from
            // one call to the next.
            return em.createQuery("SELECT v FROM Vendedor v WHERE v.status <> -1 ORDER BY v.nombre, v.vndId", Vendedor.class)
                    .getResultList();
        } finally {
            em.close();
        }
    }
}
