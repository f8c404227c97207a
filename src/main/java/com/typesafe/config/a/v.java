/*
 * Keeps a copy of its child nodes together with the kind and optional values given at
 * construction. Its tokens are its children's tokens in order, and c derives a string from the
 * first z child.
 */
package com.typesafe.config.a;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

final class v extends a_2 {

    private final ArrayList<a_2> c;
    final int a;
    final boolean b;

    v(Collection<a_2> children, int kind, boolean optional) {
        this.c = new ArrayList(children);
        this.a = kind;
        this.b = optional;
    }

    protected final Collection<bf> a() {
        ArrayList tokens = new ArrayList();
        Iterator it = this.c.iterator();
        while (it.hasNext()) {
            a_2 child = (a_2) it.next();
            tokens.addAll(child.a());
        }
        return tokens;
    }

    /**
     * The loop skips children until it meets a z and returns null when there is none. The cast
     * throws ClassCastException if d() yields something other than a String.
     */
    protected final String c() {
        Iterator it = this.c.iterator();
        a_2 child;
        do {
            if (!it.hasNext()) {
                return null;
            }
            child = (a_2) it.next();
        } while (!(child instanceof z));
        return (String) bi.b(((z) child).a).d();
    }
}
