/*
 * Mutable holder whose two fields are filled by the constructor and can each be replaced later
 * through its setter.
 */
package jalralio.senotacredito.util;

import jalralio.smodulos.jpa.NotaCreditoTipoPago;

/**
 * Pairs a credit note payment type with a free-text comment.
 */
public class NotaCreditoTipoPagoMov {
    private String comentario;

	private NotaCreditoTipoPago notaCreditoTipoPago;

	/**
	 * Both arguments are stored exactly as given with no null check, so a null comment or payment
	 * type is kept and later returned unchanged by the matching getter.
	 */
	public NotaCreditoTipoPagoMov(String comentario,
			NotaCreditoTipoPago notaCreditoTipoPago) {
		super();
		this.comentario = comentario;
		this.notaCreditoTipoPago = notaCreditoTipoPago;
	}

	public NotaCreditoTipoPago getNotaCreditoTipoPago() {
		return notaCreditoTipoPago;
	}

	public void setNotaCreditoTipoPago(
			NotaCreditoTipoPago notaCreditoTipoPago) {
		this.notaCreditoTipoPago = notaCreditoTipoPago;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}
}
