/*
 * Short-circuit logical OR: a true left operand is returned as it is, and only a false one causes
 * t2 to be evaluated and checked as boolean.
 */
package com.ralnonor.prebop;

public class OrOp extends BinOp {
    public OrOp(Term t1) {
        super(t1);
    }

    public Term eval() throws PreprocessorError {
        Term t1 = this.t1.eval();
        if (t1.getKind() != 5)
            throw new PreprocessorError("Left operand of || is not boolean");
        if (!((BoolConstant)t1).value) {
            t1 = t2.eval();
            if (t1.getKind() != 5)
                throw new PreprocessorError("Right operand of || is not boolean");
        }
        // Holds either the true left operand or the right operand's boolean.
        return t1;
    }

    public int getKind() {
        return 7;
    }
}
