/*
 * Immutable record of one device on the account, whose constructor reformats the MAC address it
 * receives.
 */
package app.model;

import java.util.Date;

public final class Device {
	public final String id;
	public final String brand;
	public final String model;
	public final Date activationDate;
	public final String macAddress;
	public final boolean hasHardwareAuthentication;

	/**
	 * The parameters take macAddress before activationDate, the reverse of the field order, so
	 * callers must follow this order.
	 */
	public Device( String id, String brand, String model, String macAddress, Date activationDate, boolean hasHardwareAuthentication ) {
		this.id = id;
		this.brand = brand;
		this.model = model;
		this.activationDate = activationDate;
		// Exactly twelve characters split into groups of four: 001A2B3C4D5E becomes
		// 001A.2B3C.4D5E; null or any other length is stored as an empty string.
		this.macAddress = macAddress != null && macAddress.length() == 12 ? macAddress.substring( 0, 4 ) + "." + macAddress.substring( 4, 8 ) + "." + macAddress.substring( 8, 12 ) : "";
		this.hasHardwareAuthentication = hasHardwareAuthentication;
	}
}
