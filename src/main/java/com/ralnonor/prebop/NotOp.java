/*
 * Logical negation: evaluates its operand, requires a boolean constant (kind 5) and returns the
 * opposite shared constant.
 */
package com.ralnonor.prebop;

public class NotOp implements Term {
    public NotOp(Term t) {
        this.t = t;
    }

    public Term t;

    public Term eval() throws PreprocessorError {
        Term term = t.eval();
        if (term.getKind() != 5)
            throw new PreprocessorError("Left operand of && is not boolean");
        // The result is a shared constant, never a new BoolConstant.
        return (((BoolConstant)term).value) ? BoolConstant.FALSE : BoolConstant.TRUE;
    }

    public int getKind() {
        return 8;
    }
}
