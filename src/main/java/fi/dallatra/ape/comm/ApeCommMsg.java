package fi.dallatra.ape.comm;

import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Kantaa tietoa siitä minkälaista TMCP-dataa lähetetään servtmcp-palvelimelle.
 */
public class ApeCommMsg {
	/**
	 * Params are joined by "\n", so a plain addParam value that contains a newline turns into
	 * extra params. addParamBase64 avoids that.
	 */
	static final String TMCP_MSG_LINEDELIMITER = "\n";
	static final String TMCP_MSG_EOF = "<EOF>";
	private StringBuilder buf;

	/**
	 * This is a single shared instance. Calling addParam on it would change the PONG sent
	 * everywhere.
	 */
	public static final ApeCommMsg PONG = new ApeCommMsg("PONG");

	public ApeCommMsg(String command) {
		buf = new StringBuilder();
		buf.append(command);
	}

	public ApeCommMsg addParam(String value) {
		buf.append(TMCP_MSG_LINEDELIMITER);
		buf.append(value);
		return this;
	}

	public ApeCommMsg addParamBase64(String value) {
		buf.append(TMCP_MSG_LINEDELIMITER);
		// NO_WRAP keeps the encoded value on one line. getBytes here uses the platform default
		// charset.
		buf.append(Base64.encodeToString(value.getBytes(), Base64.NO_WRAP));
		return this;
	}
	
	/**
	 * Palauttaa viestin muutettuna tekstiksi, ja merkin <EOF>.
	 */
	public String getTmcpMsg() {
		return buf.toString() + TMCP_MSG_EOF;
	}

	/**
	 * Palauttaa viestin muutettuna bitteinä, ja merkin <EOF>.
	 */
	public byte[] getTmcpBytes() {
		return getTmcpMsg().getBytes();
	}
	
	/**
	 * Palauttaa viestin muutettuna tekstiksi. <EOF> merkkiä ei tulostu.
	 */
	public String getTmcpMsgNoEOF() {
		return buf.toString();
	}

	/**
	 * Kirjoittaa viestin tiedostoon.
	 * @throws IOException
	 */
	public void toFile(OutputStream fileOut) throws IOException {
		// Unlike getTmcpBytes, this writes no <EOF> marker.
		fileOut.write(buf.toString().getBytes());
		fileOut.flush();
	}

	public static ApeCommMsg createAUTH(String myStationAlias, String mediaNumber, String authT,
			int phoneId, int androidCodeVersion, String phoneToken) {
		// The receiving end reads AUTH params by position, so keep this order. The sixth param
		// joins two values with a colon, e.g. "abc" and "xyz" give "abc:xyz".
		return new ApeCommMsg("AUTH")
				.addParam("127.0.0.1")
				.addParam(myStationAlias)
				.addParam("0")
				.addParam(mediaNumber) // medianumero
				.addParam("CPIN")
				.addParam(authT + ":" + phoneToken)
				.addParam("Android/BussiAPE/" + androidCodeVersion)
				.addParam(String.valueOf(phoneId));
	}
}
