// Stand-in for the host program's API: the base of a project's objects.
package com.raltetor.regassist.dm;

import java.util.HashMap;
import java.util.Map;

/**
 * A named object of a project, with the custom data set on it by column name.
 */
public class RAObject {

    /** The kinds of object that a project holds. */
    public enum RAObjectType { BLOCK, BLOCK_INSTANCE, REGISTER, REGISTER_INSTANCE, FIELD }

    private final String name;
    private final RAObjectType type;
    private final Map<String, Object> customData = new HashMap<>();

    public RAObject(String name, RAObjectType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public RAObjectType getType() {
        return type;
    }

    /** The value set for the column, or null where none was set. */
    public Object getCustomData(String name) {
        return customData.get(name);
    }

    public void setCustomData(String name, Object value) {
        customData.put(name, value);
    }
}
