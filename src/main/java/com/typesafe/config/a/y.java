/*
 * Like s, but also stores the given includer, which no method in this class reads.
 */
package com.typesafe.config.a;

import java.util.Collection;

final class y extends s {
    private final com.typesafe.config.l b;

    y(Collection<a_2> children, com.typesafe.config.l includer) {
        super(children);
        this.b = includer;
    }
}
