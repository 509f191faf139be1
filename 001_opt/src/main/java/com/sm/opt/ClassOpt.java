/*
 * Declares a single-method contract that reads from one data stream and writes to another.
 */
package com.sm.opt;

import java.io.DataInput;
import java.io.DataOutput;

public interface ClassOpt {
	  /**
	   * The meaning of the returned int is left to each implementation.
	   */
	  public  int opt(DataInput sourceInput,DataOutput targetDataOut);
}
