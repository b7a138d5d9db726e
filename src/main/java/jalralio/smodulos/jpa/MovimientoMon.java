/*
 * Maps a wallet movement row that records a date, a balance and coin and point amounts as Strings,
 * a comment, a type and a status. It is linked many-to-one to a wallet, a sale and a credit note.
 * The constructor fills the scalar columns. Setters let saldo, monedas, puntos, comentario, the
 * wallet and the credit note change later, while venta has only a getter. Equality uses the
 * generated mmoId, or object identity while it is null.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Wallet movement; saldo, monedas and puntos are encrypted. tipo 0 = credit, 1 = debit. */
@Entity
@Table(name = "movimientomon")
public class MovimientoMon implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer mmoId;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;
    /**
     * These amounts are kept as text, so any sum or comparison needs the caller to turn them back
     * into numbers.
     */
    private String saldo;
    private String monedas;
    private String puntos;
    private String comentario;
    /**
     * tipo and status have no setters. After construction, only JPA field access changes them.
     */
    private int tipo;
    private int status;
    /**
     * Many movements may point to one wallet. Schema generation adds no foreign key on mdrId,
     * venId or ncrId.
     */
    @ManyToOne
    @JoinColumn(name = "mdrId", referencedColumnName = "mdrId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Monedero monedero;
    @ManyToOne
    @JoinColumn(name = "venId", referencedColumnName = "venId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Venta venta;
    @ManyToOne
    @JoinColumn(name = "ncrId", referencedColumnName = "ncrId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private NotaCredito notaCredito;

    public MovimientoMon() {
    }

    /**
     * mmoId is taken as given, and null lets the IDENTITY column assign it. On a new instance the
     * wallet, sale and credit-note links stay null.
     */
    public MovimientoMon(Integer mmoId, Date fecha, String saldo, String monedas, String puntos, String comentario, int tipo, int status) {
        this.mmoId = mmoId;
        this.fecha = fecha;
        this.saldo = saldo;
        this.monedas = monedas;
        this.puntos = puntos;
        this.comentario = comentario;
        this.tipo = tipo;
        this.status = status;
    }

    public Integer getMmoId() { return mmoId; }
    public Date getFecha() { return fecha; }
    public String getSaldo() { return saldo; }
    public void setSaldo(String saldo) { this.saldo = saldo; }
    public String getMonedas() { return monedas; }
    public void setMonedas(String monedas) { this.monedas = monedas; }
    public String getPuntos() { return puntos; }
    public void setPuntos(String puntos) { this.puntos = puntos; }
    public String getComentario() { return comentario; }
    public void setComentario(String comentario) { this.comentario = comentario; }
    public int getTipo() { return tipo; }
    public int getStatus() { return status; }
    public Monedero getMonedero() { return monedero; }
    public void setMonedero(Monedero monedero) { this.monedero = monedero; }
    public Venta getVenta() { return venta; }
    public NotaCredito getNotaCredito() { return notaCredito; }
    public void setNotaCredito(NotaCredito notaCredito) { this.notaCredito = notaCredito; }

    @Override
    public int hashCode() {
        return mmoId != null ? mmoId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MovimientoMon)) {
            return false;
        }
        MovimientoMon other = (MovimientoMon) o;
        return mmoId != null ? mmoId.equals(other.mmoId) : this == other;
    }
}
