package jalralio.smodulos.util;

import javax.persistence.EntityManagerFactory;

import jalralio.smodulos.VentaGeneral;
import jalralio.smodulos.controller.VentaController;

/**
 * A screen where a source document is typed in "Documento:" as PREFIJO-[SERIE-]FOLIO, e.g. T-15,
 * F-A-15 or F-15. The prefixes are VentaGeneral.getDocumentoCorto(). PanelElement provides the
 * EntityManagerFactory.
 */
public interface IBuscadorVentas {

    EntityManagerFactory getEntityManagerFactory();

    default String getTooltipText() {
        return "<html>Escribe el documento y presiona Enter:<br>"
                + "T-15 ticket, R-15 remisión, N-15 nota,<br>"
                + "F-A-15 factura, FCBB-A-15 factura CBB, FCFDI-A-15 factura CFDI<br>"
                + "(A es la serie; sin serie: F-15)</html>";
    }

    /** The typed document, or null when the text has no valid form or no such document exists. */
    default VentaGeneral getVenta(String documento) {
        if (documento == null || getEntityManagerFactory() == null) {
            return null;
        }
        // Splits on hyphens (spaces around them allowed) or on spaces, e.g. "f - a - 15" becomes
        // F, A, 15, and "t 15" becomes T, 15.
        String[] p = documento.trim().toUpperCase().split("\\s*-\\s*|\\s+");
        // At most 18 digits, so Long.valueOf below cannot overflow.
        if (p.length < 2 || !p[p.length - 1].matches("\\d{1,18}")) {
            return null;
        }
        String tipo = p[0];
        boolean venta = tipo.equals("T") || tipo.equals("R") || tipo.equals("N");
        // Tickets, remisiones and notas take no series, so exactly two parts. Other prefixes take
        // two or three parts.
        if (venta ? p.length != 2 : p.length > 3) {
            return null;
        }
        // Without a series part, an empty serie is passed on.
        String serie = p.length == 3 ? p[1] : "";
        VentaController vc = new VentaController();
        vc.setEntityManagerFactory(getEntityManagerFactory());
        return vc.buscarDocumento(tipo, serie, Long.valueOf(p[p.length - 1]));
    }
}
