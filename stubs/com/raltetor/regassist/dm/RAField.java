// Stand-in for the host program's API: a field of a register.
package com.raltetor.regassist.dm;

/**
 * A field: its lowest bit, width, access and reset value.
 */
public class RAField extends RAObject {

    private final int bitOffset;
    private final int width;
    private final RAAccessType access;
    private final String resetValue;

    public RAField(String name, int bitOffset, int width, RAAccessType access, String resetValue) {
        super(name, RAObjectType.FIELD);
        this.bitOffset = bitOffset;
        this.width = width;
        this.access = access;
        this.resetValue = resetValue;
    }

    public int getBitOffset() {
        return bitOffset;
    }

    public int getWidth() {
        return width;
    }

    public RAAccessType getAccess() {
        return access;
    }

    public String getResetValue() {
        return resetValue;
    }
}
