package jalralio.smodulos;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jalralio.smodulos.jpa.Cliente;
import jalralio.smodulos.jpa.Factura;
import jalralio.smodulos.jpa.FacturaBase;
import jalralio.smodulos.jpa.Facturacbb;
import jalralio.smodulos.jpa.Facturacfdi;
import jalralio.smodulos.jpa.Moneda;
import jalralio.smodulos.jpa.Vendedor;
import jalralio.smodulos.jpa.Venta;

/**
 * The source document of a credit note: a sale (Ticket, Remisión or Nota) or an invoice (Factura,
 * Factura CBB or Factura CFDI), seen through one set of getters. Exactly one of venta, factura,
 * facturacbb and facturacfdi is set.
 */
public class VentaGeneral {

    /**
     * The constructors do not check that exactly one of these is set. Callers must pass one
     * non-null and the rest null.
     */
    private final Venta venta;
    private final Factura factura;
    private final Facturacbb facturacbb;
    private final Facturacfdi facturacfdi;

    public VentaGeneral(Venta venta, Factura factura, Facturacbb facturacbb) {
        this(venta, factura, facturacbb, null);
    }

    public VentaGeneral(Facturacfdi facturacfdi) {
        this(null, null, null, facturacfdi);
    }

    private VentaGeneral(Venta venta, Factura factura, Facturacbb facturacbb, Facturacfdi facturacfdi) {
        this.venta = venta;
        this.factura = factura;
        this.facturacbb = facturacbb;
        this.facturacfdi = facturacfdi;
    }

    public Venta getVenta() {
        return venta;
    }

    public Factura getFactura() {
        return factura;
    }

    public Facturacbb getFacturacbb() {
        return facturacbb;
    }

    public Facturacfdi getFacturacfdi() {
        return facturacfdi;
    }

    /** "Ticket", "Remisión", "Nota", "Factura", "Factura CBB" or "Factura CFDI". */
    public String getDocumento() {
        if (venta != null) {
            if (venta.getTicket() != null) {
                return "Ticket";
            } else if (venta.getRemision() != null) {
                return "Remisión";
            } else if (venta.getNota() != null) {
                return "Nota";
            }
            // A sale with none of ticket, remisión or nota gives "" here and a null folio.
            return "";
        } else if (factura != null) {
            return "Factura";
        } else if (facturacbb != null) {
            return "Factura CBB";
        }
        return "Factura CFDI";
    }

    /**
     * Prefix of the document: "T", "R", "N", "F", "FCBB" or "FCFDI". It is also what is typed
     * before the folio in "Documento:" (see IBuscadorVentas).
     */
    public String getDocumentoCorto() {
        if (venta != null) {
            if (venta.getTicket() != null) {
                return "T";
            } else if (venta.getRemision() != null) {
                return "R";
            } else if (venta.getNota() != null) {
                return "N";
            }
            return "";
        } else if (factura != null) {
            return "F";
        } else if (facturacbb != null) {
            return "FCBB";
        }
        return "FCFDI";
    }

    public Long getFolio() {
        if (venta != null) {
            if (venta.getTicket() != null) {
                return venta.getTicket().getFolio();
            } else if (venta.getRemision() != null) {
                return venta.getRemision().getFolio();
            } else if (venta.getNota() != null) {
                return venta.getNota().getFolio();
            }
            return null;
        }
        // factura() picks whichever invoice is set. When all four are null it returns null, and
        // this and the other invoice getters throw NullPointerException.
        return factura().getFolio();
    }

    /** The invoice's series; "" for a sale. */
    public String getSerie() {
        String s = venta == null ? factura().getSerie() : null;
        return s == null ? "" : s;
    }

    /**
     * The invoice behind the note as "serie-folio" (just the folio without series): the document
     * itself when it is an invoice; for a sale, the invoice that includes it (CFDI first, then
     * CBB, then Factura; cancelled ones, status -1, are skipped); "" for a sale never invoiced.
     */
    public String getFolioSerieFactura() {
        if (venta == null) {
            // For an invoice: serie "A", folio 15 gives "A-15"; no series gives "15".
            return serieFolio(getSerie(), getFolio());
        }
        // The order of this list sets the precedence: CFDI, then CBB, then Factura, each in its
        // own list order. Each of the three lists must be non-null or the loop throws.
        for (List<? extends FacturaBase> lf : Arrays.asList(venta.getFacturacfdiList(), venta.getFacturacbbList(), venta.getFacturaList())) {
            for (FacturaBase f : lf) {
                if (f.getStatus() != -1) {
                    return serieFolio(f.getSerie(), f.getFolio());
                }
            }
        }
        return "";
    }

    private static String serieFolio(String serie, Long folio) {
        return (serie == null || serie.equals("") ? "" : serie + "-") + folio;
    }

    public Date getFecha() {
        if (venta != null) {
            return venta.getFecha();
        }
        return factura().getFecha();
    }

    public BigDecimal getTipoCambio() {
        if (venta != null) {
            return venta.getTipoCambio();
        }
        return factura().getTipoCambio();
    }

    public BigDecimal getTotal() {
        if (venta != null) {
            return venta.getTotal();
        }
        return factura().getTotal();
    }

    public BigDecimal getMonTotal() {
        if (venta != null) {
            return venta.getMonTotal();
        }
        return factura().getMonTotal();
    }

    public Moneda getMoneda() {
        if (venta != null) {
            return venta.getMoneda();
        }
        return factura().getMoneda();
    }

    public Cliente getCliente() {
        if (venta != null) {
            return venta.getCliente();
        }
        return factura().getCliente();
    }

    /**
     * The seller the credit note takes from this document, by the rule of
     * PNotaCredito.construirNota: the sale's seller; for an invoice, the first sale's seller when
     * that sale has a ticket, note or delivery note, kept while the later such sales share it
     * (null otherwise). PNotaCredito.vendedor() lets the user choose one only when this is null.
     */
    public Vendedor getVendedor() {
        if (venta != null) {
            return venta.getVendedor();
        }
        Vendedor ven = null;
        List<Venta> l = factura().getVentaList();
        // Only the first sale in the list can set ven. If that sale has no ticket, nota or
        // remisión, or the list is empty, the result is null. Sales [ticket by X, nota by X] give
        // X; [ticket by X, nota by Y] give null.
        for (int i = 0; i < l.size(); i++) {
            Venta v = l.get(i);
            if (v.getTicket() != null || v.getNota() != null || v.getRemision() != null) {
                if (i == 0) {
                    ven = v.getVendedor();
                } else if (ven != null && !ven.equals(v.getVendedor())) {
                    return null;
                }
            }
        }
        return ven;
    }

    /**
     * The sale the note's own lines (rounding) are attached to: the sale itself, or the invoice's
     * first sale whose lines the note can take (for an invoice by period, the first sale by
     * period).
     */
    public Venta obtenerVenta() {
        if (venta != null) {
            return venta;
        }
        boolean porPeriodo = factura().getPorPeriodo();
        List<Venta> l = factura().getVentaList();
        for (Venta v : l) {
            // Not by period: the first sale. By period: the first sale marked by period, falling
            // back to the first sale. An empty list gives null.
            if (!porPeriodo || v.getPorPeriodo()) {
                return v;
            }
        }
        return l.isEmpty() ? null : l.get(0);
    }

    /** The invoice, of whichever kind it is. */
    private FacturaBase factura() {
        // Precedence is Factura, then CBB, then CFDI. Gives null when none is set.
        return factura != null ? factura : facturacbb != null ? facturacbb : facturacfdi;
    }
}
