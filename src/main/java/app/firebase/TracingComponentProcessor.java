package app.firebase;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import o5.c_2;
import o5.i_2;

public class TracingComponentProcessor implements i_2 {
    @Override
    public List a(ComponentRegistrar container) {
        List components = new ArrayList();
        for (c_2 component : (List<c_2>) container.getComponents()) {
            String componentName = component.i();
            // Components without a name are passed through unwrapped.
            if (componentName != null) {
                // Final copies are needed because component is reassigned below and cannot be
                // captured by the lambda.
                final c_2 c = component;
                final String name = componentName;
                // wrap the factory so that creating the component is traced under its name
                component = c.r(container1 -> {
                    try {
                        Trace.beginSection(name);
                        return c.h().a(container1);
                    } finally {
                        // Ending the section in finally keeps begin and end paired on this thread,
                        // even when the factory throws.
                        Trace.endSection();
                    }
                });
            }
            components.add(component);
        }
        return components;
    }
}
