package jalralio.smodulos.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import jalralio.smodulos.jpa.Impuesto;

/**
 * Tax arithmetic of the point of sale. Rates (Impuesto.getImpuesto()) are percentages. For an
 * amount without taxes (base):
 * - federal transferred taxes other than IVA (IEPS) are charged on the base;
 * - the IEPS cuota (an amount, when iepsActivo) is added to the base;
 * - IVA is charged on the base plus those two (the "subtotal de IVA");
 * - local transferred taxes are charged on the base;
 * - retained taxes (tras false) do not change the price with taxes; they are withheld from it,
 *   a retained IVA on the IVA subtotal and any other on the base.
 * So precioCon = base + Σ transferred taxes. The cuota is taken as it is passed (for one unit).
 */
public class Calculador {

    private static final BigDecimal CIEN = new BigDecimal(100);
    private static final int ESCALA = 10;

    /** The price without taxes (and without the IEPS cuota) of a price with taxes, to dec decimals. */
    public BigDecimal calcularPrecioSinImpuestos(BigDecimal precioCon, List<Impuesto> impuestos, boolean iepsActivo, BigDecimal cuotaIeps, int dec) {
        // Only transferred, non-local taxes enter these sums. Retained taxes never affect the
        // price with taxes.
        BigDecimal otros = tasas(impuestos, false);
        BigDecimal iva = tasas(impuestos, true);
        BigDecimal locales = BigDecimal.ZERO;
        for (Impuesto i : impuestos) {
            if (i.getTras() && i.getLocal()) {
                locales = locales.add(tasa(i));
            }
        }
        BigDecimal cuota = cuota(iepsActivo, cuotaIeps);
        // precioCon = base × ((1 + otros)(1 + iva) + locales) + cuota × (1 + iva)
        BigDecimal factor = BigDecimal.ONE.add(otros).multiply(BigDecimal.ONE.add(iva)).add(locales);
        // Worked example with IEPS 8%, IVA 16% and cuota 2: factor = 1.08 × 1.16 = 1.2528 and
        // precioCon = 127.60. Then (127.60 − 2 × 1.16) / 1.2528 = 100. Division keeps 10 decimals
        // before rounding to dec.
        BigDecimal base = precioCon.subtract(cuota.multiply(BigDecimal.ONE.add(iva)))
                .divide(factor, ESCALA, RoundingMode.HALF_UP);
        return base.setScale(dec, RoundingMode.HALF_UP);
    }

    /** The amount IVA is charged on: the base plus the other federal transferred taxes and the cuota. */
    public BigDecimal calcularSubtotalDeIVA(BigDecimal importeSin, List<Impuesto> impuestos, boolean iepsActivo, BigDecimal cuotaIeps, int dec) {
        // E.g. base 100 with IEPS 8% and cuota 2 gives 100 + 8 + 2 = 110.
        return importeSin.add(importeSin.multiply(tasas(impuestos, false)))
                .add(cuota(iepsActivo, cuotaIeps))
                .setScale(dec, RoundingMode.HALF_UP);
    }

    /** The tax on an amount: base × rate / 100, to 2 decimals (positive for retained taxes too). */
    public BigDecimal calcularImpuestoSin(BigDecimal base, Impuesto impuesto) {
        // E.g. 110 × 16 / 100 = 17.60. The result is always at scale 2, whatever the scale of the
        // base.
        return base.multiply(impuesto.getImpuesto()).divide(CIEN, 2, RoundingMode.HALF_UP);
    }

    /** True when some transferred tax of the list has a rate above 0 (the line is taxed). */
    public boolean gravaImpuesto(List<Impuesto> impuestos) {
        // An empty list, rate-0 taxes or only retained taxes give false.
        for (Impuesto i : impuestos) {
            if (i.getTras() && i.getImpuesto().compareTo(BigDecimal.ZERO) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The taxes withheld on an amount with taxes (importeCon), to dec decimals. When the client
     * does not itemise IEPS (desglosarIEPS false), IEPS counts as part of the base, as when the
     * note is saved.
     */
    public BigDecimal calcularImpuestosRet(BigDecimal importeCon, List<Impuesto> impuestos, boolean iepsActivo, BigDecimal cuotaIeps, int dec, boolean desglosarIEPS) {
        List<Impuesto> li = new ArrayList<>();
        for (Impuesto i : impuestos) {
            // When IEPS is left out, it is folded into the base. With IEPS 8% and IVA 16%, 125.28
            // / 1.16 gives a base of 108, not 100.
            if (desglosarIEPS || !esIEPS(i)) {
                li.add(i);
            }
        }
        // The base is kept to 6 decimals. Each retained tax is then rounded to 2 decimals before
        // the sum is rounded to dec.
        BigDecimal base = calcularPrecioSinImpuestos(importeCon, li, iepsActivo, cuotaIeps, 6);
        BigDecimal ret = BigDecimal.ZERO;
        for (Impuesto i : li) {
            if (!i.getTras()) {
                // A retained IVA is charged on the IVA subtotal, and any other retained tax on the
                // base. E.g. 10% retained on base 100 gives 10.00.
                BigDecimal b = esIVA(i) ? calcularSubtotalDeIVA(base, li, iepsActivo, cuotaIeps, 6) : base;
                ret = ret.add(calcularImpuestoSin(b, i));
            }
        }
        return ret.setScale(dec, RoundingMode.HALF_UP);
    }

    /** Sum of the transferred federal rates (as fractions): of IVA (iva true) or of the others. */
    private static BigDecimal tasas(List<Impuesto> impuestos, boolean iva) {
        BigDecimal t = BigDecimal.ZERO;
        for (Impuesto i : impuestos) {
            if (i.getTras() && !i.getLocal() && esIVA(i) == iva) {
                t = t.add(tasa(i));
            }
        }
        return t;
    }

    private static BigDecimal tasa(Impuesto i) {
        return i.getImpuesto().divide(CIEN, ESCALA, RoundingMode.HALF_UP);
    }

    private static BigDecimal cuota(boolean iepsActivo, BigDecimal cuotaIeps) {
        // An inactive IEPS or a null cuota both count as zero.
        return iepsActivo && cuotaIeps != null ? cuotaIeps : BigDecimal.ZERO;
    }

    private static boolean esIVA(Impuesto i) {
        // Non-letters are dropped first, so "I.V.A." and "IVA 16%" match but "Ret IVA" does not.
        return i.getNombre().replaceAll("[^A-Za-z]+", "").equalsIgnoreCase("IVA");
    }

    private static boolean esIEPS(Impuesto i) {
        return i.getNombre().replaceAll("[^A-Za-z]+", "").equalsIgnoreCase("IEPS");
    }
}
