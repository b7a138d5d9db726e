package jalralio.sutil.dialogs;

import java.math.BigDecimal;

/**
 * Receives the amount counted in DContar.
 */
public interface IContar {

    /**
     * Called only from Aceptar, after every quantity was checked, so contado is not null; Cancelar
     * does not call it.
     */
    void setContado(BigDecimal contado);
}
