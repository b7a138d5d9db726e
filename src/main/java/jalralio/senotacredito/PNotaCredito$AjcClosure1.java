/*
 * AspectJ around closure for cerrar: run casts state slot 0 to PNotaCredito and slot 1 to
 * JoinPoint, calls cerrar_aroundBody0, then returns null.
 */
package jalralio.senotacredito;

public class PNotaCredito$AjcClosure1 extends org.aspectj.runtime.internal.AroundClosure {

    public PNotaCredito$AjcClosure1(java.lang.Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = super.state;
        jalralio.senotacredito.PNotaCredito.cerrar_aroundBody0((jalralio.senotacredito.PNotaCredito) state[0], (org.aspectj.lang.JoinPoint) state[1]);
        return null;
    }
}
