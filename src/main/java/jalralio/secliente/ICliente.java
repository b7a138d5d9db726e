package jalralio.secliente;

import jalralio.smodulos.jpa.Cliente;

/**
 * Receives the client chosen in {@link DDatosCliente}.
 */
public interface ICliente {

    /**
     * DDatosCliente calls this only on accept, with an element of the shown list. Cancel calls
     * nothing.
     */
    void setCliente(Cliente cliente);
}
