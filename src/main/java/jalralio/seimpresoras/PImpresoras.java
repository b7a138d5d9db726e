package jalralio.seimpresoras;

/**
 * Printers; holds the ticket-printer settings of this session (replaced by the start if needed).
 */
public class PImpresoras {

    public static TImpresora tImpresora = new TImpresora(System.getProperty("jalralio.impresora"));
}
