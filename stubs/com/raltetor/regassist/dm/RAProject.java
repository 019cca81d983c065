// Stand-in for the host program's API: a project, its blocks and its register definitions.
package com.raltetor.regassist.dm;

import java.util.HashMap;
import java.util.Map;

/**
 * A project: its top block, and its blocks and register definitions by name.
 */
public class RAProject {

    private final RABlock topBlock;
    private final Map<String, RABlock> blocks = new HashMap<>();
    private final Map<String, RARegister> registers = new HashMap<>();

    public RAProject(RABlock topBlock) {
        this.topBlock = topBlock;
        addBlock(topBlock);
    }

    public void addBlock(RABlock block) {
        blocks.put(block.getName(), block);
    }

    public void addRegister(RARegister register) {
        registers.put(register.getName(), register);
    }

    public RABlock getTopBlock() {
        return topBlock;
    }

    /** The block of that name, or null. */
    public RABlock getBlock(String name) {
        return blocks.get(name);
    }

    /** The register of that name, or null. */
    public RARegister getRegisterDefinition(String name) {
        return registers.get(name);
    }
}
