/*
 * AspectJ around closure for editar: run casts state slot 0 to PNotaCredito and slot 1 to
 * JoinPoint, calls editar_aroundBody6, then returns null.
 */
package jalralio.senotacredito;

public class PNotaCredito$AjcClosure7 extends org.aspectj.runtime.internal.AroundClosure {

    public PNotaCredito$AjcClosure7(java.lang.Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = super.state;
        jalralio.senotacredito.PNotaCredito.editar_aroundBody6((jalralio.senotacredito.PNotaCredito) state[0], (org.aspectj.lang.JoinPoint) state[1]);
        return null;
    }
}
