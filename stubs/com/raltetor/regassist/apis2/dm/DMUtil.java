// Stand-in for the host program's API: look-ups across a project's objects.
package com.raltetor.regassist.apis2.dm;

import com.raltetor.regassist.dm.RAInstance;
import com.raltetor.regassist.dm.RAMap;

/**
 * Look-ups across a project's objects.
 */
public class DMUtil {

    /** The address that a map of the instance's block gives it, or null where none does. */
    public static RAMap.Address getInstanceAddress(RAInstance instance) {
        for (RAMap map : instance.getBlock().getMaps()) {
            for (RAMap.Address address : map.getAddresses()) {
                if (address.getInstance() == instance) {
                    return address;
                }
            }
        }
        return null;
    }
}
