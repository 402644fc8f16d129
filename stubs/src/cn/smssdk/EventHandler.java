/*
 * Stand-in for SMSSDK's EventHandler (cn.smssdk), written from this app's calls only: SMSSDK hands each event's
 * outcome to afterEvent.
 */
package cn.smssdk;

public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
