package jalralio.smodulos.controller;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;

import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.DetalleN;
import jalralio.smodulos.jpa.DetallePaqN;
import jalralio.smodulos.jpa.Historial;

/** Articles: stock put back by credit notes, and lookup of the internal articles. */
public class ArticuloController extends Controller {

    public ArticuloController() {
        super(Articulo.class);
    }

    /**
     * Puts the quantity of a credit-note line back into stock: into the article's existencia and,
     * for a package line, into each component's (its own quantity). A line with no sale line
     * behind it (a discount note) returns no goods and changes nothing. Inside the caller's
     * transaction; the rows are locked while they are updated.
     */
    public void updateExistenciaNC(DetalleN dn, Historial his, EntityManager em) {
        // A line without an article is skipped as well.
        if (dn.getDetalleV() == null || dn.getArticulo() == null) {
            return;
        }
        sumarExistencia(dn.getArticulo().getArtId(), dn.getCantidad(), em);
        // A null component list means a plain article, with nothing more to add.
        if (dn.getDetallePaqNList() != null) {
            for (DetallePaqN dpn : dn.getDetallePaqNList()) {
                sumarExistencia(dpn.getDetallePaqNPK().getArticulo(), dpn.getCantidad(), em);
            }
        }
    }

    private void sumarExistencia(Integer artId, BigDecimal cantidad, EntityManager em) {
        // The pessimistic lock holds the row until the caller's transaction ends, so concurrent
        // updates add to the current value instead of overwriting it. JPA throws if no transaction
        // is active.
        Articulo a = em.find(Articulo.class, artId, LockModeType.PESSIMISTIC_WRITE);
        // A missing article or a null quantity is ignored. A null existencia counts as zero: null
        // plus 2 gives 2.
        if (a != null && cantidad != null) {
            a.setExistencia((a.getExistencia() == null ? BigDecimal.ZERO : a.getExistencia()).add(cantidad));
        }
    }

    /**
     * The article with that clave and tipo whatever its status, deleted (-1) included: the
     * internal articles (AJXRED1 ...) may be marked deleted and are still used. An active one is
     * preferred when there are several. Null when there is none.
     */
    public Articulo buscarArticuloEliminado(String clave, int tipo) {
        EntityManager em = getEntityManager();
        try {
            // status DESC puts a higher status before a deleted one (-1), and artId breaks ties so
            // the pick is stable. setMaxResults keeps only that first row.
            List<Articulo> l = em.createQuery("SELECT a FROM Articulo a WHERE a.clave = :clave AND a.tipo = :tipo ORDER BY a.status DESC, a.artId", Articulo.class)
                    .setParameter("clave", clave)
                    .setParameter("tipo", tipo)
                    .setMaxResults(1)
                    .getResultList();
            return l.isEmpty() ? null : l.get(0);
        } finally {
            em.close();
        }
    }
}
