/*
 * A term for a missing expression; evaluating it always throws, and EMPTY is one shared instance.
 */
package com.ralnonor.prebop;

public class Empty implements Term {
    public Term eval() throws PreprocessorError {
        throw new PreprocessorError("Empty expression");
    }

    public int getKind() {
        return 0;
    }

    public static final Empty EMPTY = new Empty();
}
