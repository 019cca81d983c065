// Stand-in for the host program's API: an instance of a block.
package com.raltetor.regassist.dm;

/**
 * An instance of the block (or register) named by its definition name, held by one block.
 */
public class RAInstance extends RAObject {

    private final String definitionName;
    RABlock block;

    public RAInstance(String name, String definitionName) {
        this(name, definitionName, RAObjectType.BLOCK_INSTANCE);
    }

    protected RAInstance(String name, String definitionName, RAObjectType type) {
        super(name, type);
        this.definitionName = definitionName;
    }

    public String getDefinitionName() {
        return definitionName;
    }

    /** The block that holds this instance. */
    public RABlock getBlock() {
        return block;
    }
}
