/*
 * Tests the vista generator on the example project that VistaHost builds, calling generate on the
 * top block with argument lists the way the host's main does. JUnit makes a new instance per test,
 * so each test gets its own project and temporary folder, and edits such as an added map or
 * register stay within that test. Results are checked by reading files back as text; status 0
 * means success and -1 means rejected arguments or project.
 */
package com.raltetor.regassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltetor.regassist.dm.RABlock;
import com.raltetor.regassist.dm.RACustomDataFactory;
import com.raltetor.regassist.dm.RAMap;
import com.raltetor.regassist.dm.RAProject;
import com.raltetor.regassist.dm.RARegisterInstance;
import com.raltetor.regassist.host.VistaHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs vista on the example host's project, as the host does.
 */
public class VistaTest {

    /**
     * Expected uart output. Each register line has {} as its bit range, and each field line has
     * high:low bits, so MODE at bit 1 with width 3 gives 3:1. READ_WRITE shows as r/w and
     * READ_ONLY as r, and EN carries -is_trigger because the host sets its trigger flag.
     */
    private static final String UART_DECLARATIONS =
        "# Register Assistant Declarations\n"
        + "declare_register apb CTRL 0x0 {} -rw_access r/w -width 32 -reset_value 0x0\n"
        + "declare_register apb EN 0x0 0:0 -rw_access r/w -is_trigger -width 32 -reset_value 0x0\n"
        + "declare_register apb MODE 0x0 3:1 -rw_access r/w -width 32 -reset_value 0x0\n"
        + "declare_register apb STATUS 0x4 {} -rw_access r -width 32 -reset_value 0x1\n"
        + "declare_register apb READY 0x4 0:0 -rw_access r -width 32 -reset_value 0x1\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final RAProject project = VistaHost.buildProject();

    /**
     * The top block is passed as the object to generate on, as VistaHost.main does.
     */
    private int run(String... args) throws Exception {
        return new vista().generate(project, project.getTopBlock(), Arrays.asList(args));
    }

    private String read(String name) throws Exception {
        return Files.readString(new File(folder.getRoot(), name).toPath());
    }

    /**
     * The parent folder must already exist, or Files.writeString throws.
     */
    private File write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    @Test
    public void setupDefinesTheFiveColumns() throws Exception {
        assertEquals(0, run("setup"));
        List<String> columns = new ArrayList<>();
        // The definitions are static and kept in the order defined, so the list order is the order
        // in which setup defined them.
        for (RACustomDataFactory.Definition column : RACustomDataFactory.getDefinitions()) {
            columns.add(column.name()+" "+column.dataType()+" "+column.objectTypes());
        }
        assertEquals(Arrays.asList(
            "Vista_Access_Port STRING [REGISTER, FIELD]",
            "Vista_Is_Trigger BOOLEAN [REGISTER, FIELD]",
            "Vista_In_Catalogue BOOLEAN [BLOCK_INSTANCE]",
            "Vista_Master_Port_Instance STRING [BLOCK_INSTANCE]",
            "Vista_Subtract_Base_Address BOOLEAN [BLOCK_INSTANCE]"
        ), columns);
    }

    @Test
    public void generateRewritesModelAndParametersFiles() throws Exception {
        File models = folder.newFolder("models");
        String oldModel = "hand written\ndeclare_register apb OLD 0x8 {} -rw_access r -width 32 -reset_value 0x0\n";
        write("models/uart.mb", oldModel);
        // An earlier uart0_base_address line follows the marker, and my_rom0_base_address only
        // ends with a generated key. The expected result below shows the first is removed and the
        // second kept.
        String oldParams = "clock = 100\n# Register Assistant Declarations\nuart0_base_address = 0x2000\nreset = 1\n"
            + "# uart0_base_address was 0x2000\nmy_rom0_base_address = 5\n";
        File params = write("soc.params", oldParams);

        assertEquals(0, run("generate", models.getPath(), params.getPath()));

        // Text before the marker is kept and the OLD declaration is replaced, while the .save file
        // holds the prior contents.
        assertEquals("hand written\n"+UART_DECLARATIONS, read("models/uart.mb"));
        assertEquals(oldModel, read("models/uart.mb.save"));
        // No rom.mb is written, and rom0 is the instance the host marks as in the catalogue.
        assertFalse(new File(models, "rom.mb").exists());
        // The marker and the old uart0 entry are dropped, and the comment and my_rom0 lines stay.
        // A new section is appended with addresses from the top map's offsets and the subtract
        // flags as 1 or 0.
        assertEquals(
            "clock = 100\nreset = 1\n# uart0_base_address was 0x2000\nmy_rom0_base_address = 5\n"
            + "# Register Assistant Declarations\n"
            + "uart0_base_address = 0x1000\nuart0_subtract_base_address = 1\n"
            + "rom0_base_address = 0x8000\nrom0_subtract_base_address = 0\n",
            read("soc.params"));
        assertEquals(oldParams, read("soc.params.save"));
    }

    @Test
    public void otherArgumentsReturnAnErrorAndWriteNothing() throws Exception {
        String models = folder.getRoot().getPath();
        assertEquals(-1, run());
        assertEquals(-1, run("build", models, models+"/soc.params"));
        assertEquals(-1, run("generate", models));
        // An empty folder shows that no rejected call wrote a file.
        assertEquals(0, folder.getRoot().list().length);
    }

    @Test
    public void languageIsJava() {
        assertEquals(vista.LANG.JAVA, new vista().getLanguage());
    }

    @Test
    public void topBlockWithTwoMapsIsRejected() throws Exception {
        project.getTopBlock().addMap(new RAMap());
        String models = folder.getRoot().getPath();
        assertEquals(-1, run("generate", models, models+"/soc.params"));
        assertEquals(0, folder.getRoot().list().length);
    }

    @Test
    public void unplacedRegisterTakesItsOwnOffsetAndUnknownAccessIsReadWrite() throws Exception {
        RABlock uart = project.getBlock("uart");
        VistaHost.addRegister(project, "SPARE", "0x10", null, "0x0");
        // The instance is added without a map address, so the output must use the register's own
        // 0x10 offset, and its null access comes out as r/w.
        uart.addInstance(new RARegisterInstance("spare", "SPARE"));
        String models = folder.getRoot().getPath();
        assertEquals(0, run("generate", models, models+"/soc.params"));
        assertTrue(read("uart.mb").endsWith(
            "READY 0x4 0:0 -rw_access r -width 32 -reset_value 0x1\n"
            + "declare_register apb SPARE 0x10 {} -rw_access r/w -width 32 -reset_value 0x0\n"));
    }

    @Test
    public void missingModelFolderIsLoggedAndTheRunGoesOn() throws Exception {
        String models = folder.getRoot().getPath()+"/missing";
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured to read the error, and the finally block restores it even if
        // the assertion fails.
        System.setErr(new PrintStream(log, true));
        try {
            assertEquals(0, run("generate", models, folder.getRoot().getPath()+"/soc.params"));
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Unable to write temporary output file '"+models+"/uart.mb.ra'"));
        // The parameters file is still written after the model write fails.
        assertTrue(read("soc.params").contains("uart0_base_address = 0x1000\n"));
    }
}
