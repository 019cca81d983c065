// Stand-in for the host program's API: a map of a block.
package com.raltetor.regassist.dm;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses that one map of a block gives to that block's instances.
 */
public class RAMap {

    /** An instance and its offset in the map, as text such as 0x1000. */
    public static class Address {

        private final RAInstance instance;
        private final String offsetAddress;

        public Address(RAInstance instance, String offsetAddress) {
            this.instance = instance;
            this.offsetAddress = offsetAddress;
        }

        public RAInstance getInstance() {
            return instance;
        }

        public String getOffsetAddress() {
            return offsetAddress;
        }
    }

    private final List<Address> addresses = new ArrayList<>();

    public void addAddress(RAInstance instance, String offsetAddress) {
        addresses.add(new Address(instance, offsetAddress));
    }

    public List<Address> getAddresses() {
        return addresses;
    }
}
