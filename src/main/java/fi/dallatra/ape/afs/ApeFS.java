/*
 * ApeFS manages the app's private files: it parses and serializes XML DOM documents, lists ".que"
 * queue files in the apecomm0 subdirectory and ".sto" storage files at the top level, and saves
 * and loads serialized Reservation and FeeCounter snapshots. Storage names are built as prefix +
 * id [+ "_" + desc] + extension, and snapshot names come from the user and car of the apecomm0
 * session in AppGlobals.Comm. Both readXmlDocument overloads use the one documentBuilder built in
 * the constructor. Writes go through Context.openFileOutput, while snapshot existence checks and
 * deletes build paths from AppGlobals.AppDataRoot. listFiles and purgeOldFiles walk the
 * AbsoluteRoot given at construction.
 */
package fi.dallatra.ape.afs;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import fi.dallatra.ape.ApeLocationService;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.FeeCounter;
import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.tds.Reservation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ApeFS {
	/**
	 * Name prefixes shared by queue and storage files; each lookup below matches a name by one of
	 * these prefixes plus EXTENSION or EXTENSION_STORAGE.
	 */
	public static final String RECEIPT_FILE = "receipt_";
	public static final String TRAVEL_FILE = "travel_";
	public static final String PAYMENT_FILE = "payment_";
	public static final String ORDER_FILE = "order_";
	public static final String PB_FILE = "pb_";
	public static final String MISC_FILE = "misc_";

	public static final String EXTENSION = ".que";
	public static final String EXTENSION_STORAGE = ".sto";
	private Logger log;
	private String AbsoluteRoot;
	private Context mContext;
	/**
	 * One builder serves every parse on this instance; the writer methods build their own
	 * Transformer per call instead of using the field below.
	 */
	DocumentBuilder documentBuilder;
	Transformer transformer;
	/**
	 * Set by the constructor and setFiles; the two getters below recount the directory on each
	 * call rather than reading these fields.
	 */
	private int numOfTravelFilesAtStartup = 0;
	private int numOfPaymentFilesAtStartup = 0;
	
	/**
	 * Counts travel_ queue files in apecomm0 at call time, so the result follows files added or
	 * removed since startup.
	 */
	public int getNumOfTravelFilesAtStartup() {
		return queueListFiles(ApeFS.TRAVEL_FILE).length;
	}

	public int getNumOfPaymentFilesAtStartup() {
		return queueListFiles(ApeFS.PAYMENT_FILE).length;
	}

	/**
	 * AbsoluteRoot is kept for listFiles and purgeOldFiles; the context supplies the private files
	 * directory used by the other methods.
	 */
	public ApeFS(Context ctx, String AbsoluteRoot) throws IOException {
		this.AbsoluteRoot = AbsoluteRoot;
		mContext = ctx;
		log = LogManager.getLogger("AFS");
		log.info("AFS root mounted at: " + mContext.getFilesDir().getPath());

		// display file structure
		String[] fl = mContext.fileList();
		log.info("*** LS OF AFS ROOT ***");

		for (int i = 0; i < fl.length; i++)
			log.info("* " + fl[i]);
		// keep track of old files
		numOfTravelFilesAtStartup = queueListFiles(TRAVEL_FILE).length;
		numOfPaymentFilesAtStartup = queueListFiles(PAYMENT_FILE).length;
		
		log.info("Tr    : "+numOfTravelFilesAtStartup);
		log.info("Pa    : "+numOfPaymentFilesAtStartup);
		log.info("Total : "+fl.length+" files.");

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -7);

		try {
			// If either factory fails, the failure is rethrown as an IOException with its cause,
			// so no instance exists without a working builder.
			documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			transformer = TransformerFactory.newInstance().newTransformer();

		} catch (Exception e) {
			throw new IOException("XML DocumentBuilder/Transformer init failed.", e);
		}
	}

	/**
	 * Serializes the whole DOM through a default, identity Transformer into a string; a fresh
	 * Transformer is created on each call.
	 */
	public String stringifyXmlDocument(Document doc) throws TransformerException {
		StringWriter sw = new StringWriter();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(doc);
		transformer.transform(source, result);
		return sw.getBuffer().toString();
	}

	public void writeXmlDocument(OutputStream out, Document doc) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		StreamResult result = new StreamResult(out);
		DOMSource source = new DOMSource(doc);
		transformer.transform(source, result);
	}

	/**
	 * The caller owns the stream and must close it; parsing uses the shared documentBuilder.
	 */
	public Document readXmlDocument(InputStream in) throws IOException, SAXException {
		return documentBuilder.parse(in);
	}

	public Document readXmlDocument(String s) throws IOException, SAXException {
		InputSource is = new InputSource(new StringReader(s));
		return documentBuilder.parse(is);
	}

	/**
	 * Only names directly in the files directory that end in EXTENSION are returned; the apecomm0
	 * directory itself does not match, and its contents are not listed here.
	 */
	public String[] queueListAllQueuesFiles() {
		ArrayList<String> aVector = new ArrayList<String>();
		String[] fl = mContext.fileList();
		for (int i = 0; i < fl.length; i++)
			if (fl[i].endsWith(EXTENSION)) {
				aVector.add(fl[i]);
			}
		String[] ret = new String[aVector.size()];
		return aVector.toArray(ret);
	}

	/**
	 * A missing apecomm0 directory yields an empty array. For example, prefix "travel_" matches
	 * "travel_12.que" but not "travel_12.sto", and an empty prefix matches every .que file there.
	 */
	public String[] queueListFiles(String prefix) {
		Vector<String> aVector = new Vector<String>();
		File file = new File(mContext.getFilesDir(), "apecomm0");

		if (file.exists() && file.isDirectory()) {
			String al[] = file.list();
			for (int i = 0; i < al.length; i++)
				if (al[i].startsWith(prefix) && al[i].endsWith(EXTENSION))
					aVector.add(al[i]);
		}
		String[] ret = new String[aVector.size()];
		return aVector.toArray(ret);
	}

	/**
	 * Matches top-level names by prefix and the .sto extension, e.g. "order_" finds
	 * "order_42_main.sto"; the result can be passed straight to storageOpenXmlFile.
	 */
	public String[] storageListFiles(String prefix) {
		Vector<String> aVector = new Vector<String>();
		String[] fl = mContext.fileList();

		for (int i = 0; i < fl.length; i++)
			if (fl[i].startsWith(prefix) && fl[i].endsWith(EXTENSION_STORAGE))
				aVector.add(fl[i]);

		String[] ret = new String[aVector.size()];
		return aVector.toArray(ret);
	}

	/**
	 * With prefix "order_", id "42" and desc "main" this checks "order_42_main.sto"; the
	 * three-argument storageSaveFile writes names without the "_desc" part, which do not match
	 * this name.
	 */
	public boolean storageFileExists(String prefix, String id, String desc) {
		String filename;
		filename = prefix + id + "_" + desc + EXTENSION_STORAGE;
		return mContext.getFileStreamPath(filename).exists();
	}

	/**
	 * MODE_PRIVATE replaces any earlier file of the same name. Write errors are only logged, so
	 * the caller cannot tell whether the content was stored.
	 */
	public void storageSaveFile(String prefix, String id, String content) {
		FileOutputStream outputStream = null;
		try {
			String filename = prefix + id + EXTENSION_STORAGE;
			log.debug(".sto save: " + filename);
			outputStream = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
			byte[] buff = content.getBytes("UTF-8");
			outputStream.write(buff);
			outputStream.close();
		} catch (IOException e) {
			log.error("saveQueueFile: " + e.getMessage());
		} finally {
			if (outputStream != null)
				try { outputStream.close(); } catch (IOException e) { }
		}
	}

	/**
	 * Unlike the string overload, this one adds "_" + desc to the name, as storageFileExists and
	 * storageDeleteFile do, and passes failures to the caller.
	 */
	public void storageSaveFile(String prefix, String id, Document doc, String desc) throws Exception {
		String filename = prefix + id + "_" + desc + EXTENSION_STORAGE;
		log.debug(".sto save: " + filename);

		FileOutputStream outputStream = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			StreamResult result = new StreamResult(outputStream);
			DOMSource source = new DOMSource(doc);
			transformer.transform(source, result);
			outputStream.flush();
		} catch (Exception e) {
			// A partial file would be taken for a saved order, so it is removed; the stream is
			// closed in finally.
			mContext.deleteFile(filename);
			throw e;
		} finally {
			outputStream.close();
		}
	}

	/**
	 * The result of deleteFile is ignored, so a missing file and a failed delete both pass
	 * silently.
	 */
	public void storageDeleteFile(String prefix, String id, String desc) {
		mContext.deleteFile(prefix + id + "_" + desc + EXTENSION_STORAGE);
		log.debug(".sto delete: " + prefix + id + "_" + desc + EXTENSION_STORAGE);
	}

	public void deleteFile(String filename) {
		mContext.deleteFile(filename);
		log.debug("delete file: " + filename);
	}

	/**
	 * Takes a complete file name such as one returned by storageListFiles; the stream is closed
	 * after parsing whether or not parsing succeeds.
	 */
	public Document storageOpenXmlFile(String filename) throws Exception {
		if (filename == null)
			throw new NullPointerException("storageOpenXmlFile filename is null");
		FileInputStream is = null;
		try {
			is = mContext.openFileInput(filename);
			return readXmlDocument(is);
		} finally {
			if (is != null)
				is.close();
		}
	}

	/**
	 * Overwrites any existing file of that name with the UTF-8 bytes of content.
	 */
	public void saveMiscFile(String misc_file_name, String content) throws Exception {
		log.debug("misc save: " + misc_file_name);
		FileOutputStream os = mContext.openFileOutput(misc_file_name, Context.MODE_PRIVATE);
		try {
			os.write(content.getBytes("UTF-8"));
			os.flush();
		} finally {
			os.close();
		}
	}

	/**
	 * The returned stream is not closed here; the caller must close it.
	 */
	public InputStream openMiscFile(String misc_file_name) throws Exception {
		return mContext.openFileInput(misc_file_name);
	}

	/**
	 * Builds a text report of AbsoluteRoot, with name, size and modification time for each entry,
	 * followed by sections for subdirectories apecomm0 to apecomm3 and logFiles.
	 */
	public String listFiles() {
		StringBuilder aktuaaliOutput = new StringBuilder();

		File f = new File(AbsoluteRoot);
		File[] files;

		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		files = f.listFiles();
		aktuaaliOutput.append(AbsoluteRoot);
		aktuaaliOutput.append(":\n");
		for (int i = 0; i < files.length; i++) {
			aktuaaliOutput.append(files[i].getName());
			aktuaaliOutput.append(" ");
			aktuaaliOutput.append(files[i].length());
			aktuaaliOutput.append(" ");
			aktuaaliOutput.append(dt.format(new Date(files[i].lastModified())));
			aktuaaliOutput.append("\n");
		}
		aktuaaliOutput.append("Total " + files.length + " files.\n");

		// Probes the fixed names apecomm0 to apecomm3. A missing one adds a note that starts with
		// a newline and has none at the end, so the next section's text continues on that line.
		for (int i = 0; i < 4; i++) {
			f = new File(AbsoluteRoot, "apecomm" + i);

			if (f.exists() && f.isDirectory()) {
				aktuaaliOutput.append("apecomm" + i + "/\n");

				files = f.listFiles();
				for (int j = 0; j < files.length; j++) {
					aktuaaliOutput.append(files[j].getName());
					aktuaaliOutput.append(" ");
					aktuaaliOutput.append(files[j].length());
					aktuaaliOutput.append("\n");
				}
				aktuaaliOutput.append("Total " + files.length + " files.\n");
			} else {
				aktuaaliOutput.append("\nsubdir doesnt exist: apecomm" + i);

			}
		}

		f = new File(AbsoluteRoot, "logFiles");
		if (f.exists() && f.isDirectory()) {
			aktuaaliOutput.append("logFiles/\n");

			files = f.listFiles();
			for (int j = 0; j < files.length; j++) {
				aktuaaliOutput.append(files[j].getName());
				aktuaaliOutput.append(" ");
				aktuaaliOutput.append(files[j].length());
				aktuaaliOutput.append("\n");
			}
			aktuaaliOutput.append("Total " + files.length + " files.\n");
		}
		return aktuaaliOutput.toString();
	}

	/**
	 * Matches names under AbsoluteRoot by prefix but deletes through the context, so a match is
	 * removed only if the same name exists in the context's files directory.
	 */
	public void purgeOldFiles(final String queuePrefix, Date purgeLimit) {
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.startsWith(queuePrefix)) {
					return true;
				}
				return false;
			}
		};

		File f = new File(AbsoluteRoot);
		File[] files = f.listFiles(filter);

		log.debug("Purging files older than: " + purgeLimit);
		for (int i = 0; i < files.length; i++) {
			// Only files modified strictly before purgeLimit are removed; e.g. with a limit seven
			// days back, a file last modified eight days ago is deleted and one from six days ago
			// stays.
			if ((new Date(files[i].lastModified())).before(purgeLimit)) {
				log.debug("PURGE: " + files[i].getName());
				mContext.deleteFile(files[i].getName());
			}
		}
	}

	/**
	 * When external storage is not writable, the method returns without copying or reporting
	 * anything.
	 */
	public static void copyInternalToExternal(String internalName, String externalName) throws IOException {
		File internalFile = new File(AppGlobals.AppDataRoot, internalName);

		File sdCard = Environment.getExternalStorageDirectory();
		if (sdCard.canWrite()) {
			File externalFile = new File(sdCard, externalName);
			Log.d("ApeFS", "intToExt copy: " + internalFile.toString() + " -> " + externalFile.toString());
			// delete if exists
			if (externalFile.exists())
				externalFile.delete();

			FileChannel src = new FileInputStream(internalFile).getChannel();
			try {
				FileChannel dst = new FileOutputStream(externalFile).getChannel();
				try {
					// Copies the whole source, from position 0 for src.size() bytes, into the
					// freshly created external file.
					dst.transferFrom(src, 0, src.size());
				} finally {
					dst.close();
				}
			} finally {
				src.close();
			}
		}
	}

	/**
	 * Recounts both queues into the startup fields, as the constructor does.
	 */
	public void setFiles(){
		numOfTravelFilesAtStartup = queueListFiles(TRAVEL_FILE).length;
		numOfPaymentFilesAtStartup = queueListFiles(PAYMENT_FILE).length;
	}
	
	/**
	 * Needs an "apecomm0" entry in AppGlobals.Comm and a serializable Reservation; the file
	 * saved_reservation_<UserId>_<CarId>.save is overwritten on each call.
	 */
	public void writeReservationToFile(Context ctx,Reservation res) throws IOException{
		ApeComm.SessionInfo si = AppGlobals.Comm.get("apecomm0").getSessionInfo();

		FileOutputStream fos = ctx.openFileOutput("saved_reservation_"+si.UserId+"_"+si.CarId+".save",Context.MODE_PRIVATE);
		try {
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(res);
			os.close();
		} finally {
			fos.close();
		}
	}
	
	/**
	 * Every failure, including a missing file or a class mismatch, returns null, so callers cannot
	 * tell "not saved" apart from "unreadable".
	 */
	public Reservation loadReservationFromFile(Context ctx){
		ApeComm.SessionInfo si = AppGlobals.Comm.get("apecomm0").getSessionInfo();
		String file = "saved_reservation_"+si.UserId+"_"+si.CarId+".save";
		FileInputStream fis = null;
		try{
			fis = ctx.openFileInput(file);
			ObjectInputStream is = new ObjectInputStream(fis);
			Reservation res = (Reservation) is.readObject();
			is.close();
			fis.close();
			return res;
		}catch(Exception e){
			return null;
		}finally{
			if(fis != null)
				try{ fis.close(); }catch(IOException e){ }
		}
	}
	
	/**
	 * openFileOutput writes into the context's files directory, which is AppGlobals.AppDataRoot,
	 * where loading and deleting look. The name is keyed by user and car from the apecomm0 session, so each pair keeps its own counter.
	 */
	public void writeFeeCounterToFile(Context ctx,FeeCounter feeCounter) throws IOException{
		// The name must match the one built in loadFeeCounterFromFile, deleteSavedTravelInfo and
		// unfinishedTripFound, or the counter will not be found again.
		ApeComm.SessionInfo si = AppGlobals.Comm.get("apecomm0").getSessionInfo();
		String filename = "saved_counter_"+si.UserId+"_"+si.CarId+".save";
		
		File outFile = new File(AppGlobals.AppDataRoot, filename);
		FileOutputStream fos = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
		try {
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(feeCounter);
			os.close();
		} finally {
			fos.close();
		}
	}
	
	/**
	 * Returns null when there is no file or it cannot be read.
	 */
	public FeeCounter loadFeeCounterFromFile(Context ctx){
		ApeComm.SessionInfo si = AppGlobals.Comm.get("apecomm0").getSessionInfo();
		String file = "saved_counter_"+si.UserId+"_"+si.CarId+".save";
		File aFile = new File(AppGlobals.AppDataRoot, file);
		if(aFile.exists()){
			FileInputStream fis = null;
			try{
				fis = ctx.openFileInput(file);
				ObjectInputStream is = new ObjectInputStream(fis);
				FeeCounter newFeeCounter = (FeeCounter) is.readObject();
				is.close();
				fis.close();
				// The saved distance marks are replaced by ApeLocationService.totalDistance at
				// load time, so the restored counter starts its distance from the current total.
				newFeeCounter.setDistStart(ApeLocationService.totalDistance);
				newFeeCounter.setDistLatest(ApeLocationService.totalDistance);
				Log.d("testiii","found saved fc");
				return newFeeCounter;
			}catch(Exception e){
				Log.d("testiii","error loading saved fc");
				return null;
			}finally{
				if(fis != null)
					try{ fis.close(); }catch(IOException e){ }
			}
		}else{
			Log.d("testiii","saved fc not found");
			return null;
		}
	}
	
	/**
	 * Removes both the counter and the reservation snapshot of the current user and car, then
	 * marks unfinished_key finished through apecomm0, even when a file was missing or could not be
	 * deleted.
	 */
	public void deleteSavedTravelInfo(String unfinished_key){
		ApeComm.SessionInfo si = AppGlobals.Comm.get("apecomm0").getSessionInfo();
		
		String filename = "saved_counter_"+si.UserId+"_"+si.CarId+".save";
		File outFile = new File(AppGlobals.AppDataRoot, filename);
		
		if(outFile.exists()){
			if(outFile.delete())
				Log.wtf("testiii","counter deleted");
			else
				Log.wtf("testiii","counter delete failed");
		}else{
			Log.wtf("testiii","saved counter not found");
		}
		
		filename = "saved_reservation_"+si.UserId+"_"+si.CarId+".save";
		File resFile = new File(AppGlobals.AppDataRoot, filename);
		if(resFile.exists()){
			resFile.delete();
			Log.wtf("testiii","saved reservation info deleted");
		}else{
			Log.wtf("testiii","saved reservation not found");
		}
		
		AppGlobals.Comm.get("apecomm0").setUnfinishedTravelToFinished(unfinished_key);
	}
	
	/**
	 * Only the counter file is checked, so a leftover reservation snapshot alone does not count as
	 * an unfinished trip.
	 */
	public boolean unfinishedTripFound(){
		ApeComm.SessionInfo si = AppGlobals.Comm.get("apecomm0").getSessionInfo();
		String filename = "saved_counter_"+si.UserId+"_"+si.CarId+".save";
		File outFile = new File(AppGlobals.AppDataRoot, filename);
		
		if(outFile.exists()){
			return true;
		}else{
			return false;
		}
	}
}
