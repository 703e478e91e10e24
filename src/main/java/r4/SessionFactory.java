/*
 * Builds a new ProfileController on each get call from a context source and a second source. That
 * second source's value is cast to DataController inside newInstance, so a value of another type
 * throws ClassCastException there.
 */
package r4;

import android.content.Context;

public final class SessionFactory implements s4.b_2 {

    private final qb.a_2 contextProvider;

    private final qb.a_2 dataProvider;

    public SessionFactory(qb.a_2 contextProvider, qb.a_2 dataProvider) {
        this.contextProvider = contextProvider;
        this.dataProvider = dataProvider;
    }

    public static SessionFactory create(qb.a_2 contextProvider, qb.a_2 dataProvider) {
        return new SessionFactory(contextProvider, dataProvider);
    }

    public static ProfileController newInstance(Context context, Object dataController) {
        return new ProfileController(context, (DataController) dataController);
    }

    @Override
    public ProfileController get() {
        return newInstance((Context) this.contextProvider.get(), this.dataProvider.get());
    }
}
