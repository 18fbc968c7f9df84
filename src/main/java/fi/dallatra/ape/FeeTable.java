package fi.dallatra.ape;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the fee table as one static JSON object of groups such as "Fees", "Extras" and
 * "InitialFees", each with an array of items carrying id, price, label and hide.
 */
public class FeeTable implements Serializable{

    //Setting filename for the fee information.
    private static final String FEETABLE_FILE = "feetable.json";

    private static JSONObject feeTable;

    /** Loads the pos feetable, either from external io, or from initial installation resources. */
    public static void loadFeeTable() {
        InputStream inputStream = null;
        try {
            Log.i("FEETABLE", "Trying first-time load..");
            // A fee table saved in the app's files takes precedence; the bundled resource is used
            // only if opening it throws.
            inputStream = AppGlobals.AFS.openMiscFile(FEETABLE_FILE);
        }
        catch (Exception e) {
            Log.e("FEETABLE", "First-time load failed", e);
            Log.i("FEETABLE", "Trying resource load..");
            inputStream = FeeTable.class.getClassLoader().getResourceAsStream("res/raw/feetable.json");
        }
        // Load json file into string.
        try {
            // A null stream or bad JSON ends up in the catch below, leaving any earlier table in
            // place.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null) {
                // Lines are joined without newlines, which is fine for JSON.
                builder.append(line);
            }

            feeTable = new JSONObject(builder.toString());
            Log.wtf("FEETABLE", feeTable.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Log.e("FEETABLE", "Closing fee table stream failed", e);
                }
            }
        }
    }

    /** Loads the pos fee table from an XML document. */
    public static void loadFeeTableXml(String feeTableXmlFilePath) throws Exception
    {
        final Document doc = AppGlobals.AFS.readXmlDocument(feeTableXmlFilePath);
        final JSONObject inputFees = new JSONObject();

        // Each root child with children becomes a group, e.g. <Fees><Fee id="a" price="2.5"
        // label="x"/></Fees> gives {"Fees":{"Fee":[{"id":"a",...}]}}.
        final NodeList nodeList = doc.getDocumentElement().getChildNodes();
        for(int ix=0; ix < nodeList.getLength(); ix++)
        {
            if(nodeList.item(ix).hasChildNodes())
            {
                final Element element = (Element)nodeList.item(ix);
                final JSONArray items = new JSONArray();
                final JSONObject jsonFees = new JSONObject();
                final NodeList childNodes = element.getChildNodes();

                String tagName = "";

                for(int ix1 = 0; ix1<childNodes.getLength(); ix1++){
                    if(childNodes.item(ix1).getNodeType() == Node.ELEMENT_NODE)
                    {
                        final Element child = (Element)childNodes.item(ix1);
                        // The inner array is keyed by the tag of the last child element, so a
                        // group is expected to hold one tag name.
                        tagName = child.getTagName();
                        final JSONObject jsonItem = new JSONObject();
                        jsonItem.put("id", child.getAttribute("id"));
                        // Attributes are stored as strings; getDouble and optInt parse them when
                        // read.
                        jsonItem.put("price", child.getAttribute("price"));
                        jsonItem.put("label", child.getAttribute("label"));
                        try {
                            jsonItem.put("hide", child.getAttribute("hide"));
                        }catch(Exception e){
                            jsonItem.put("hide", "0");
                        }
                        items.put(jsonItem);
                    }
                }
                jsonFees.put(tagName, items);
                inputFees.put(element.getTagName(), jsonFees);
            }
        }
        // The table is replaced only after the whole document has been read; an exception leaves
        // the old table.
        feeTable = inputFees;
    }

    public static void saveFeeTable() throws Exception {
        // Saving with nothing loaded throws rather than writing an empty file.
        if( feeTable == null ) {
            throw new NullPointerException("no feeTable is loaded, so cannot save, either!");
        }
        // Written with one-space indentation, in the same file loadFeeTable reads first.
        AppGlobals.AFS.saveMiscFile(FEETABLE_FILE, feeTable.toString(1));
    }

    /**
     * Retrieves all visible fee labels from the loaded fee table.
     *
     * For meter type 6, fees whose id contains "_night" are left out.
     *
     * @return List of the visible fee labels
     */
    public static List<String> getFeeLabels(){
        // A missing meterType counts as 1; types other than 1, 2, 6, 7 and 8 get an empty list.
        int meterType = AppGlobals.Conf.optInt("meterType", 1);
        JSONArray feeArray;
        List<String> labels = new ArrayList<>();

        if(meterType == 1 || meterType == 7 || meterType == 8 || meterType == 2) {
            try {
                feeArray = feeTable.getJSONObject("Fees").getJSONArray("Fee");
                Log.wtf("feearray", "feearray: " + feeArray.toString());

                for (int x = 0; x < feeArray.length(); x++) {
                    // A missing or non-numeric hide value reads as 0, so the item is shown.
                    if(feeArray.getJSONObject(x).optInt("hide") == 0)
                        labels.add(feeArray.getJSONObject(x).getString("label"));
                }
            } catch (JSONException e) {
                // A missing group or field returns the labels collected up to that point.
                e.printStackTrace();


            }
        }
        else if(meterType == 6){
            try {
                feeArray = feeTable.getJSONObject("Fees").getJSONArray("Fee");
                Log.wtf("feearray", "feearray: " + feeArray.toString());

                for (int x = 0; x < feeArray.length(); x++) {
                    if((feeArray.getJSONObject(x).optInt("hide") == 0) && (!feeArray.getJSONObject(x).getString("id").contains("_night")))
                        labels.add(feeArray.getJSONObject(x).getString("label"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return labels;
    }

    /**
     * Returns the visible extra labels from the loaded fee table.
     *
     * @return List of the visible extra labels
     */
    public static List<String> getExtraLabels(){
        JSONArray feeArray;
        List<String> labels = new ArrayList<>();

        try {
            feeArray = feeTable.getJSONObject("Extras").getJSONArray("Extra");

            for (int x = 0; x < feeArray.length(); x++) {
                if(feeArray.getJSONObject(x).optInt("hide") == 0)
                    labels.add(feeArray.getJSONObject(x).getString("label"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return labels;
    }

    /**
     * Returns the price of the fee with the given id.
     *
     * @param feeIdName id of the fee
     * @return float the fee price, or 0 if it cannot be found
     */
    public static float getFee(String feeIdName){
        JSONArray feeArray;
        double fee = 0;
        int x;
        try {
            feeArray = feeTable.getJSONObject("Fees").getJSONArray("Fee");
            // The first item with a matching id wins.
            for (x = 0; x < feeArray.length(); x++) {
                if(feeArray.getJSONObject(x).getString("id").equals(feeIdName))
                    break;
            }

            // When no id matched, x equals the array length, this call throws, and the price stays
            // 0.
            fee = feeArray.getJSONObject(x).getDouble("price");
        } catch (JSONException e) {
            Log.wtf("id", "Tried to load id: " + feeIdName);
            Log.wtf("error", e.getMessage());
            e.printStackTrace();
        }
        return (float)fee;
    }

    /**
     * Returns the price of the extra with the given id.
     *
     * @param feeIdName id of the extra
     * @return float the extra price, or 0 if it cannot be found
     */
    public static float getExtraPrice(String feeIdName){
        JSONArray feeArray;
        double fee = 0;
        int x;
        try {
            feeArray = feeTable.getJSONObject("Extras").getJSONArray("Extra");
            for (x = 0; x < feeArray.length(); x++) {
                if(feeArray.getJSONObject(x).getString("id").equals(feeIdName))
                    break;
            }

            // An unknown id makes this throw with x past the end, giving 0.
            fee = feeArray.getJSONObject(x).getDouble("price");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("testi", "sdfdsf");
        }
        return (float)fee;
    }

    /**
     * Returns the price of the initial fee with the given id.
     *
     * @param feeIdName id of the initial fee
     * @return float the initial fee price, or 0 if it cannot be found
     */
    public static float getInitialFee(String feeIdName){
        JSONArray feeArray;
        double fee = 0;
        int x;
        try {
            feeArray = feeTable.getJSONObject("InitialFees").getJSONArray("InitialFee");
            for (x = 0; x < feeArray.length(); x++) {
                if(feeArray.getJSONObject(x).getString("id").equals(feeIdName))
                    break;
            }

            // An unknown id makes this throw with x past the end, giving 0.
            fee = feeArray.getJSONObject(x).getDouble("price");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (float)fee;
    }
    /**
     * Returns the object held here, so changes to it affect later lookups and saves.
     */
    public static JSONObject getFeeTable(){
        return feeTable;
    }
}
