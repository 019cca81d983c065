// Stand-in for the host program's API: the failure that a generator may report.
package com.raltetor.regassist.generator;

/**
 * A generator's failure, reported to the host.
 */
public class RAGeneratorException extends Exception {
}
