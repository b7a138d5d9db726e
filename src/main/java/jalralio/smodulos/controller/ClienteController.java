package jalralio.smodulos.controller;

import java.util.List;

import javax.persistence.EntityManager;

import jalralio.smodulos.jpa.Cliente;

/** Clients: the active ones, filtered by name or RFC (DDatosCliente). */
public class ClienteController extends Controller {

    public ClienteController() {
        super(Cliente.class);
    }

    /** Clients with status != -1 whose nombre or rfc contains texto (all when it is empty). */
    public List<Cliente> buscarClientes(String texto) {
        EntityManager em = getEntityManager();
        try {
            // Both sides are upper-cased, so the match ignores case. cliId orders clients with the
            // same name. texto must not be null.
            return em.createQuery("SELECT c FROM Cliente c WHERE c.status <> -1 AND (UPPER(c.nombre) LIKE :t OR UPPER(c.rfc) LIKE :t) ORDER BY c.nombre, c.cliId", Cliente.class)
                    .setParameter("t", "%" + texto.toUpperCase() + "%")
                    .getResultList();
        } finally {
            em.close();
        }
    }
}
