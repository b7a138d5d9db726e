package jalralio.smodulos.controller;

import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;

import jalralio.smodulos.jpa.Caja;
import jalralio.smodulos.jpa.Movimiento;

/** Cash registers: the cash they hold changes with each movement. */
public class CajaController extends Controller {

    /** Movement type of money going out of the register (e.g. a refund). */
    public static final int SALIDA = 2;

    public CajaController() {
        super(Caja.class);
    }

    /**
     * Applies a persisted movement to the register's saldo inside the caller's transaction: an
     * outgoing one (tipo 2) takes its total out, any other puts it in. A movement without date
     * gets the server's time.
     */
    public void movimientoCaja(Caja caja, Movimiento m, EntityManager em) {
        // The date is filled in even when there is no register, so every movement gets a date.
        if (m.getFecha() == null) {
            m.setFecha(getSystemDate(em));
        }
        if (caja == null) {
            return;
        }
        // Locked until the caller's transaction ends, so concurrent movements do not overwrite
        // each other's saldo.
        Caja c = em.find(Caja.class, caja.getCajId(), LockModeType.PESSIMISTIC_WRITE);
        BigDecimal saldo = c.getSaldo() == null ? BigDecimal.ZERO : c.getSaldo();
        // Saldo 500 with a SALIDA of 120 gives 380; any other tipo with 120 gives 620. A null
        // saldo counts as zero.
        c.setSaldo(m.getTipo() == SALIDA ? saldo.subtract(m.getTotal()) : saldo.add(m.getTotal()));
    }
}
