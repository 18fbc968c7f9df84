/*
 * Lists queued file names, reads one file as text, and deletes a file by name.
 */
package fi.dallatra.ape.comm;

public interface IApePersistentSendQueuePuller {
	public String[] listPullableQueueFiles();
	public String pullQueueFileData(String filename);
	public void deleteQueueFile(String filename);
}
