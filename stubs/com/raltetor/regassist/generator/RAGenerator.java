// Stand-in for the host program's API: what a generator plug-in implements.
package com.raltetor.regassist.generator;

import com.raltetor.regassist.dm.RAObject;
import com.raltetor.regassist.dm.RAProject;

import java.util.List;

/**
 * A generator that the host loads and runs with the user's arguments.
 */
public interface RAGenerator {

    /** The language that a generator is written in. */
    enum LANG { JAVA }

    int generate(RAProject project, RAObject obj, List<String> args) throws RAGeneratorException;

    LANG getLanguage();
}
