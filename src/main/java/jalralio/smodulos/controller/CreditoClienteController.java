package jalralio.smodulos.controller;

import java.math.BigDecimal;

import javax.persistence.EntityManager;

import jalralio.smodulos.CreditoDeuda;
import jalralio.smodulos.jpa.CreditoCliente;

/** Customer credits (sales on credit). */
public class CreditoClienteController extends Controller {

    public static final int PAGADO = 2;

    public CreditoClienteController() {
        super(CreditoCliente.class);
    }

    /** What is still owed: total - abonado - the total of the active (status 1) credit notes applied. */
    public CreditoDeuda getCreditoDeuda(CreditoCliente creditoCliente) {
        EntityManager em = getEntityManager();
        try {
            CreditoCliente cc = em.find(CreditoCliente.class, creditoCliente.getCclId());
            // refresh re-reads the row from the database, so total and abonado include payments
            // saved by other sessions.
            em.refresh(cc);
            // SUM over no rows gives null, which counts as zero below. Total 1000, abonado 300 and
            // notes 200 leave 500.
            BigDecimal notas = em.createQuery("SELECT SUM(c.total) FROM CreditoClienteNotCre c WHERE c.creditoCliente.cclId = :ccl AND c.status = :sta", BigDecimal.class)
                    .setParameter("ccl", cc.getCclId())
                    .setParameter("sta", 1)
                    .getSingleResult();
            BigDecimal deuda = cc.getTotal()
                    .subtract(cc.getAbonado() == null ? BigDecimal.ZERO : cc.getAbonado())
                    .subtract(notas == null ? BigDecimal.ZERO : notas);
            return new CreditoDeuda(deuda);
        } finally {
            em.close();
        }
    }

    /** Marks the credit as paid (status 2) inside the caller's transaction. */
    public void creditoPagado(CreditoCliente creditoCliente, EntityManager em) {
        // The found entity is managed, so the status is written when the caller commits. A missing
        // credit throws NullPointerException.
        em.find(CreditoCliente.class, creditoCliente.getCclId()).setStatus(PAGADO);
    }
}
