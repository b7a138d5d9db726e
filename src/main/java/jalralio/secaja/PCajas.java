package jalralio.secaja;

import jalralio.smodulos.jpa.Caja;

/**
 * Cash registers; holds the register this session works on, set once by the start.
 */
public class PCajas {

    /**
     * Null until startup sets it, and it stays null when register 1 does not exist.
     */
    public static Caja cajaSel;
}
