/*
 * Maps one history row: a numeric tipo, the name and id of the entity it describes, a timestamp
 * and the acting user. Unlike most entities here it has a setter for every column but the id, so a
 * row can be filled in code before being persisted. The described entity is referenced by name and
 * id rather than by an association, so any table can be recorded without a join mapping.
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

/** History row: tipo (0 alta, 1 edicion), the entity name and id, date and user. */
@Entity
@Table(name = "historial")
public class Historial implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer hisId;
    /**
     * A primitive int, so a new instance starts at 0 unless setTipo is called.
     */
    private int tipo;
    /**
     * entidad and entidadId together identify the described row; nothing here ties them to a real
     * table, so any name and id are stored as given.
     */
    private String entidad;
    private Integer entidadId;
    /**
     * TIMESTAMP keeps the time of the event as well as its day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;
    /**
     * usuId is writable through this association, so setUsuario decides the stored user id; a null
     * user leaves the column empty.
     */
    @ManyToOne
    @JoinColumn(name = "usuId", referencedColumnName = "usuId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Usuario usuario;

    public Historial() {
    }

    public Integer getHisId() { return hisId; }
    public int getTipo() { return tipo; }
    public void setTipo(int tipo) { this.tipo = tipo; }
    public String getEntidad() { return entidad; }
    public void setEntidad(String entidad) { this.entidad = entidad; }
    public Integer getEntidadId() { return entidadId; }
    public void setEntidadId(Integer entidadId) { this.entidadId = entidadId; }
    public Date getFecha() { return fecha; }
    public void setFecha(Date fecha) { this.fecha = fecha; }
    public Usuario getUsuario() { return usuario; }
    public void setUsuario(Usuario usuario) { this.usuario = usuario; }

    @Override
    public int hashCode() {
        return hisId != null ? hisId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Historial)) {
            return false;
        }
        Historial other = (Historial) o;
        return hisId != null ? hisId.equals(other.hisId) : this == other;
    }
}
