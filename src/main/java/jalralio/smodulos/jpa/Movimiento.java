/*
 * Maps a cash movement row with an amount, comment, type, status and time, linked many-to-one to a
 * payment type, a credit note and a register. Amount, comment, type and status are set only
 * through the constructor. The date and the links are filled in afterwards by setters. Identity
 * rests on the generated movId, falling back to object identity until the row has been inserted.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import javax.persistence.Column;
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

/** Cash movement of a register (tipo 2 = outgoing, from a credit note refund). */
@Entity
@Table(name = "movimiento")
public class Movimiento implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer movId;
    /**
     * Precision 20 with scale 2 allows 18 digits before the point and 2 after, for example
     * 1234.50.
     */
    @Column(precision = 20, scale = 2)
    private BigDecimal total;
    private String comentario;
    private int tipo;
    private int status;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;
    /**
     * Several movements may share one payment type, credit note or register. Schema generation
     * adds no foreign key for any of these join columns.
     */
    @ManyToOne
    @JoinColumn(name = "tpaId", referencedColumnName = "tpaId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private TipoPago tipoPago;
    @ManyToOne
    @JoinColumn(name = "ncrId", referencedColumnName = "ncrId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private NotaCredito notaCredito;
    @ManyToOne
    @JoinColumn(name = "cajId", referencedColumnName = "cajId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Caja caja;

    public Movimiento() {
    }

    /**
     * Passing null for movId lets the IDENTITY column supply it on insert. fecha, tipoPago,
     * notaCredito and caja stay null until their setters run.
     */
    public Movimiento(Integer movId, BigDecimal total, String comentario, int tipo, int status) {
        this.movId = movId;
        this.total = total;
        this.comentario = comentario;
        this.tipo = tipo;
        this.status = status;
    }

    public Integer getMovId() { return movId; }
    public BigDecimal getTotal() { return total; }
    public String getComentario() { return comentario; }
    public int getTipo() { return tipo; }
    public int getStatus() { return status; }
    public Date getFecha() { return fecha; }
    public void setFecha(Date fecha) { this.fecha = fecha; }
    public TipoPago getTipoPago() { return tipoPago; }
    public void setTipoPago(TipoPago tipoPago) { this.tipoPago = tipoPago; }
    public NotaCredito getNotaCredito() { return notaCredito; }
    public void setNotaCredito(NotaCredito notaCredito) { this.notaCredito = notaCredito; }
    public void setCaja(Caja caja) { this.caja = caja; }

    @Override
    public String toString() {
        return "jalralio.smodulos.jpa.Movimiento[ movId=" + movId + " ]";
    }

    @Override
    public int hashCode() {
        return movId != null ? movId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Movimiento)) {
            return false;
        }
        Movimiento other = (Movimiento) o;
        // A movement with movId 7 equals any other Movimiento whose movId is 7, even as a
        // different object. An unsaved one equals only itself, and a saved one never equals an
        // unsaved one.
        return movId != null ? movId.equals(other.movId) : this == other;
    }
}
