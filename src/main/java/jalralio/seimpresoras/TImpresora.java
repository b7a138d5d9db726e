package jalralio.seimpresoras;

import javax.print.PrintService;

import jalralio.smodulos.print.ImprimirTicket;

/**
 * Ticket-printer settings: the printer name (as javax.print knows it; null or empty = no printer,
 * the start passes system property jalralio.impresora) and, from system properties,
 * jalralio.impresora.abrirCajon (true/false, default false),
 * jalralio.impresora.secuencia (cash-drawer sequence, default "27,112,0,25,250" = ESC p 0 25 250),
 * jalralio.impresora.protocoloTradicional (true/false, default true; see ImprimirTicket).
 */
public class TImpresora {

    private final String impresora;
    private final boolean abrirCajon;
    private final String secuencia;
    private final boolean protocoloTradicional;

    public TImpresora(String impresora) {
        // Null becomes "", so getImpresora never returns null.
        this.impresora = impresora == null ? "" : impresora;
        // These properties are read once, here, so changing them later does not affect this
        // object. parseBoolean gives true only for "true" in any case, so "yes" or "1" mean false.
        abrirCajon = Boolean.parseBoolean(System.getProperty("jalralio.impresora.abrirCajon", "false"));
        secuencia = System.getProperty("jalralio.impresora.secuencia", "27,112,0,25,250");
        protocoloTradicional = Boolean.parseBoolean(System.getProperty("jalralio.impresora.protocoloTradicional", "true"));
    }

    /** The installed print service named like the printer, or null when there is none. */
    public PrintService getPrintService() {
        return ImprimirTicket.buscarImpresora(impresora);
    }

    public String getImpresora() {
        return impresora;
    }

    public boolean isAbrirCajon() {
        return abrirCajon;
    }

    public String getSecuencia() {
        return secuencia;
    }

    public boolean isProtocoloTradicional() {
        return protocoloTradicional;
    }
}
