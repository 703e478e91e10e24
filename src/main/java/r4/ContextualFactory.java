/*
 * Factory that builds a new DataController on every get call from three injected sources: a
 * Context and two DeferredValue instances. get casts each source's result, so a source returning
 * another type fails with ClassCastException at that call. newInstance builds the same object from
 * plain arguments.
 */
package r4;

import android.content.Context;

import a5.DeferredValue;

public final class ContextualFactory implements s4.b_2 {

    private final qb.a_2 contextProvider;

    private final qb.a_2 dataProvider;

    private final qb.a_2 configProvider;

    public ContextualFactory(qb.a_2 contextProvider, qb.a_2 dataProvider, qb.a_2 configProvider) {
        this.contextProvider = contextProvider;
        this.dataProvider = dataProvider;
        this.configProvider = configProvider;
    }

    public static ContextualFactory create(qb.a_2 contextProvider, qb.a_2 dataProvider, qb.a_2 configProvider) {
        return new ContextualFactory(contextProvider, dataProvider, configProvider);
    }

    public static DataController newInstance(Context context, DeferredValue dataValue, DeferredValue configValue) {
        return new DataController(context, dataValue, configValue);
    }

    @Override
    public DataController get() {
        return newInstance((Context) this.contextProvider.get(), (DeferredValue) this.dataProvider.get(), (DeferredValue) this.configProvider.get());
    }
}
