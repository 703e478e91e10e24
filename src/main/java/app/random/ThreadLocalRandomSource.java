/*
 * Kotlin Random backed by ThreadLocalRandom: every call looks up the calling thread's generator,
 * so one instance can be shared while each thread draws from its own.
 */
package app.random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends AbstractPlatformRandom {
    @Override
    public int nextInt(int from, int end) {
        // The bound is exclusive, and ThreadLocalRandom throws IllegalArgumentException when from
        // is not below end.
        return ThreadLocalRandom.current().nextInt(from, end);
    }

    @Override
    public Random getImpl() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "current()");
        return current;
    }
}
