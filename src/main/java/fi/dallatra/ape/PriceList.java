package fi.dallatra.ape;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Line-drive price list (res/raw/linee.xml): price groups, each with passenger types, each with
 * fixed prices by kilometres.
 * <pre>
 * &lt;pricelist&gt;
 *   &lt;pricegroup name="..."&gt;
 *     &lt;passengertype name="Aikuinen"&gt;
 *       &lt;price km="1"&gt;3.20&lt;/price&gt;
 *       ...
 * </pre>
 * The order of the elements is kept: LineDriveActivity reads passenger types by index (adult,
 * child, conscript, group) and prices by the exact km text.
 */
public class PriceList {

	public List<PriceGroup> priceGroups = new ArrayList<PriceGroup>();

	public static class PriceGroup {
		public String name;
		public List<PassengerType> passengerTypes = new ArrayList<PassengerType>();
	}

	public static class PassengerType {
		public String name;
		/**
		 * Price in euros by the km attribute as written in the file, e.g. "12".
		 */
		public Map<String, Float> prices = new HashMap<String, Float>();
	}

	/**
	 * Reads the price groups of the document, replacing any read before.
	 * @throws NumberFormatException when a price is not a number
	 */
	public void load(Document doc) {
		priceGroups.clear();
		NodeList groups = doc.getDocumentElement().getElementsByTagName("pricegroup");
		for (int g = 0; g < groups.getLength(); g++) {
			Element groupElement = (Element) groups.item(g);
			PriceGroup group = new PriceGroup();
			group.name = groupElement.getAttribute("name");

			NodeList types = groupElement.getElementsByTagName("passengertype");
			for (int t = 0; t < types.getLength(); t++) {
				Element typeElement = (Element) types.item(t);
				PassengerType type = new PassengerType();
				type.name = typeElement.getAttribute("name");

				NodeList prices = typeElement.getElementsByTagName("price");
				for (int p = 0; p < prices.getLength(); p++) {
					Element priceElement = (Element) prices.item(p);
					type.prices.put(priceElement.getAttribute("km").trim(),
							Float.valueOf(priceElement.getTextContent().trim()));
				}
				group.passengerTypes.add(type);
			}
			priceGroups.add(group);
		}
	}
}
