/*
 * Carries one sale line into the credit-note flow together with a returned quantity, a selection
 * flag and eight editable amounts seeded from that line. The constructor copies the four peso
 * amounts in every case, and the four currency amounts only when monId is not 1, leaving them null
 * otherwise. Only seleccionado and cantidad notify listeners through the PropertyChangeSupport;
 * the amount and list setters change fields silently. clone produces an editable copy with
 * separate lists and a fresh listener registry, while detalleV itself stays shared.
 */
package jalralio.senotacredito;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import jalralio.smodulos.jpa.DetalleNLote;
import jalralio.smodulos.jpa.DetallePaqN;
import jalralio.smodulos.jpa.DetalleV;
import jalralio.smodulos.jpa.Lote;

/**
 * One sale line offered for the credit note: whether it is chosen, the quantity returned and the
 * amounts of that quantity, in pesos and, for a foreign-currency sale, in its currency.
 */
public class ConstructorNota implements Cloneable {

    /**
     * Bound to this instance as event source. Without the replacement in clone, a copy would share
     * it and fire events with the original as source.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    /**
     * Kept by reference in clone, so changes made to the DetalleV through a copy are visible
     * through the original as well.
     */
    private final DetalleV detalleV;
    /**
     * A value of 1 is the peso case, in which the mon* amounts stay null unless set later.
     */
    private final int monId;
    private boolean seleccionado;
    /**
     * Starts as given to the constructor; the constructor does not read the sale line's own
     * quantity.
     */
    private BigDecimal cantidad;
    /**
     * Seeded from the sale line's full importes, not scaled by cantidad. Nothing in this class
     * recomputes them when cantidad changes.
     */
    private BigDecimal importeCon;
    private BigDecimal importeSin;
    private BigDecimal importeNorCon;
    private BigDecimal importeNorSin;
    /**
     * Left null when monId is 1, so their getters return null rather than zero for a peso line.
     */
    private BigDecimal monImporteCon;
    private BigDecimal monImporteSin;
    private BigDecimal monImporteNorCon;
    private BigDecimal monImporteNorSin;
    /**
     * Both lot lists start empty and non-null. listaLotesPaq has no setter, so its contents change
     * only through the list returned by its getter.
     */
    private List<Lote> listaLotes = new ArrayList<>();
    private List<Lote> listaLotesPaq = new ArrayList<>();
    /**
     * Unlike the lot lists, these start null; clone keeps null as null.
     */
    private List<DetalleNLote> listaDetalleLote;
    private List<DetallePaqN> listaDetallePaq;

    public ConstructorNota(DetalleV detalleV, BigDecimal cantidad, boolean seleccionado, int monId) {
        this.detalleV = detalleV;
        this.cantidad = cantidad;
        this.seleccionado = seleccionado;
        this.monId = monId;
        importeCon = detalleV.getImporteCon();
        importeSin = detalleV.getImporteSin();
        importeNorCon = detalleV.getImporteNorCon();
        importeNorSin = detalleV.getImporteNorSin();
        // The sale line's mon* values are read only for non-peso lines; for monId 1 they are never
        // consulted.
        if (monId != 1) {
            monImporteCon = detalleV.getMonImporteCon();
            monImporteSin = detalleV.getMonImporteSin();
            monImporteNorCon = detalleV.getMonImporteNorCon();
            monImporteNorSin = detalleV.getMonImporteNorSin();
        }
    }

    public DetalleV getDetalleV() {
        return detalleV;
    }

    public int getMonId() {
        return monId;
    }

    public boolean isSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        // firePropertyChange sends nothing when the old and new values are equal, so setting the
        // same flag twice notifies only once.
        boolean old = this.seleccionado;
        this.seleccionado = seleccionado;
        propertyChangeSupport.firePropertyChange("seleccionado", old, seleccionado);
    }

    public BigDecimal getCantidad() {
        return cantidad;
    }

    public void setCantidad(BigDecimal cantidad) {
        // Equality here follows BigDecimal.equals, which also compares scale. Changing 1 to 1.00
        // therefore fires an event even though the two values compare equal.
        BigDecimal old = this.cantidad;
        this.cantidad = cantidad;
        propertyChangeSupport.firePropertyChange("cantidad", old, cantidad);
    }

    public BigDecimal getImporteCon() {
        return importeCon;
    }

    public void setImporteCon(BigDecimal importeCon) {
        this.importeCon = importeCon;
    }

    public BigDecimal getImporteSin() {
        return importeSin;
    }

    public void setImporteSin(BigDecimal importeSin) {
        this.importeSin = importeSin;
    }

    public BigDecimal getImporteNorCon() {
        return importeNorCon;
    }

    public void setImporteNorCon(BigDecimal importeNorCon) {
        this.importeNorCon = importeNorCon;
    }

    public BigDecimal getImporteNorSin() {
        return importeNorSin;
    }

    public void setImporteNorSin(BigDecimal importeNorSin) {
        this.importeNorSin = importeNorSin;
    }

    public BigDecimal getMonImporteCon() {
        return monImporteCon;
    }

    public void setMonImporteCon(BigDecimal monImporteCon) {
        this.monImporteCon = monImporteCon;
    }

    public BigDecimal getMonImporteSin() {
        return monImporteSin;
    }

    public void setMonImporteSin(BigDecimal monImporteSin) {
        this.monImporteSin = monImporteSin;
    }

    public BigDecimal getMonImporteNorCon() {
        return monImporteNorCon;
    }

    public void setMonImporteNorCon(BigDecimal monImporteNorCon) {
        this.monImporteNorCon = monImporteNorCon;
    }

    public BigDecimal getMonImporteNorSin() {
        return monImporteNorSin;
    }

    public void setMonImporteNorSin(BigDecimal monImporteNorSin) {
        this.monImporteNorSin = monImporteNorSin;
    }

    public List<Lote> getListaLotes() {
        return listaLotes;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show up here.
     */
    public void setListaLotes(List<Lote> listaLotes) {
        this.listaLotes = listaLotes;
    }

    public List<Lote> getListaLotesPaq() {
        return listaLotesPaq;
    }

    public List<DetalleNLote> getListaDetalleLote() {
        return listaDetalleLote;
    }

    public void setListaDetalleLote(List<DetalleNLote> listaDetalleLote) {
        this.listaDetalleLote = listaDetalleLote;
    }

    public List<DetallePaqN> getListaDetallePaq() {
        return listaDetallePaq;
    }

    public void setListaDetallePaq(List<DetallePaqN> listaDetallePaq) {
        this.listaDetallePaq = listaDetallePaq;
    }

    /**
     * The copy shares the sale line but has its own lists and listeners, so that editing it in
     * DConstructorNota leaves this line untouched until the edit is accepted.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field shallowly first. detalleV and the immutable BigDecimal
        // amounts stay shared, and the lines below replace the mutable parts.
        ConstructorNota cn = (ConstructorNota) super.clone();
        // A new support bound to the copy, so listeners added to it fire with the copy as source
        // and never reach the original's listeners.
        cn.propertyChangeSupport = new PropertyChangeSupport(cn);
        // The new lists hold the same Lote objects. Adding or removing in the copy leaves the
        // original's lists unchanged, but changes made to a Lote itself are seen by both.
        cn.listaLotes = new ArrayList<>(listaLotes);
        cn.listaLotesPaq = new ArrayList<>(listaLotesPaq);
        // The null check keeps a line without detail lists as null in the copy, instead of failing
        // in the ArrayList constructor.
        cn.listaDetalleLote = listaDetalleLote == null ? null : new ArrayList<>(listaDetalleLote);
        cn.listaDetallePaq = listaDetallePaq == null ? null : new ArrayList<>(listaDetallePaq);
        return cn;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
}
