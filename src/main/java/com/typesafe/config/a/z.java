/*
 * Wraps a single token, which is also its whole token list. c turns that token into a value by
 * trying three bi tests in order and throws BugOrBroken when none matches.
 */
package com.typesafe.config.a;

import com.typesafe.config.ConfigException;

import java.util.Collection;
import java.util.Collections;

final class z extends b_2 {

    final bf a;

    z(bf token) {
        this.a = token;
    }

    protected final Collection<bf> a() {
        return Collections.singletonList(this.a);
    }

    /**
     * The first test that passes decides the result, so the order of these checks matters. The
     * last branch builds an ae from the token's b() and a be made of an aq parse of bi.j's tokens
     * plus the bi.k flag.
     */
    protected final d c() {
        if (bi.a(this.a)) {
            return bi.b(this.a);
        }
        if (bi.f(this.a)) {
            return new af.b_2(this.a.b(), bi.g(this.a));
        }
        if (!bi.i(this.a)) {
            throw new ConfigException.BugOrBroken("ConfigNodeSimpleValue did not contain a valid value token");
        }
        ao expression = aq.a(bi.j(this.a).iterator(), this.a.b());
        boolean whitespace = bi.k(this.a);
        return new ae(this.a.b(), new be(expression, whitespace));
    }
}
