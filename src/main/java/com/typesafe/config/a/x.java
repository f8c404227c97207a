/*
 * Pairs an ao value with a copied token list, and returns that stored list itself as its tokens
 * instead of deriving them from children.
 */
package com.typesafe.config.a;

import java.util.ArrayList;
import java.util.Collection;

final class x extends a_2 {

    final ao a;
    final ArrayList<bf> b;

    x(ao expression, Collection<bf> tokens) {
        this.a = expression;
        this.b = new ArrayList(tokens);
    }

    protected final Collection<bf> a() {
        return this.b;
    }
}
