package jalralio.seseriescfdi;

import jalralio.smodulos.jpa.SerieCfdi;

/**
 * CFDI series; holds the series set for credit notes (null when none is), set by the start.
 */
public class PSeriesCFDI {

    /**
     * Mutable static shared by every caller; check for null before use.
     */
    public static SerieCfdi serieNota;
}
