/*
 * Base for nodes that own a copied, ordered list of child nodes; its token list joins each child's
 * tokens in child order.
 */
package com.typesafe.config.a;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

abstract class s extends b_2 {
    protected final ArrayList<a_2> a;

    s(Collection<a_2> children) {
        this.a = new ArrayList(children);
    }

    public final Collection<a_2> c() {
        return this.a;
    }

    /**
     * For example, children yielding tokens p, q and then r give p, q, r.
     */
    protected final Collection<bf> a() {
        ArrayList tokens = new ArrayList();
        Iterator it = this.a.iterator();
        while (it.hasNext()) {
            a_2 child = (a_2) it.next();
            tokens.addAll(child.a());
        }
        return tokens;
    }
}
