/*
 * Maps one credit-note row that keeps its own copy of the issuer and client data. It also holds
 * amounts in pesos and in the note currency, folios, stamping data and links to the document it
 * credits. Most scalar fields arrive through the long constructor. Amounts in the note currency,
 * folios, coins, points and stamping data are filled in afterwards by setters, so a complete note
 * takes both steps. The XML link is one-to-one and every other link is many-to-one; none of them
 * gets a generated foreign key constraint. Detail lines hang off the note through a list that the
 * detail side owns.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Credit note. It keeps a copy of the issuer (empresa) and client data, the source document
 * (documento, folioDocumento, folioSerieDocumento), and the amounts in pesos and (mon*) in the note's currency.
 * status 1 = active, -1 = cancelled. folioNC = folio of a note without CFDI; folio/serieFolio/serieNotaCredito
 * = CFDI folio. saldoFavor = the amount stays in favour of the client (no refund), devuelto = refunded. */
@Entity
@Table(name = "notacredito")
public class NotaCredito implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * ncrId comes from the IDENTITY column on insert, and setNcrId can also assign it. equals and
     * hashCode read this value, so an instance's hash changes whenever ncrId does.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer ncrId;
    /**
     * Issuer data is stored as plain columns rather than as a link. Later edits elsewhere
     * therefore do not change a saved note.
     */
    private String nombreFiscal;
    private String rfc;
    private String domicilioFiscal;
    private String localidad;
    private String ciudadFiscal;
    private String estadoFiscal;
    private String paisFiscal;
    private String codigoPostalFiscal;
    private String telefono;
    private String celular;
    private String mail;
    private String cuenta;
    private String coloniaFiscal;
    /**
     * Client name, tax id and address are copied the same way, alongside the cliente link below.
     * The stored client text can therefore differ from the current Cliente row.
     */
    private String nombreCliente;
    private String rfcCliente;
    private String domicilioCliente;
    private String localidadCliente;
    private String ciudadCliente;
    private String estadoCliente;
    private String paisCliente;
    private String codigoPostalCliente;
    private String telefonoCliente;
    private String coloniaCliente;
    /**
     * TIMESTAMP keeps both the date and the time of issue.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;
    /**
     * Peso amounts use precision 20 and scale 2, which allows 18 integer digits and 2 decimals,
     * for example 1500.00. The class stores them as given and derives none of them from the
     * others.
     */
    @Column(precision = 20, scale = 2)
    private BigDecimal subtotal0;
    @Column(precision = 20, scale = 2)
    private BigDecimal subtotal;
    @Column(precision = 20, scale = 2)
    private BigDecimal descuento;
    @Column(precision = 20, scale = 2)
    private BigDecimal total;
    /**
     * The amount in words gets 500 characters instead of the default 255 of a JPA String column.
     */
    @Column(length = 500)
    private String letra;
    /**
     * moneda holds the currency as text, while moneda1 links the Moneda row. They are set
     * separately, and nothing here keeps them in step.
     */
    private String moneda;
    /**
     * The exchange rate uses scale 6, for example 17.123456, the same as monTipoCambio.
     */
    @Column(precision = 20, scale = 6)
    private BigDecimal tipoCambio;
    private String formaPago;
    private String metodoPago;
    private String leyenda;
    private String condicionesPago;
    private String version;
    private String numCtaPago;
    private String regimen;
    /**
     * The Ubi columns hold a second address with its own exterior and interior numbers, separate
     * from the fiscal columns above.
     */
    private String domicilioUbi;
    private String noExtUbi;
    private String noIntUbi;
    private String coloniaUbi;
    private String localidadUbi;
    private String ciudadUbi;
    private String estadoUbi;
    private String paisUbi;
    private String codigoPostalUbi;
    private String nombreMoneda;
    /**
     * The source document is stored as text for its kind, a numeric folio and a series-folio
     * string. These sit alongside the ticket, remision, nota and invoice links.
     */
    private String documento;
    private Long folioDocumento;
    private String folioSerieDocumento;
    private String comentario;
    /**
     * decimales is a plain count stored with the note and has its own setter. Nothing in this
     * class applies it to the amounts.
     */
    private int decimales;
    /**
     * Both flags are set only by the constructor, since they have no setters.
     */
    private boolean saldoFavor;
    private boolean devuelto;
    /**
     * status has a getter but no setter, so within this class only the constructor assigns it.
     */
    private int status;
    /**
     * Fields with the mon prefix hold the currency abbreviation, amounts, rate and amount in words
     * in the note currency. The constructor sets none of them, so they stay null until their
     * setters run.
     */
    private String monAbr;
    @Column(precision = 20, scale = 2)
    private BigDecimal monSubtotal0;
    @Column(precision = 20, scale = 2)
    private BigDecimal monCambio;
    @Column(precision = 20, scale = 2)
    private BigDecimal monSubtotal;
    @Column(precision = 20, scale = 2)
    private BigDecimal monDescuento;
    @Column(precision = 20, scale = 2)
    private BigDecimal monTotal;
    @Column(precision = 20, scale = 6)
    private BigDecimal monTipoCambio;
    @Column(length = 500)
    private String monLetra;
    /**
     * folio and folioNC are BigInteger, so each maps to a large integer column. The constructor
     * leaves both null.
     */
    private BigInteger folio;
    private BigInteger folioNC;
    private String serieFolio;
    /**
     * monedas keeps two decimals, while puntos is a whole number, as BigDecimal and BigInteger
     * show.
     */
    @Column(precision = 20, scale = 2)
    private BigDecimal monedas;
    private BigInteger puntos;
    private String noCertificadoSAT;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaTimbrado;
    @Lob
    private String selloCFD;
    @Lob
    private String selloSAT;
    private String uuid;
    @Lob
    private String cadenaOriginalSat;
    private String noCertificado;
    /**
     * The class has one field for each kind of source document. Which of them to fill is left to
     * the caller.
     */
    @ManyToOne
    @JoinColumn(name = "tckId", referencedColumnName = "tckId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Ticket ticket;
    @ManyToOne
    @JoinColumn(name = "remId", referencedColumnName = "remId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Remision remision;
    @ManyToOne
    @JoinColumn(name = "notId", referencedColumnName = "notId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Nota nota;
    @ManyToOne
    @JoinColumn(name = "facId", referencedColumnName = "facId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Factura factura;
    @ManyToOne
    @JoinColumn(name = "fcbId", referencedColumnName = "fcbId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Facturacbb facturacbb;
    @ManyToOne
    @JoinColumn(name = "fcfId", referencedColumnName = "fcfId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Facturacfdi facturacfdi;
    /**
     * Each join column is written only through its field. NO_CONSTRAINT keeps schema generation
     * from adding a foreign key for it.
     */
    @ManyToOne
    @JoinColumn(name = "cliId", referencedColumnName = "cliId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Cliente cliente;
    @ManyToOne
    @JoinColumn(name = "monId", referencedColumnName = "monId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Moneda moneda1;
    @ManyToOne
    @JoinColumn(name = "cajId", referencedColumnName = "cajId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Caja caja;
    @ManyToOne
    @JoinColumn(name = "vndId", referencedColumnName = "vndId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Vendedor vendedor;
    @ManyToOne
    @JoinColumn(name = "scfId", referencedColumnName = "scfId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private SerieCfdi serieNotaCredito;
    /**
     * The link is one-to-one on xcfId, and this note row holds the reference to its XML record.
     */
    @OneToOne
    @JoinColumn(name = "xcfId", referencedColumnName = "xcfId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private XmlCfdi xmlCfdi;
    /**
     * mappedBy makes DetalleN the owner, so only the notaCredito field on DetalleN writes the link
     * column; adding to this list alone stores nothing. The list starts empty, so a new instance
     * returns a list rather than null.
     */
    @OneToMany(mappedBy = "notaCredito")
    private List<DetalleN> detalleNList = new ArrayList<>();

    public NotaCredito() {
    }

    /**
     * Sets the issuer, client, amount, payment, location, source-document, decimals, flag and
     * status columns in one call. Pass null for ncrId so the IDENTITY column assigns it.
     */
    public NotaCredito(Integer ncrId,
            String nombreFiscal,
            String rfc,
            String domicilioFiscal,
            String localidad,
            String ciudadFiscal,
            String estadoFiscal,
            String paisFiscal,
            String codigoPostalFiscal,
            String telefono,
            String celular,
            String mail,
            String cuenta,
            String coloniaFiscal,
            String nombreCliente,
            String rfcCliente,
            String domicilioCliente,
            String localidadCliente,
            String ciudadCliente,
            String estadoCliente,
            String paisCliente,
            String codigoPostalCliente,
            String telefonoCliente,
            String coloniaCliente,
            Date fecha,
            BigDecimal subtotal0,
            BigDecimal subtotal,
            BigDecimal descuento,
            BigDecimal total,
            String letra,
            String moneda,
            BigDecimal tipoCambio,
            String formaPago,
            String metodoPago,
            String leyenda,
            String condicionesPago,
            String version,
            String numCtaPago,
            String regimen,
            String domicilioUbi,
            String noExtUbi,
            String noIntUbi,
            String coloniaUbi,
            String localidadUbi,
            String ciudadUbi,
            String estadoUbi,
            String paisUbi,
            String codigoPostalUbi,
            String nombreMoneda,
            String documento,
            Long folioDocumento,
            String folioSerieDocumento,
            String comentario,
            int decimales,
            boolean saldoFavor,
            boolean devuelto,
            int status) {
        this.ncrId = ncrId;
        this.nombreFiscal = nombreFiscal;
        this.rfc = rfc;
        this.domicilioFiscal = domicilioFiscal;
        this.localidad = localidad;
        this.ciudadFiscal = ciudadFiscal;
        this.estadoFiscal = estadoFiscal;
        this.paisFiscal = paisFiscal;
        this.codigoPostalFiscal = codigoPostalFiscal;
        this.telefono = telefono;
        this.celular = celular;
        this.mail = mail;
        this.cuenta = cuenta;
        this.coloniaFiscal = coloniaFiscal;
        this.nombreCliente = nombreCliente;
        this.rfcCliente = rfcCliente;
        this.domicilioCliente = domicilioCliente;
        this.localidadCliente = localidadCliente;
        this.ciudadCliente = ciudadCliente;
        this.estadoCliente = estadoCliente;
        this.paisCliente = paisCliente;
        this.codigoPostalCliente = codigoPostalCliente;
        this.telefonoCliente = telefonoCliente;
        this.coloniaCliente = coloniaCliente;
        this.fecha = fecha;
        this.subtotal0 = subtotal0;
        this.subtotal = subtotal;
        this.descuento = descuento;
        this.total = total;
        this.letra = letra;
        this.moneda = moneda;
        this.tipoCambio = tipoCambio;
        this.formaPago = formaPago;
        this.metodoPago = metodoPago;
        this.leyenda = leyenda;
        this.condicionesPago = condicionesPago;
        this.version = version;
        this.numCtaPago = numCtaPago;
        this.regimen = regimen;
        this.domicilioUbi = domicilioUbi;
        this.noExtUbi = noExtUbi;
        this.noIntUbi = noIntUbi;
        this.coloniaUbi = coloniaUbi;
        this.localidadUbi = localidadUbi;
        this.ciudadUbi = ciudadUbi;
        this.estadoUbi = estadoUbi;
        this.paisUbi = paisUbi;
        this.codigoPostalUbi = codigoPostalUbi;
        this.nombreMoneda = nombreMoneda;
        this.documento = documento;
        this.folioDocumento = folioDocumento;
        this.folioSerieDocumento = folioSerieDocumento;
        this.comentario = comentario;
        this.decimales = decimales;
        this.saldoFavor = saldoFavor;
        this.devuelto = devuelto;
        this.status = status;
    }

    public Integer getNcrId() { return ncrId; }
    public void setNcrId(Integer ncrId) { this.ncrId = ncrId; }
    public Date getFecha() { return fecha; }
    public void setFecha(Date fecha) { this.fecha = fecha; }
    public void setSubtotal0(BigDecimal subtotal0) { this.subtotal0 = subtotal0; }
    public BigDecimal getSubtotal() { return subtotal; }
    public void setSubtotal(BigDecimal subtotal) { this.subtotal = subtotal; }
    public void setDescuento(BigDecimal descuento) { this.descuento = descuento; }
    public BigDecimal getTotal() { return total; }
    public void setTotal(BigDecimal total) { this.total = total; }
    public String getLetra() { return letra; }
    public void setLetra(String letra) { this.letra = letra; }
    public String getMoneda() { return moneda; }
    public void setMoneda(String moneda) { this.moneda = moneda; }
    public BigDecimal getTipoCambio() { return tipoCambio; }
    public String getComentario() { return comentario; }
    public void setComentario(String comentario) { this.comentario = comentario; }
    public int getDecimales() { return decimales; }
    public void setDecimales(int decimales) { this.decimales = decimales; }
    public int getStatus() { return status; }
    public void setMonAbr(String monAbr) { this.monAbr = monAbr; }
    public void setMonSubtotal0(BigDecimal monSubtotal0) { this.monSubtotal0 = monSubtotal0; }
    public void setMonCambio(BigDecimal monCambio) { this.monCambio = monCambio; }
    public BigDecimal getMonSubtotal() { return monSubtotal; }
    public void setMonSubtotal(BigDecimal monSubtotal) { this.monSubtotal = monSubtotal; }
    public void setMonDescuento(BigDecimal monDescuento) { this.monDescuento = monDescuento; }
    public BigDecimal getMonTotal() { return monTotal; }
    public void setMonTotal(BigDecimal monTotal) { this.monTotal = monTotal; }
    public void setMonTipoCambio(BigDecimal monTipoCambio) { this.monTipoCambio = monTipoCambio; }
    public void setMonLetra(String monLetra) { this.monLetra = monLetra; }
    public BigInteger getFolio() { return folio; }
    public void setFolio(BigInteger folio) { this.folio = folio; }
    public BigInteger getFolioNC() { return folioNC; }
    public void setFolioNC(BigInteger folioNC) { this.folioNC = folioNC; }
    public void setSerieFolio(String serieFolio) { this.serieFolio = serieFolio; }
    public BigDecimal getMonedas() { return monedas; }
    public void setMonedas(BigDecimal monedas) { this.monedas = monedas; }
    public BigInteger getPuntos() { return puntos; }
    public void setPuntos(BigInteger puntos) { this.puntos = puntos; }
    public String getNoCertificadoSAT() { return noCertificadoSAT; }
    public void setNoCertificadoSAT(String noCertificadoSAT) { this.noCertificadoSAT = noCertificadoSAT; }
    public Date getFechaTimbrado() { return fechaTimbrado; }
    public void setFechaTimbrado(Date fechaTimbrado) { this.fechaTimbrado = fechaTimbrado; }
    public String getSelloCFD() { return selloCFD; }
    public void setSelloCFD(String selloCFD) { this.selloCFD = selloCFD; }
    public String getSelloSAT() { return selloSAT; }
    public void setSelloSAT(String selloSAT) { this.selloSAT = selloSAT; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getCadenaOriginalSat() { return cadenaOriginalSat; }
    public void setCadenaOriginalSat(String cadenaOriginalSat) { this.cadenaOriginalSat = cadenaOriginalSat; }
    public String getNoCertificado() { return noCertificado; }
    public void setNoCertificado(String noCertificado) { this.noCertificado = noCertificado; }
    public Ticket getTicket() { return ticket; }
    public void setTicket(Ticket ticket) { this.ticket = ticket; }
    public Remision getRemision() { return remision; }
    public void setRemision(Remision remision) { this.remision = remision; }
    public Nota getNota() { return nota; }
    public void setNota(Nota nota) { this.nota = nota; }
    public Factura getFactura() { return factura; }
    public void setFactura(Factura factura) { this.factura = factura; }
    public Facturacbb getFacturacbb() { return facturacbb; }
    public void setFacturacbb(Facturacbb facturacbb) { this.facturacbb = facturacbb; }
    public Facturacfdi getFacturacfdi() { return facturacfdi; }
    public void setFacturacfdi(Facturacfdi facturacfdi) { this.facturacfdi = facturacfdi; }
    public Cliente getCliente() { return cliente; }
    public void setCliente(Cliente cliente) { this.cliente = cliente; }
    public Moneda getMoneda1() { return moneda1; }
    public void setMoneda1(Moneda moneda1) { this.moneda1 = moneda1; }
    public Caja getCaja() { return caja; }
    public void setCaja(Caja caja) { this.caja = caja; }
    public Vendedor getVendedor() { return vendedor; }
    public void setVendedor(Vendedor vendedor) { this.vendedor = vendedor; }
    public SerieCfdi getSerieNotaCredito() { return serieNotaCredito; }
    public void setSerieNotaCredito(SerieCfdi serieNotaCredito) { this.serieNotaCredito = serieNotaCredito; }
    public XmlCfdi getXmlCfdi() { return xmlCfdi; }
    public void setXmlCfdi(XmlCfdi xmlCfdi) { this.xmlCfdi = xmlCfdi; }
    public List<DetalleN> getDetalleNList() { return detalleNList; }

    @Override
    public int hashCode() {
        // An unsaved note hashes by identity. Once ncrId is, say, 42, it hashes to 42, so its hash
        // differs before and after insert.
        return ncrId != null ? ncrId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NotaCredito)) {
            return false;
        }
        NotaCredito other = (NotaCredito) o;
        // Two notes with ncrId 42 are equal even as different objects. A note with a null ncrId
        // equals only itself, and a saved note never equals an unsaved one.
        return ncrId != null ? ncrId.equals(other.ncrId) : this == other;
    }
}
