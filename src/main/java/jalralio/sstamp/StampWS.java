package jalralio.sstamp;

import com.edicom.ediwinws.service.cfdi.CFDiException;
import com.edicom.ediwinws.service.cfdi.CFDiService;

// Hands the sealed CFDI to the PAC client and returns the stamped XML.
public class StampWS {

    public static byte[] createStamp(byte[] xml) throws CFDiException, StampException {
        try {
            return new CFDiService().timbrar(xml);
        } catch (CFDiException ex) {
            // Rethrown unchanged so callers can tell a PAC refusal from a failure to reach it.
            throw ex;
        } catch (Exception ex) {
            // Falls back to toString() so the message is never null.
            throw new StampException(ex.getMessage() != null ? ex.getMessage() : ex.toString(), ex);
        }
    }
}
