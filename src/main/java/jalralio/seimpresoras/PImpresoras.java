package jalralio.seimpresoras;

/**
 * Printers; holds the ticket-printer settings of this session, set by the start.
 */
public class PImpresoras {

    /**
     * Null until startup sets it.
     */
    public static TImpresora tImpresora;
}
