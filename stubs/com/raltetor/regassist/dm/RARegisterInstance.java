// Stand-in for the host program's API: an instance of a register.
package com.raltetor.regassist.dm;

/**
 * An instance of the register named by its definition name.
 */
public class RARegisterInstance extends RAInstance {

    public RARegisterInstance(String name, String definitionName) {
        super(name, definitionName, RAObjectType.REGISTER_INSTANCE);
    }
}
