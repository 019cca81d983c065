// Stand-in for the host program's API: its log, printed one line a message.
package com.raltetor.svassist.common.util;

/**
 * The host's log. Log and note lines go to standard output, warnings and errors to standard error.
 */
public class EcLog {

    public static void log(String message) {
        System.out.println("LOG: "+message);
    }

    public static void note(String message) {
        System.out.println("NOTE: "+message);
    }

    public static void warn(String message) {
        System.err.println("WARNING: "+message);
    }

    public static void error(String message) {
        System.err.println("ERROR: "+message);
    }
}
