/*
 * Holds the base JSON service address as a single constant.
 */
package crypto.cc.atc.utils;

public final class AtcDataStore {

	public static final String SERVICE_URL = "https://coin-service.example/ATCCoinServices/Service1.svc/json/";

}
