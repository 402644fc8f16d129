/*
 * Stand-in for SMSSDK's UserInterruptException (cn.smssdk): the error data of a request the user called off.
 */
package cn.smssdk;

public class UserInterruptException extends Exception {
	public UserInterruptException() {
		super("interrupted by user");
	}
}
