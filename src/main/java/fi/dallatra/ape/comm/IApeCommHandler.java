/*
 * Base class with one callback for each kind of incoming content, so a subclass overrides only the
 * ones it needs and the rest do nothing when called. Most callbacks get their payload as raw CSV,
 * XML or plain text and must parse it themselves. A few get values that are already split out,
 * such as an int version, a float copy number, a boolean flag or an array of message parts.
 */
package fi.dallatra.ape.comm;

/**
 * Palvelimelta tulevien viestien käsittelijä; oletustoteutukset eivät tee mitään.
 */
public abstract class IApeCommHandler {

	public void handleMyStatus(String csv) { }

	public void handleLocationsUpdate(String csv) { }

	public void handlePhoneBook(String csv) { }
	
	public void handleAppVersionUpdate(int newOsVer, String details) { }

	public void handleStationInfo(String detail) { }
	
	public void handleVCardInfo(String detail) { }
	
	public void handleOpenOrders(String csv) { }

	public void handlePreOrders(String csv) { }

	public void handleFuelReport(String msgXml) { }

	public void handleAccountReport(String msgXml) { }

	public void handleTdsOrder(String csv) { }

	public void handleSQLiteUpdateCSV(String csv, boolean realtimeUpdate) { }
	
	public void handleBulletins(String msgXml) { }

	public void handleFeeTable(String msgText) { }

	public void handleLatestTravels(String msgText) { }
	
	public void handleLatestReceipts(String msgText) { }
	
	public void handleGetReceipt(String bytesB64, float copyNo) { }

	public void handleOrderOfferedRemove(String msgText) { }

	public void handleOrderRelease(String msgText) { }
	
	public void handleOrderRemove(String msgText) { }

	public void handleIMsg(boolean iMsgReceived, String fromOrToCardNum, String fromName, String message) { }

	public void handleGetOrdersDigest(String csv) { }

	public void handleKalustoFeaturesHandler(String csv) { }

	public void handleFILE_GET(String commandData) { }

	public void handleMobilePayment(String[] msgData) { }

	public void handleMobilePaymentCancel(String msgData) { }

	public void handleChangeUpdateSqlite(String msgText) { }

	/**
	 * Receives a command name together with its data lines as a string array, apart from the named
	 * callbacks above.
	 */
	public void handleTmcp(String command, String[] msgData) { }

}
