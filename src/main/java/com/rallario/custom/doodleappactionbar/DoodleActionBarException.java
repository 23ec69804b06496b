/*
 * Checked exception that addActionItem throws when the bar layout has no items container; the
 * constructors pass message and cause on to Exception.
 */
package com.rallario.custom.doodleappactionbar;

public class DoodleActionBarException extends Exception{

	public DoodleActionBarException() {}


    public DoodleActionBarException(String message)
    {
       super(message);
    }

	public DoodleActionBarException(Throwable cause) {
		super(cause);
	}

	public DoodleActionBarException(String message, Throwable cause) {
		
		super(message, cause);
	}

	

}
