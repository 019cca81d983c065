// Stand-in for the host program's API: the custom data columns that a project defines.
package com.raltetor.regassist.dm;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the custom data columns defined, by name; defining a name again replaces it.
 */
public class RACustomDataFactory {

    /** The kinds of value that a column holds. */
    public enum RACustomDataType { STRING, BOOLEAN }

    /** One defined column. */
    public record Definition(String name, RACustomDataType dataType, List<RAObject.RAObjectType> objectTypes) {
    }

    private static final Map<String, Definition> definitions = new LinkedHashMap<>();

    public static void defineCustomData(
        RAObject.RAObjectType[] objectTypes,
        RACustomDataType dataType,
        String name,
        String description,
        Object defaultValue
    ) {
        definitions.put(name, new Definition(name, dataType, Arrays.asList(objectTypes)));
    }

    public static Collection<Definition> getDefinitions() {
        return definitions.values();
    }
}
