// Stand-in for the host program's API: a register definition.
package com.raltetor.regassist.dm;

import java.util.ArrayList;
import java.util.List;

/**
 * A register definition: its own address offset, width, access, reset value and fields.
 */
public class RARegister extends RAObject {

    private final String addressOffset;
    private final int width;
    private final RAAccessType access;
    private final String resetValue;
    private final List<RAField> fields = new ArrayList<>();

    public RARegister(String name, String addressOffset, int width, RAAccessType access, String resetValue) {
        super(name, RAObjectType.REGISTER);
        this.addressOffset = addressOffset;
        this.width = width;
        this.access = access;
        this.resetValue = resetValue;
    }

    public void addField(RAField field) {
        fields.add(field);
    }

    public String getAddressOffset() {
        return addressOffset;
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

    public List<RAField> getFields() {
        return fields;
    }
}
