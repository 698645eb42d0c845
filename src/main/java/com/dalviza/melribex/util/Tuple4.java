/*
 * Holds four values whose fields are fixed at construction. equals compares the fields pairwise
 * with null-safe Objects.equals, and hashCode hashes the same four fields, so equal tuples hash
 * alike and can serve as map keys.
 */
package com.dalviza.melribex.util;

import com.annimon.stream.Objects;

/**
 * Four values kept together, read as a, b, c and d.
 */
public final class Tuple4<A, B, C, D> {
    public final A a;
    public final B b;
    public final C c;
    public final D d;

    public Tuple4(A a, B b, C c, D d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof accepts any Tuple4 whatever its type arguments, since they are erased at run
        // time.
        if (!(o instanceof Tuple4)) {
            return false;
        }
        Tuple4<?, ?, ?, ?> other = (Tuple4<?, ?, ?, ?>) o;
        return Objects.equals(a, other.a) && Objects.equals(b, other.b) && Objects.equals(c, other.c)
                && Objects.equals(d, other.d);
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b, c, d);
    }
}
