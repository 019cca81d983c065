// Stand-in for the host program's API: a block, its maps and its instances.
package com.raltetor.regassist.dm;

import java.util.ArrayList;
import java.util.List;

/**
 * A block: the block and register instances it holds, in the order added, and its maps.
 */
public class RABlock extends RAObject {

    private final List<RAMap> maps = new ArrayList<>();
    private final List<RAInstance> instances = new ArrayList<>();

    public RABlock(String name) {
        super(name, RAObjectType.BLOCK);
    }

    public void addMap(RAMap map) {
        maps.add(map);
    }

    /** Adds the instance to this block, which then holds it. */
    public void addInstance(RAInstance instance) {
        instance.block = this;
        instances.add(instance);
    }

    public List<RAMap> getMaps() {
        return maps;
    }

    public List<RAInstance> getAllInstances() {
        return instances;
    }

    public List<RARegisterInstance> getRegisterInstances() {
        List<RARegisterInstance> registerInstances = new ArrayList<>();
        for (RAInstance instance : instances) {
            if (instance instanceof RARegisterInstance) {
                registerInstances.add((RARegisterInstance)instance);
            }
        }
        return registerInstances;
    }
}
