// Stand-in for the platform's event that names the fields an operation loads.
package kd.bos.entity.plugin;

import java.util.LinkedHashSet;
import java.util.Set;

public class PreparePropertysEventArgs {

    private final Set<String> fieldKeys = new LinkedHashSet<>();

    public Set<String> getFieldKeys() {
        return fieldKeys;
    }
}
