/*
 * Adds nothing to s; it only passes its children on to s.
 */
package com.typesafe.config.a;

import java.util.Collection;

final class t extends s {

    t(Collection<a_2> children) {
        super(children);
    }
}
