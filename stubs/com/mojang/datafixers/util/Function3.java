// Stand-in for Mojang DataFixerUpper's com.mojang.datafixers.util.Function3 (the library is not available here).
package com.mojang.datafixers.util;

/** A function of 3 arguments, as taken by record codec builders with 3 fields. */
@FunctionalInterface
public interface Function3<T1, T2, T3, R> {
    R apply(T1 t1, T2 t2, T3 t3);
}
