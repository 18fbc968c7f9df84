/*
 * A single callback reporting whether the connection is now up, together with a message.
 */
package fi.dallatra.ape.comm;

/**
 * Yhteyden tilan muuttumiset.
 */
public interface IConnectionHandler {
	public void connectionEvent(boolean nowConnected, String message);
}
