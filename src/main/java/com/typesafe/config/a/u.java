/*
 * Keeps a copy of its child nodes and answers lookups by scanning them in order. It finds the
 * first b_2 child and the first x child, each throwing ConfigException.BugOrBroken when absent. It
 * also finds the first aa child whose token is bi.j, bi.e or bi.d, and applies bi.e(...) to the
 * token of every r child. Its own tokens are its children's tokens joined in order, as in s.
 */
package com.typesafe.config.a;

import com.typesafe.config.ConfigException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class u extends a_2 {

    private final ArrayList<a_2> a;

    public u(Collection<a_2> children) {
        this.a = new ArrayList(children);
    }

    protected final Collection<bf> a() {
        ArrayList tokens = new ArrayList();
        Iterator it = this.a.iterator();
        while (it.hasNext()) {
            a_2 child = (a_2) it.next();
            tokens.addAll(child.a());
        }
        return tokens;
    }

    /**
     * The first match in list order wins, so a later b_2 child is never returned.
     */
    public final b_2 c() {
        for (int i = 0; i < this.a.size(); ++i) {
            if (this.a.get(i) instanceof b_2) {
                return (b_2) this.a.get(i);
            }
        }
        throw new ConfigException.BugOrBroken("Field node doesn't have a value");
    }

    public final x d() {
        for (int i = 0; i < this.a.size(); ++i) {
            if (this.a.get(i) instanceof x) {
                return (x) this.a.get(i);
            }
        }
        throw new ConfigException.BugOrBroken("Field node doesn't have a path");
    }

    /**
     * aa children holding any other token are skipped, and null means none of the three was found.
     */
    protected final bf e() {
        Iterator it = this.a.iterator();
        while (it.hasNext()) {
            a_2 child = (a_2) it.next();
            if (!(child instanceof aa)) {
                continue;
            }
            bf type = ((aa) child).a;
            if (type == bi.j || type == bi.e || type == bi.d) {
                return type;
            }
        }
        return null;
    }

    /**
     * Yields one string per r child in child order, or an empty list when there are none.
     */
    protected final List<String> f() {
        ArrayList result = new ArrayList();
        Iterator it = this.a.iterator();
        while (it.hasNext()) {
            a_2 child = (a_2) it.next();
            if (child instanceof r) {
                result.add(bi.e(((r) child).a));
            }
        }
        return result;
    }
}
