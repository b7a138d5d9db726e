package jalralio.senotacredito.util;

import java.awt.Component;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.JOptionPane;

import jalralio.senotacredito.ConstructorNota;
import jalralio.smodulos.jpa.DetalleN;
import jalralio.sutil.converter.MonedaConverter;

public class ValidadorNC {

	public ValidadorNC() {
		// The formatter is static, so every construction resets the shared format for all users.
		ValidadorNC.monedaConverter.setFormato("#,##0.00");
	}
	
	private static MonedaConverter monedaConverter = new MonedaConverter();

	/**
	 * Stops at the first selected line that would over-return, showing a dialog and returning
	 * false; an empty list, or none selected, returns true.
	 */
	public static boolean permitirCrearNC(Component comp, List<ConstructorNota> lConNot) {
		for (ConstructorNota cn : lConNot) {
			if (cn.isSeleccionado()) {
				// Quantity already returned through credit notes whose status is not -1
				BigDecimal cant = BigDecimal.ZERO;
				if (cn.getDetalleV() != null && cn.getDetalleV().getDetalleNList() != null) {
					for (DetalleN dn : cn.getDetalleV().getDetalleNList()) {
						if (dn.getNotaCredito().getStatus() != -1) {
    						cant = cant.add(dn.getCantidad());
						}
					}
				}
				// Rejects when sold quantity minus (requested plus already returned) is negative,
				// e.g. sold 10, returned 4, requesting 7 gives -1; requesting exactly 6 reaches
				// zero and passes. A line with no sale detail has nothing to check.
				if (cn.getDetalleV() != null && (cn.getDetalleV().getCantidad().subtract(cn.getCantidad().add(cant)))
						.compareTo(BigDecimal.ZERO) == -1) {
					JOptionPane.showMessageDialog(comp,
									new StringBuilder()
									.append("No puedes devolver la cantidad de ")
									.append(cn.getCantidad().toString())
									.append(" del artículo")
    								.append("\nClave: ")
    								.append(cn.getDetalleV().getClave())
        							.append("\nDescripción: ")
        							.append(cn.getDetalleV().getDescripcion())
        							.append("\nEste artículo tiene una devolución de ")
        							.append(cant.toString()).append(" ")
        							.append(cn.getDetalleV().getUnidad()).append(".")
        							.append("\nNo debes sobrepasar la cantidad de ")
        							.append(cn.getDetalleV().getCantidad().subtract(cant).toString())
    								.toString(), "Mensaje",
									JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		return true;
	}
}
