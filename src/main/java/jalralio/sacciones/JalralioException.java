package jalralio.sacciones;

// Company API key check for the vendor web services.
public class JalralioException extends Exception {

    public JalralioException(String message) {
        super(message);
    }

    // Returns the key as stored; an empty key means no account.
    public static String check(String claveApi) throws JalralioException {
        // A key made only of spaces counts as empty. A valid key is returned untrimmed.
        if (claveApi == null || claveApi.trim().isEmpty()) {
            throw new JalralioException("No hay clave de API configurada");
        }
        return claveApi;
    }
}
