/*
 * Reads the next folio for credit notes and updates fields of a note that the caller's
 * EntityManager already manages. Each getNextFolio method gets its own EntityManager from the base
 * class, runs one MAX query and closes it in finally. The actualizar methods work differently:
 * they take the caller's EntityManager, find the note in it and call setters. Flushing and
 * committing are left to the caller, so the changes reach the database only when that transaction
 * commits.
 */
package jalralio.smodulos.controller;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import javax.persistence.EntityManager;

import jalralio.smodulos.jpa.NotaCredito;
import jalralio.smodulos.jpa.SerieCfdi;

/**
 * Credit notes: next folios, and the updates PNotaCredito makes to a note it has just persisted
 * (inside its transaction).
 */
public class NotaCreditoController extends Controller {

    public NotaCreditoController() {
        super(NotaCredito.class);
    }

    /** Next folio of the notes without CFDI: highest folioNC + 1, or 1. */
    public BigInteger getNextFolio() {
        EntityManager em = getEntityManager();
        try {
            // MAX over an empty table yields null, and the next line turns that into folio 1. When
            // the highest folioNC is 41, the result is 42. Only folioNC is read here, so the
            // per-series folio column plays no part in this count.
            BigInteger max = em.createQuery("SELECT MAX(n.folioNC) FROM NotaCredito n", BigInteger.class)
                    .getSingleResult();
            return max == null ? BigInteger.ONE : max.add(BigInteger.ONE);
        } finally {
            em.close();
        }
    }

    /** Next folio of a CFDI series: highest folio of the notes of that series + 1, or 1. */
    public BigInteger getNextFolio(SerieCfdi serie) {
        EntityManager em = getEntityManager();
        try {
            // Filtering by the series id makes each series number its notes separately. A series
            // with no notes yet starts at 1 even if other series are far along.
            BigInteger max = em.createQuery("SELECT MAX(n.folio) FROM NotaCredito n WHERE n.serieNotaCredito.scfId = :scf", BigInteger.class)
                    .setParameter("scf", serie.getScfId())
                    .getSingleResult();
            return max == null ? BigInteger.ONE : max.add(BigInteger.ONE);
        } finally {
            em.close();
        }
    }

    public void actualizarSubtotal(Integer ncrId, BigDecimal subtotal, EntityManager em) {
        // find returns the managed instance, so calling the setter is enough for the new value to
        // be written on the caller's next flush. An ncrId with no row makes find return null, and
        // this line then throws NullPointerException.
        em.find(NotaCredito.class, ncrId).setSubtotal(subtotal);
    }

    public void actualizarMonSubtotal(Integer ncrId, BigDecimal monSubtotal, EntityManager em) {
        em.find(NotaCredito.class, ncrId).setMonSubtotal(monSubtotal);
    }

    public void actualizarSubtotal0(Integer ncrId, BigDecimal subtotal0, BigDecimal monSubtotal0, EntityManager em) {
        // Both the plain and the mon-prefixed subtotal0 values are set on the same managed
        // instance, so they are written together in one flush.
        NotaCredito nc = em.find(NotaCredito.class, ncrId);
        nc.setSubtotal0(subtotal0);
        nc.setMonSubtotal0(monSubtotal0);
    }

    public void actualizarTimbrado(Integer ncrId, String noCertificadoSAT, Date fechaTimbrado, String selloCFD, String selloSAT, String uuid, String cadenaOriginalSat, String noCertificado, EntityManager em) {
        // The seven stamp values are set on one managed instance, so they all reach the database
        // in the same flush and commit of the caller's transaction. As in the other updates, an
        // unknown ncrId throws NullPointerException.
        NotaCredito nc = em.find(NotaCredito.class, ncrId);
        nc.setNoCertificadoSAT(noCertificadoSAT);
        nc.setFechaTimbrado(fechaTimbrado);
        nc.setSelloCFD(selloCFD);
        nc.setSelloSAT(selloSAT);
        nc.setUuid(uuid);
        nc.setCadenaOriginalSat(cadenaOriginalSat);
        nc.setNoCertificado(noCertificado);
    }
}
