// Stand-in for the client of the vendor's stamp-balance billing web service, which
// these machines cannot reach. No account here: the balance is 0 (unpaid) unless a test sets it
// with setTimbres; timbrar uses one stamp.
package jalralio.ssicarws;

public class JalralioWS {

    public static JalralioWS jalralioWS = new JalralioWS();

    private int timbres = 0;
    private int timbresUsados = 0;

    // The real client fetches the account's balance; without a billing service it stays as it is.
    public void actualizarTimbres(String usuario, String password, String claveApi) {
    }

    public int getTimbres() {
        return timbres;
    }

    // Only tests call this: the balance that a purchase would have given.
    public void setTimbres(int timbres) {
        this.timbres = timbres;
    }

    // Registers one stamped document (cadenaQr = its QR text) and uses one stamp.
    public void timbrar(String usuario, String password, String cadenaQr, String claveApi, int tipo) throws Exception {
        if (timbres <= 0) {
            throw new Exception("No hay timbres disponibles");
        }
        timbres--;
        timbresUsados++;
    }

    // Stamps used through this client since the start.
    public int getTimbresUsados() {
        return timbresUsados;
    }
}
