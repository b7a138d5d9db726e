/*
 * AspectJ around closure for nuevo: run casts state slot 0 to PNotaCredito and slot 1 to
 * JoinPoint, calls nuevo_aroundBody4, then returns null.
 */
package jalralio.senotacredito;

public class PNotaCredito$AjcClosure5 extends org.aspectj.runtime.internal.AroundClosure {

    public PNotaCredito$AjcClosure5(java.lang.Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = super.state;
        jalralio.senotacredito.PNotaCredito.nuevo_aroundBody4((jalralio.senotacredito.PNotaCredito) state[0], (org.aspectj.lang.JoinPoint) state[1]);
        return null;
    }
}
