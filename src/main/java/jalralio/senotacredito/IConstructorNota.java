package jalralio.senotacredito;

import java.math.BigDecimal;
import java.util.List;

import jalralio.smodulos.VentaGeneral;
import jalralio.smodulos.jpa.Moneda;

/**
 * Receives the lines chosen in DConstructorNota (return, dev = true) or DConstructorNotaDes
 * (discount, dev = false).
 */
public interface IConstructorNota {

    /**
     * tot is the national total, monTot the foreign one (zero for a national note), dec the
     * decimals.
     */
    void construirNota(VentaGeneral vg, List<ConstructorNota> lNot, boolean dev, Moneda mon, BigDecimal tot, BigDecimal monTot, BigDecimal ret, BigDecimal monRet, BigDecimal monedas, int dec);
}
