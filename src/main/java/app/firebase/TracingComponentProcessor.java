/*
 * Rebuilds the component list of a Firebase ComponentRegistrar so that each named component's
 * factory runs inside an Android Trace section with the component's name, which makes component
 * creation visible in system traces. Components without a name are passed through unchanged, and
 * the list keeps the registrar's order.
 */
package app.firebase;

import android.os.Trace;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentProcessor implements ComponentRegistrarProcessor {
    @Override
    public List processRegistrar(ComponentRegistrar container) {
        List components = new ArrayList();
        for (Component component : (List<Component<?>>) container.getComponents()) {
            String componentName = component.getName();
            if (componentName != null) {
                final Component c = component;
                final String name = componentName;
                // wrap the factory so that creating the component is traced under its name
                component = c.withFactory(container1 -> {
                    try {
                        Trace.beginSection(name);
                        return c.getFactory().create(container1);
                    } finally {
                        // Ending the section in finally keeps begin and end paired even when the
                        // factory throws.
                        Trace.endSection();
                    }
                });
            }
            components.add(component);
        }
        return components;
    }
}
