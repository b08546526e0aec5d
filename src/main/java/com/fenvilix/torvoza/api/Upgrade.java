package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.json.JsonResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URL;

/**
 * For ability to check if an upgrade is available
 * 
 */
public class Upgrade {

    private final boolean needUpgrade;
    private final URL upgurl;
    
    private Upgrade(boolean needUpgrade, URL upgurl) {
        this.needUpgrade = needUpgrade;
        this.upgurl = upgurl;
    }

    /**
     * @return true if an upgrade is available
     */
    public boolean needUpgrade() {
        return needUpgrade;
    }

    /**
     * In case an upgrade is available, return the upgrade URL where the upgrade file can be downloaded
     * @return the upgurl or null in case no upgrade is available
     */
    public URL getUpgradeUrl() {
        return upgurl;
    }

    /**
     * SKUs
     */
    public enum SKU {
        /**
         * The constant is lowercase, but the value sent is upper case.
         */
        ppdrive;
        public String getValue() {
            return "PPDRIVE";
        }
    }

    /**
     * HW versions
     */
    public enum HWVERSION {
        MAC, WIN64, WIN32;
        public String getValue() {
            switch(this){
                case MAC: {
                    return "MAC";
                }
                case WIN64: {
                    return "WIN64";
                }
                case WIN32: {
                    return "WIN32";
                }
                default:
                    // Reached only by a constant added without its own case.
                    throw new UnsupportedOperationException("No such hw version " + this.toString());
            }
        }
    }

    /**
     * Product name
     */
    public enum PRODUCT {
        torvoza;
        public String getValue() {
            return "torvoza";
        }
    }

    private static final JsonParser parser = new JsonParser();


    /**
     * Read once when the class loads, so setting the property later has no effect here.
     */
    private static String upgradeURL = System.getProperty("torvoza.upgrade.url", "http://upgrade.example/svc/xconnect");

    /**
     * For the given sku, hwversion, product and sw version, check if an upgrade is available
     * @return Upgrade object
     */
    public static Upgrade checkUpgrade(SKU sku, HWVERSION hwversion, PRODUCT product, String swversion) throws IOException, TorvozaException {

        // fsversion is always sent as 0.0 and nid as empty.
        StringBuffer requestParameters = new StringBuffer("product=").append(product.getValue())
                        .append("&sku=").append(sku.getValue())
                        .append("&hwversion=").append(hwversion.getValue())
                        .append("&fsversion=").append("0.0")
                        .append("&swversion=").append(swversion)
                        .append("&nid=");

        JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(new URL(upgradeURL), Method.CHECK_UPGRADE), requestParameters.toString());

        JsonElement element =parser.parse(response.getText());

        Upgrade upgrade;
        // A reply that is not a JSON object, or has an empty or missing upgurl, means no upgrade.
        if (element.isJsonObject()) {
            String upgurl = JsonObjectUtil.getAsString(element.getAsJsonObject().get("upgurl"));
            if (upgurl == null || "".equalsIgnoreCase(upgurl)) {
                upgrade = new Upgrade(false, null);
            } else {
                // A malformed upgurl throws MalformedURLException, an IOException, instead of
                // giving no upgrade.
                upgrade = new Upgrade(true, new URL(upgurl));
            }
        } else {
            upgrade = new Upgrade(false, null);
        }
        return  upgrade;
    }

}
