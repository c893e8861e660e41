// Stand-in for Mojang DataFixerUpper's com.mojang.datafixers.util.Function4 (the library is not available here).
package com.mojang.datafixers.util;

/** A function of 4 arguments, as taken by record codec builders with 4 fields. */
@FunctionalInterface
public interface Function4<T1, T2, T3, T4, R> {
    R apply(T1 t1, T2 t2, T3 t3, T4 t4);
}
