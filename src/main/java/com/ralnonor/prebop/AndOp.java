/*
 * Evaluates a short-circuit logical AND: the left operand must evaluate to a boolean constant, and
 * a false left returns FALSE without evaluating t2.
 */
package com.ralnonor.prebop;

public class AndOp extends BinOp {
    public AndOp(Term t1) {
        super(t1);
    }

    public Term eval() throws PreprocessorError {
        Term t1 = this.t1.eval();
        if (t1.getKind() != 5)
            throw new PreprocessorError("Left operand of && is not boolean");
        if (!((BoolConstant)t1).value)
            return BoolConstant.FALSE;
        // Only a true left reaches here, so the right operand's boolean decides the result.
        t1 = t2.eval();
        if (t1.getKind() != 5)
            throw new PreprocessorError("Right operand of && is not boolean");
        return t1;
    }

    public int getKind() {
        return 6;
    }
}
