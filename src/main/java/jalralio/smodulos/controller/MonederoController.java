package jalralio.smodulos.controller;

import java.util.List;

import javax.persistence.EntityManager;

import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.jpa.Cliente;
import jalralio.smodulos.jpa.Historial;
import jalralio.smodulos.jpa.Monedero;

/** Electronic wallets (monedero) of the customers. */
public class MonederoController extends Controller {

    public MonederoController() {
        super(Monedero.class);
    }

    /** The customer's wallet, or null. */
    public Monedero buscarPorCliente(Cliente cliente) {
        EntityManager em = getEntityManager();
        try {
            // There is no ORDER BY, so if a customer has several wallets, any one of them may come
            // back.
            List<Monedero> l = em.createQuery("SELECT m FROM Monedero m WHERE m.cliente.cliId = :cli", Monedero.class)
                    .setParameter("cli", cliente.getCliId())
                    .setMaxResults(1)
                    .getResultList();
            return l.isEmpty() ? null : l.get(0);
        } finally {
            em.close();
        }
    }

    /** Saves the changed wallet inside the caller's transaction and records the edit. */
    public Historial editarConHis(Monedero monedero, EntityManager em) {
        // merge returns the managed copy, and its id is the one recorded. Later changes to the
        // argument are not tracked.
        Monedero m = em.merge(monedero);
        // Writes the change before the history row is added in the same transaction.
        em.flush();
        return HistorialAuxiliar.historialController.createHistorial(HistorialController.EDICION, Monedero.class.getSimpleName(), m.getMdrId(), em);
    }

    /**
     * Registers the edited wallet for the cloud synchronisation. This setup has no cloud account
     * (PCloud has nothing to send), so there is nothing to queue: the edit is already in the
     * history (his).
     */
    public void registrarMonederoPorEditar(Integer cliId, Historial his, EntityManager em) {
    }
}
