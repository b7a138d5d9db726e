package jalralio.smodulos.controller;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import jalralio.smodulos.VentaGeneral;
import jalralio.smodulos.jpa.DetalleV;
import jalralio.smodulos.jpa.Factura;
import jalralio.smodulos.jpa.Facturacbb;
import jalralio.smodulos.jpa.Facturacfdi;
import jalralio.smodulos.jpa.Venta;

/**
 * Sales and the documents a credit note can be made from: sales issued as Ticket, Remisión or
 * Nota, and invoices (Factura, Factura CBB, Factura CFDI). Cancelled documents (status -1) are
 * never offered.
 */
public class VentaController extends Controller {

    /** Most documents of each kind listed by {@link #buscarDocumentos(String)}. */
    private static final int MAX_POR_TIPO = 100;

    public VentaController() {
        super(Venta.class);
    }

    /** The sale's lines, in a new list the caller may change. */
    public List<DetalleV> obtenerDetalle(Venta venta) {
        EntityManager em = getEntityManager();
        try {
            Venta v = em.find(Venta.class, venta.getVenId());
            // A sale that no longer exists gives an empty list, not null. The copy reads the lines
            // while the manager is still open.
            return v == null ? new ArrayList<>() : new ArrayList<>(v.getDetalleVList());
        } finally {
            em.close();
        }
    }

    /**
     * Ticket, Remision and Nota are queried by entity name. d is the document and v its sale, and
     * cancelled sales are left out.
     */
    private static final String VENTA_POR_FOLIO = " d JOIN d.venta v WHERE d.folio = :folio AND v.status <> -1";
    /**
     * An empty serie matches invoices stored with '' and those with NULL. E.g. serie "" with folio
     * 12 finds either form.
     */
    private static final String FACTURA_POR_FOLIO = " f WHERE f.folio = :folio AND f.status <> -1"
            + " AND (f.serie = :serie OR (:serie = '' AND f.serie IS NULL))";
    // Filter of the list: a folio, or a text in the client's name ("%" lists all).
    private static final String FILTRO_VENTA = " d JOIN d.venta v LEFT JOIN v.cliente c WHERE v.status <> -1"
            + " AND (d.folio = :folio OR COALESCE(UPPER(c.nombre), '') LIKE :nombre) ORDER BY v.fecha DESC";
    /**
     * LEFT JOIN keeps documents without a client. COALESCE turns their null name into '', which
     * only the "%%" pattern matches.
     */
    private static final String FILTRO_FACTURA = " f LEFT JOIN f.cliente c WHERE f.status <> -1"
            + " AND (f.folio = :folio OR COALESCE(UPPER(c.nombre), '') LIKE :nombre) ORDER BY f.fecha DESC";

    /**
     * One document by its prefix (VentaGeneral.getDocumentoCorto(): T, R, N, F, FCBB, FCFDI),
     * series ("" for sales and invoices without series) and folio. Null when there is none.
     */
    public VentaGeneral buscarDocumento(String tipo, String serie, Long folio) {
        EntityManager em = getEntityManager();
        try {
            // tipo must not be null, because a switch on a null String throws
            // NullPointerException. An unknown prefix gives null.
            switch (tipo) {
                case "T":
                    return venta(em.createQuery("SELECT v FROM Ticket" + VENTA_POR_FOLIO, Venta.class), folio);
                case "R":
                    return venta(em.createQuery("SELECT v FROM Remision" + VENTA_POR_FOLIO, Venta.class), folio);
                case "N":
                    return venta(em.createQuery("SELECT v FROM Nota" + VENTA_POR_FOLIO, Venta.class), folio);
                case "F": {
                    List<Factura> l = factura(em.createQuery("SELECT f FROM Factura" + FACTURA_POR_FOLIO, Factura.class), serie, folio);
                    // The slot used in the three-argument constructor gives the kind: sale first,
                    // Factura second, Factura CBB third.
                    return l.isEmpty() ? null : new VentaGeneral(null, l.get(0), null);
                }
                case "FCBB": {
                    List<Facturacbb> l = factura(em.createQuery("SELECT f FROM Facturacbb" + FACTURA_POR_FOLIO, Facturacbb.class), serie, folio);
                    return l.isEmpty() ? null : new VentaGeneral(null, null, l.get(0));
                }
                case "FCFDI": {
                    List<Facturacfdi> l = factura(em.createQuery("SELECT f FROM Facturacfdi" + FACTURA_POR_FOLIO, Facturacfdi.class), serie, folio);
                    return l.isEmpty() ? null : new VentaGeneral(l.get(0));
                }
                default:
                    return null;
            }
        } finally {
            em.close();
        }
    }

    private static VentaGeneral venta(TypedQuery<Venta> q, Long folio) {
        // When several documents share the folio, only the first row returned is used. No order is
        // set for this query.
        List<Venta> l = q.setParameter("folio", folio).setMaxResults(1).getResultList();
        return l.isEmpty() ? null : new VentaGeneral(l.get(0), null, null);
    }

    private static <T> List<T> factura(TypedQuery<T> q, String serie, Long folio) {
        return q.setParameter("folio", folio).setParameter("serie", serie).setMaxResults(1).getResultList();
    }

    /**
     * The documents a note can be made from, newest first (at most MAX_POR_TIPO of each kind).
     * filtro: "" for all; otherwise documents with that folio or with the text in the client's
     * name.
     */
    public List<VentaGeneral> buscarDocumentos(String filtro) {
        // A null filter is treated as "", which lists everything.
        String f = filtro == null ? "" : filtro.trim();
        // Only 1 to 18 digits are parsed, which always fits in a Long. E.g. "0042" gives 42, while
        // "abc" gives -1, so only the name test can match.
        Long folio = f.matches("\\d{1,18}") ? Long.valueOf(f) : -1L;
        // "" becomes "%%" and matches every name. Any % or _ the user types acts as a LIKE
        // wildcard.
        String nombre = "%" + f.toUpperCase() + "%";
        List<VentaGeneral> l = new ArrayList<>();
        EntityManager em = getEntityManager();
        try {
            // Each kind is capped at MAX_POR_TIPO before merging, so at most 600 documents come
            // back.
            for (Venta v : filtrar(em.createQuery("SELECT v FROM Ticket" + FILTRO_VENTA, Venta.class), folio, nombre)) {
                l.add(new VentaGeneral(v, null, null));
            }
            for (Venta v : filtrar(em.createQuery("SELECT v FROM Remision" + FILTRO_VENTA, Venta.class), folio, nombre)) {
                l.add(new VentaGeneral(v, null, null));
            }
            for (Venta v : filtrar(em.createQuery("SELECT v FROM Nota" + FILTRO_VENTA, Venta.class), folio, nombre)) {
                l.add(new VentaGeneral(v, null, null));
            }
            for (Factura x : filtrar(em.createQuery("SELECT f FROM Factura" + FILTRO_FACTURA, Factura.class), folio, nombre)) {
                l.add(new VentaGeneral(null, x, null));
            }
            for (Facturacbb x : filtrar(em.createQuery("SELECT f FROM Facturacbb" + FILTRO_FACTURA, Facturacbb.class), folio, nombre)) {
                l.add(new VentaGeneral(null, null, x));
            }
            for (Facturacfdi x : filtrar(em.createQuery("SELECT f FROM Facturacfdi" + FILTRO_FACTURA, Facturacfdi.class), folio, nombre)) {
                l.add(new VentaGeneral(x));
            }
        } finally {
            em.close();
        }
        // Each query was ordered only within its kind, so this sort merges the six lists newest
        // first. Documents without a date go last.
        l.sort(Comparator.comparing(VentaGeneral::getFecha, Comparator.nullsLast(Comparator.<Date>reverseOrder())));
        return l;
    }

    private static <T> List<T> filtrar(TypedQuery<T> q, Long folio, String nombre) {
        return q.setParameter("folio", folio).setParameter("nombre", nombre).setMaxResults(MAX_POR_TIPO).getResultList();
    }
}
