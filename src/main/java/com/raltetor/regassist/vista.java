/*
 * Writes Register Assistant data into Vista model and parameter files. generate reads its first
 * argument and does one of two things. With "setup" it defines the Vista custom data columns. With
 * "generate" it walks the block hierarchy from the project's top block. For each block that has
 * registers, processBlock rewrites that block's .mb file with declare_register lines built by
 * processRegister, declareRegister and declareField. The same walk collects per-instance
 * base-address parameters in one shared StringBuffer, and processProject then merges that buffer
 * into the parameters file.
 */
package com.raltetor.regassist;

import com.raltetor.regassist.apis2.dm.DMUtil;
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
import com.raltetor.regassist.generator.RAGenerator;
import com.raltetor.regassist.generator.RAGeneratorException;
import com.raltetor.svassist.common.util.EcLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class vista implements RAGenerator {

    public int generate(RAProject project, RAObject obj, List<String> args)  throws RAGeneratorException {
    
        // Find the version number
        Bundle bundle = Platform.getBundle(this.getClass().getPackage().getName());
        if (bundle!=null){
            String version = bundle.getHeaders().get("Bundle-Version");
            EcLog.log("ra_vista: Version "+version);
        }

        if (args.isEmpty() == false) {
            if (args.get(0).equals("setup")) {
                EcLog.log("ra_vista: Setting up custom input columns for Vista data");
                return setupCustomData(project);
            } else if (args.get(0).equals("generate")) {
                // "generate" needs at least three arguments: args[1] is the model folder and
                // args[2] is the parameters file path.
                if (args.size() > 2) {
                    return processProject(project, args.get(1), args.get(2));
                } else {
                    EcLog.error("ra_vista: Please specify the model folder");
                    return -1;
                }
            }
        }
        
        EcLog.error("ra_vista: Please specify 'setup' or 'generate' as the first argument");
        return -1;
        
    }

    /**
     * The generator language is reported as Java.
     */
    public LANG getLanguage() {
        return LANG.JAVA;
    }

    /**
     * Defines five custom data columns. Two go on registers and fields: the access port string and
     * the trigger flag. Three go on block instances: the catalogue flag, the master port instance
     * name and the subtract-base-address flag. processBlock and processRegister read these names
     * back later, so the strings must match exactly. Always returns 0.
     */
    public int setupCustomData(RAProject project) {

        
        // Register Custom Data
        RACustomDataFactory.defineCustomData(
            new RAObject.RAObjectType[] {RAObject.RAObjectType.REGISTER, RAObject.RAObjectType.FIELD},
            RACustomDataFactory.RACustomDataType.STRING,
            "Vista_Access_Port",
            "",
            null
        );
        
        // Register Custom Data
        RACustomDataFactory.defineCustomData(
            new RAObject.RAObjectType[] {RAObject.RAObjectType.REGISTER, RAObject.RAObjectType.FIELD},
            RACustomDataFactory.RACustomDataType.BOOLEAN,
            "Vista_Is_Trigger",
            "",
            null
        );
        
        // Block Instance Custom Data
        RACustomDataFactory.defineCustomData(
            new RAObject.RAObjectType[] {RAObject.RAObjectType.BLOCK_INSTANCE},
            RACustomDataFactory.RACustomDataType.BOOLEAN,
            "Vista_In_Catalogue",
            "",
            null
        );
        
        // Block Instance Custom Data
        RACustomDataFactory.defineCustomData(
            new RAObject.RAObjectType[] {RAObject.RAObjectType.BLOCK_INSTANCE},
            RACustomDataFactory.RACustomDataType.STRING,
            "Vista_Master_Port_Instance",
            "",
            null
        );
        
        // Block Instance Custom Data
        RACustomDataFactory.defineCustomData(
            new RAObject.RAObjectType[] {RAObject.RAObjectType.BLOCK_INSTANCE},
            RACustomDataFactory.RACustomDataType.BOOLEAN,
            "Vista_Subtract_Base_Address",
            "",
            null
        );
            
        return 0;
    }

    /**
     * Returns 0 even when the parameters file cannot be renamed or written; those failures show up
     * only in the log. A top block with zero maps passes the check below, and only more than one
     * map is rejected.
     */
    public int processProject(RAProject project, String modelPath, String paramFile) {
    
        // Model files are named <block>.mb in the specified folder
        
        RABlock topBlock = project.getTopBlock();
        
        List<RAMap> maps = topBlock.getMaps();
        
        if (maps.size() > 1) {
            EcLog.error("ra_vista: Multiple maps for top block");
            return -1;
        }
            
        // Filled by the recursive processBlock walk with lines such as "cpu0_base_address =
        // 0x1000". Here the text before the first space, "cpu0_base_address", is the key used for
        // de-duplication.
        StringBuffer parameters = new StringBuffer();
        
        processBlock(
            project,
            modelPath,
            parameters,
            topBlock
        );
        
        // Now read the parameters file in
        StringBuffer parameterData = new StringBuffer();
        
        // Read the file
        File originalParametersFile = new File(paramFile);
        boolean problem = false;
        if (originalParametersFile.exists()) {
            // Every line read is re-terminated with "\n". This guarantees that the indexOf("\n",
            // pos) searches below find a line end, so the deletes never get a -1 end.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(paramFile)))) {
                while (br.ready()) {
                    String line = br.readLine();
                    parameterData.append(line+"\n");
                }
            } catch (IOException e) {
                EcLog.warn("ra_vista: Unable to read existing parameters file '"+paramFile+"'");
            }
        }
        
        // Remove any existing RA additions to the parameters file - first remove the repeated comment
        int pos = parameterData.indexOf("# Register Assistant Declarations");

        if (pos != -1) {
            int pos2 = parameterData.indexOf("\n", pos);
            parameterData.delete(pos, pos2+1);
        }

        // Now remove existing declarations for the new keys
        String[] parameterrows = parameters.toString().split("\n");
        
        // A row with no space, or one starting with a space (for example the single empty string
        // that split returns for an empty buffer), has no key and is skipped.
        int loop = 0;
        while (loop < parameterrows.length) {

            int space = parameterrows[loop].indexOf(" ");
            if (space <= 0) {
                loop++;
                continue;
            }
            String key = parameterrows[loop].substring(0, space);
            // Matches the key only at the start of a line and followed by a space, and deletes
            // that line.
            pos = ("\n"+parameterData).indexOf("\n"+key+" ");
            if (pos != -1) {
            
                int pos2 = parameterData.indexOf("\n", pos);
                parameterData.delete(pos, pos2+1);
                // Keep removing until no declaration for this key remains
                continue;
            }
            loop++;
        }
        
        // Add Register Assistant output to end of file
        parameterData.append("# Register Assistant Declarations\n");
        // The fresh declarations go after the header, so user-written lines stay first and
        // generated lines stay last.
        parameterData.append(parameters);
        
        // Do saved files management
        
        File oldSaveFile = new File(paramFile+".save");
        // The old backup is removed first so the original file can take its name; renameTo does
        // not overwrite on every platform.
        if (oldSaveFile.exists()) {
            oldSaveFile.delete();
        }
        if (originalParametersFile.exists()) {
            File saveFile = new File(paramFile+".save");
            problem = (originalParametersFile.renameTo(saveFile)==false);
            if (problem) {
                EcLog.error("ra_vista: Unable to rename existing parameters file '"+paramFile+"'");
            }
        }
        
        // When the backup rename fails, nothing is written, which keeps the original file
        // untouched.
        if (!problem) {
            // Write out the new file
            try {
                FileOutputStream fstream = new FileOutputStream(paramFile);
                PrintStream prt = new PrintStream(fstream);
                prt.print(parameterData);
                prt.close();
                fstream.close();
                // PrintStream does not throw on write errors; checkError is the only way to see
                // them, and it is turned into an exception here so the shared error path runs.
                if (prt.checkError()) {
                    throw new IOException("write failed");
                }
            } catch (Exception e) {
                EcLog.error("ra_vista: Unable to write parameters file '"+paramFile+"'");  
                problem = true;              
            }
        }
        
        if (!problem) {
            EcLog.log("ra_vista: Updated Vista parameters file '"+paramFile+"'");
        }
    
        return 0;
    
    }
    
    /**
     * Depth-first walk. For each block instance with a known address it appends two parameter
     * lines and then recurses into the instance's definition, unless the instance is marked as in
     * the catalogue. After the child blocks, it collects this block's own register declarations. A
     * definition used by several instances is processed once per instance, but each pass strips
     * earlier declarations first, so the file ends up the same.
     */
    public void processBlock(
        RAProject project,
        String modelPath,
        StringBuffer parameters, 
        RABlock block
    ) {
        
        List<RAInstance> allinstances = block.getAllInstances();
        for (RAInstance instance : allinstances) {
        
            if (instance.getType()==RAObject.RAObjectType.BLOCK_INSTANCE) {

                // Find the instance address
                RAMap.Address addr = DMUtil.getInstanceAddress(instance);

                // Write out the parameter declaration
                if (addr != null) {
                
                    String portInstance = (String)instance.getCustomData("Vista_Master_Port_Instance");
                    // Example: port "cpu0" at offset "0x1000" with the subtract flag set gives
                    // "cpu0_base_address = 0x1000" followed by "cpu0_subtract_base_address = 1".
                    parameters.append(portInstance+"_base_address = "+addr.getOffsetAddress()+"\n");
                    String subtractBaseAddress = "0";
                    if ((Boolean)instance.getCustomData("Vista_Subtract_Base_Address")) {
                        subtractBaseAddress = "1";
                    }
                    parameters.append(portInstance+"_subtract_base_address = "+subtractBaseAddress+"\n");
                    
                    // Catalogue instances still get their base-address parameters above, but their
                    // definitions are not descended into.
                    if ((Boolean)instance.getCustomData("Vista_In_Catalogue")) {
                        EcLog.note("ra_vista: Skipping block instance "+instance.getName());
                        continue;
                    }
                    
                    RABlock subBlock = project.getBlock(instance.getDefinitionName());
                    if (subBlock != null) {
                        processBlock(
                            project,
                            modelPath,
                            parameters,
                            subBlock
                        );
                    }
                }
            }
        }

        // Now process the registers
        StringBuffer blockData = new StringBuffer();
        
        // First read its register instances
        List<RARegisterInstance> registerInstances = block.getRegisterInstances();
        
        // Iterate on the register instances
        for (RARegisterInstance registerInstance : registerInstances) {
            processRegister(project, blockData, registerInstance);
        }
        
        // Only process block if there is data
        if (blockData.length() != 0) {
            // Get this block's MB file
            String filename = modelPath+"/"+block.getName()+".mb";
            
            // Read the file
            StringBuffer rows = new StringBuffer();
            File originalModelFile = new File(filename);
            boolean problem = false;
            if (originalModelFile.exists()) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filename)))) {
                    while (br.ready()) {
                        String line = br.readLine();
                        // Lines from earlier runs are dropped, both declarations and the header,
                        // so regenerating replaces rather than duplicates them. Every other line
                        // is kept in order.
                        if (!(line.startsWith("declare_register")|line.startsWith("# Register Assistant"))) {
                            rows.append(line+"\n");
                        }
                    }
                } catch (IOException e) {
                    EcLog.error("ra_vista: Unable to read existing model file '"+filename+"'");
                    problem = true;
                }
            }
            
            // The new content goes to "<name>.mb.ra" first. The original is renamed to ".save"
            // only after that write succeeds, and the ".ra" file then takes the original name. A
            // failure at any step stops the later steps.
            if (!problem) {
                File oldRaFile = new File(filename+".ra");
                if (oldRaFile.exists()) {
                    oldRaFile.delete();
                }
                // Write out the new file
                try {
                    FileOutputStream fstream = new FileOutputStream(filename+".ra");
                    PrintStream prt = new PrintStream(fstream);
                    prt.print(rows);
                    prt.print("# Register Assistant Declarations\n");
                    prt.print(blockData);
                    prt.close();
                    fstream.close();
                    if (prt.checkError()) {
                        throw new IOException("write failed");
                    }
                } catch (Exception e) {
                    EcLog.error("ra_vista: Unable to write temporary output file '"+filename+".ra'");  
                    problem = true;
                }
            }

            if (!problem) {
                File oldSaveFile = new File(filename+".save");
                if (oldSaveFile.exists()) {
                    oldSaveFile.delete();
                }
                
                // Now rename files
                if (originalModelFile.exists()) {
                    File saveFile = new File(filename+".save");
                    problem = (originalModelFile.renameTo(saveFile)==false);
                    if (problem) {
                        EcLog.error("ra_vista: Unable to rename existing model file '"+filename+"'");
                    }
                }
            }
            
            if (!problem) {
                File newFile = new File(filename+".ra");
                // If there was no original file, the rename to .save above is skipped, and the
                // ".ra" file simply becomes the model file.
                if (newFile.exists()) {
                    problem = (newFile.renameTo(new File(filename))==false);
                    if (problem) {
                        EcLog.error("ra_vista: Unable to rename new model file '"+filename+".ra'");
                    }
                }
            }
            
            if (!problem) {
                EcLog.log("ra_vista: Updated Vista model file '"+filename+"'");
            }
        }
    }
    
    /**
     * Writes one whole-register declaration and then one declaration per field, in getFields
     * order, all at the same address. Fields use their own port, access, trigger and reset value
     * but the register's width.
     */
    public void processRegister(RAProject project, StringBuffer model, RARegisterInstance instance) {
        // Read the register definition
        RARegister register = project.getRegisterDefinition(instance.getDefinitionName());
        
        RAMap.Address regAddr = DMUtil.getInstanceAddress(instance);
        
        String registerAddress = "";
        // A register instance missing from the map falls back to the definition's own address
        // offset, so declarations are still produced.
        if (regAddr == null) {
            registerAddress = register.getAddressOffset();
        
            EcLog.warn("ra_vista: Cannot find address in map for register instance: "+instance.getName());
        
            EcLog.warn("ra_vista: Defaulting to default register address offset: "+registerAddress);
        } else {
            registerAddress = regAddr.getOffsetAddress();
        }
        
        // Now declare the whole register
        model.append(
            declareRegister(
                (String)register.getCustomData("Vista_Access_Port"),
                register.getName(),
                registerAddress,
                register.getWidth(),
                register.getAccess(),
                (Boolean)register.getCustomData("Vista_Is_Trigger"),
                register.getResetValue()
            )
        );
        
        
        // Now read the fields
        
        List<RAField> fields = register.getFields();
        for (RAField field : fields) {
            model.append(
                declareField(
                    (String)field.getCustomData("Vista_Access_Port"),
                    field.getName(),
                    registerAddress,
                    register.getWidth(),
                    field.getBitOffset(),
                    field.getWidth(),
                    field.getAccess(),
                    (Boolean)field.getCustomData("Vista_Is_Trigger"),
                    field.getResetValue()
                )
            );
        }
    }
    
    /**
     * Maps the three known access types to "r", "w" and "r/w". Any other value, including null,
     * logs a warning and yields "r/w".
     */
    public String makeAccess(RAAccessType access) {
        String output = "r/w";
        if (access == RAAccessType.READ_ONLY) {
            output = "r";
        } else if (access == RAAccessType.WRITE_ONLY) {
            output = "w";
        } else if (access == RAAccessType.READ_WRITE) {
            output = "r/w";
        } else {
            EcLog.warn("Invalid access type, assuming r/w");
        }
        return output;
    }
    
    /**
     * The trailing space lets the caller place "-width" directly after the result, whether the
     * flag is present or not.
     */
    public String makeTrigger(boolean trigger) {
        if (trigger) {
            return "-is_trigger ";
        } else {
            return "";
        }
    }

    /**
     * Example: port "p0", name "CTRL", address "0x10", width 32, READ_WRITE, trigger true, reset
     * "0" gives "declare_register p0 CTRL 0x10 {} -rw_access r/w -is_trigger -width 32
     * -reset_value 0". The "{}" takes the place of a bit range.
     */
    public String declareRegister(String access_port, String name, String addressOffset, int registerWidth, RAAccessType access, Boolean trigger_val, String resetValue) {
        return
            "declare_register "+access_port+" "+name+" "+addressOffset+" {} -rw_access "+makeAccess(access)+" "+makeTrigger(trigger_val)+"-width "+Integer.toString(registerWidth)+" -reset_value "+resetValue+"\n";
    }

    /**
     * The bit range is written high:low as bitOffset+width-1 down to bitOffset. Example: offset 4
     * and width 3 give "6:4", and a one-bit field at offset 0 gives "0:0".
     */
    public String declareField(String access_port, String name, String addressOffset, int registerWidth, int bitOffset, int width, RAAccessType access, Boolean trigger_val, String resetValue) {
        return
            "declare_register "+access_port+" "+name+" "+addressOffset+" "+Integer.toString(bitOffset+(width-1))+":"+Integer.toString(bitOffset)+" -rw_access "+makeAccess(access)+" "+makeTrigger(trigger_val)+"-width "+Integer.toString(registerWidth)+" -reset_value "+resetValue+"\n";
    }
    
}
