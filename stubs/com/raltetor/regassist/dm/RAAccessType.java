// Stand-in for the host program's API: the access of a register or field.
package com.raltetor.regassist.dm;

/**
 * How software may reach a register or field.
 */
public enum RAAccessType { READ_ONLY, WRITE_ONLY, READ_WRITE }
