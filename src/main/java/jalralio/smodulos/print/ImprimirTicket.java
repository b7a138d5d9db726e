package jalralio.smodulos.print;

import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.swing.JOptionPane;

/**
 * Sends raw control sequences (e.g. opening the cash drawer) to the ticket printer.
 */
public class ImprimirTicket {

    /** The print service whose name is nombre, or null (also for an empty name). */
    public static PrintService buscarImpresora(String nombre) {
        if (nombre == null || nombre.isEmpty()) {
            return null;
        }
        // The match is exact and case-sensitive, and the first service with that name is returned.
        for (PrintService ps : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (ps.getName().equals(nombre)) {
                return ps;
            }
        }
        return null;
    }

    /**
     * Sends a sequence to the printer as raw bytes (DocFlavor.BYTE_ARRAY.AUTOSENSE).
     * @param silencioso true: a failure is only logged; false: it is also shown to the user
     * @param secuencia with protocoloTradicional, decimal byte codes separated by commas
     * ("27,112,0,25,250"); otherwise text sent as its ISO-8859-1 bytes
     * @param impresora name of the print service
     */
    public static void enviarSecuencia(boolean silencioso, String secuencia, boolean protocoloTradicional, String impresora) {
        try {
            PrintService ps = buscarImpresora(impresora);
            if (ps == null) {
                // Thrown here so a missing printer goes through the same logging and dialog path
                // as a failed print.
                throw new PrintException("No existe la impresora " + impresora);
            }
            byte[] bytes;
            if (protocoloTradicional) {
                String[] codigos = secuencia.split(",");
                bytes = new byte[codigos.length];
                for (int i = 0; i < codigos.length; i++) {
                    // Each code is parsed as an int and narrowed, so 0–255 all fit: 250 becomes
                    // the byte 0xFA (-6). An empty or non-numeric item throws
                    // NumberFormatException.
                    bytes[i] = (byte) Integer.parseInt(codigos[i].trim());
                }
            } else {
                // Characters outside ISO-8859-1 are replaced by '?'.
                bytes = secuencia.getBytes(StandardCharsets.ISO_8859_1);
            }
            DocPrintJob job = ps.createPrintJob();
            job.print(new SimpleDoc(bytes, DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null);
        } catch (PrintException | RuntimeException ex) {
            Logger.getLogger(ImprimirTicket.class.getName()).log(Level.SEVERE, null, ex);
            if (!silencioso) {
                // A null parent centers the dialog on the screen.
                JOptionPane.showMessageDialog(null, "No se pudo enviar la secuencia a la impresora " + impresora, "Mensaje", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
