// Stand-in for the host program that loads the generator: holds a small project, held in code, and
// runs the vista generator on it with the command line's arguments.
package com.raltetor.regassist.host;

import com.raltetor.regassist.dm.RAAccessType;
import com.raltetor.regassist.dm.RABlock;
import com.raltetor.regassist.dm.RACustomDataFactory;
import com.raltetor.regassist.dm.RAField;
import com.raltetor.regassist.dm.RAInstance;
import com.raltetor.regassist.dm.RAMap;
import com.raltetor.regassist.dm.RAObject;
import com.raltetor.regassist.dm.RAProject;
import com.raltetor.regassist.dm.RARegister;
import com.raltetor.regassist.dm.RARegisterInstance;
import com.raltetor.regassist.generator.RAGeneratorException;
import com.raltetor.regassist.vista;
import com.raltetor.svassist.common.util.EcLog;

import java.util.Arrays;

/**
 * Does the host's part: runs the generator on the example project, lists the custom data columns
 * defined, and exits with the generator's status.
 */
public class VistaHost {

    public static void main(String[] args) throws RAGeneratorException {
        RAProject project = buildProject();
        vista generator = new vista();
        EcLog.log("host: generator language "+generator.getLanguage());
        int status = generator.generate(project, project.getTopBlock(), Arrays.asList(args));
        for (RACustomDataFactory.Definition column : RACustomDataFactory.getDefinitions()) {
            EcLog.log("host: custom data column "+column.name()+" "+column.dataType()+" "+column.objectTypes());
        }
        System.exit(status);
    }

    /**
     * The example project: top block soc places uart0 (block uart) and rom0 (block rom, in the
     * catalogue); uart holds registers CTRL and STATUS, rom holds ID.
     */
    public static RAProject buildProject() {
        RABlock soc = new RABlock("soc");
        soc.addMap(new RAMap());
        RAProject project = new RAProject(soc);
        place(soc, blockInstance("uart0", "uart", true, false), "0x1000");
        place(soc, blockInstance("rom0", "rom", false, true), "0x8000");

        RABlock uart = addBlock(project, "uart");
        place(uart, new RARegisterInstance("ctrl", "CTRL"), "0x0");
        place(uart, new RARegisterInstance("status", "STATUS"), "0x4");
        RARegister ctrl = addRegister(project, "CTRL", "0x0", RAAccessType.READ_WRITE, "0x0");
        ctrl.addField(vistaData(new RAField("EN", 0, 1, RAAccessType.READ_WRITE, "0x0"), true));
        ctrl.addField(vistaData(new RAField("MODE", 1, 3, RAAccessType.READ_WRITE, "0x0"), false));
        RARegister status = addRegister(project, "STATUS", "0x4", RAAccessType.READ_ONLY, "0x1");
        status.addField(vistaData(new RAField("READY", 0, 1, RAAccessType.READ_ONLY, "0x1"), false));

        RABlock rom = addBlock(project, "rom");
        place(rom, new RARegisterInstance("id", "ID"), "0x0");
        addRegister(project, "ID", "0x0", RAAccessType.READ_ONLY, "0x0");
        return project;
    }

    /** Adds a block with one map to the project. */
    private static RABlock addBlock(RAProject project, String name) {
        RABlock block = new RABlock(name);
        block.addMap(new RAMap());
        project.addBlock(block);
        return block;
    }

    /** Adds a 32-bit register, on port apb and no trigger, to the project. */
    public static RARegister addRegister(RAProject project, String name, String addressOffset, RAAccessType access, String resetValue) {
        RARegister register = vistaData(new RARegister(name, addressOffset, 32, access, resetValue), false);
        project.addRegister(register);
        return register;
    }

    private static <T extends RAObject> T vistaData(T object, boolean trigger) {
        object.setCustomData("Vista_Access_Port", "apb");
        object.setCustomData("Vista_Is_Trigger", trigger);
        return object;
    }

    private static RAInstance blockInstance(String name, String block, boolean subtractBaseAddress, boolean inCatalogue) {
        RAInstance instance = new RAInstance(name, block);
        instance.setCustomData("Vista_Master_Port_Instance", name);
        instance.setCustomData("Vista_Subtract_Base_Address", subtractBaseAddress);
        instance.setCustomData("Vista_In_Catalogue", inCatalogue);
        return instance;
    }

    /** Adds the instance to the block, at the offset that the block's first map gives it. */
    private static void place(RABlock block, RAInstance instance, String offsetAddress) {
        block.addInstance(instance);
        block.getMaps().get(0).addAddress(instance, offsetAddress);
    }
}
