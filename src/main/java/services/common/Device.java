/*
 * A serializable record of a mobile device's identity and platform details, made of seven nullable
 * strings with plain getters and setters. equals and hashCode both cover all seven fields in the
 * same order, so a matching deviceId alone does not make two devices equal.
 */
package services.common;

import java.io.Serializable;

/**
 * Captures the data related to a mobile device.
 */
public class Device implements Serializable, Cloneable {

    private static final long serialVersionUID = -9116515778894582822L;

    private String brand;
    private String deviceId;
    private String locale;
    private String manufacturer;
    private String model;
    private String os;
    private String osVersion;

    /**
     * Leaves every field null; the single-argument constructor sets only deviceId.
     */
    public Device() {
    }

    public Device(final String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a plain Device.
     * It then compares each field, with null matching only null. Example: two devices with
     * deviceId "d1" but osVersion "13" and "14" are not equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Device other = (Device) obj;
        // Each field uses the same nested test: when this side is null the other must be null too;
        // otherwise String.equals decides, case-sensitively.
        if (brand == null) {
            if (other.brand != null) {
                return false;
            }
        } else if (!brand.equals(other.brand)) {
            return false;
        }
        if (deviceId == null) {
            if (other.deviceId != null) {
                return false;
            }
        } else if (!deviceId.equals(other.deviceId)) {
            return false;
        }
        if (locale == null) {
            if (other.locale != null) {
                return false;
            }
        } else if (!locale.equals(other.locale)) {
            return false;
        }
        if (manufacturer == null) {
            if (other.manufacturer != null) {
                return false;
            }
        } else if (!manufacturer.equals(other.manufacturer)) {
            return false;
        }
        if (model == null) {
            if (other.model != null) {
                return false;
            }
        } else if (!model.equals(other.model)) {
            return false;
        }
        if (os == null) {
            if (other.os != null) {
                return false;
            }
        } else if (!os.equals(other.os)) {
            return false;
        }
        if (osVersion == null) {
            if (other.osVersion != null) {
                return false;
            }
        } else if (!osVersion.equals(other.osVersion)) {
            return false;
        }
        return true;
    }

    public String getBrand() {
        return brand;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLocale() {
        return locale;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    /**
     * Combines the same seven fields as equals with the multiply-by-31 scheme, with null counting
     * as 0, so equal devices always hash alike. Changing any field after a Device has been put in
     * a hash-based set or map changes its hash while it stays stored under the old one.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((brand == null) ? 0 : brand.hashCode());
        result = prime * result + ((deviceId == null) ? 0 : deviceId.hashCode());
        result = prime * result + ((locale == null) ? 0 : locale.hashCode());
        result = prime * result + ((manufacturer == null) ? 0 : manufacturer.hashCode());
        result = prime * result + ((model == null) ? 0 : model.hashCode());
        result = prime * result + ((os == null) ? 0 : os.hashCode());
        result = prime * result + ((osVersion == null) ? 0 : osVersion.hashCode());
        return result;
    }

    public void setBrand(final String brand) {
        this.brand = brand;
    }

    /**
     * Stores the given id as deviceId; the parameter name differs, but the effect matches the
     * constructor that takes an id.
     */
    public void setDeviceId(final String id) {
        deviceId = id;
    }

    public void setLocale(final String locale) {
        this.locale = locale;
    }

    public void setManufacturer(final String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(final String model) {
        this.model = model;
    }

    public void setOs(final String os) {
        this.os = os;
    }

    public void setOsVersion(final String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * Starts with deviceId, then lists the platform fields in an order of its own rather than
     * declaration order.
     */
    @Override
    public String toString() {
        return "Device{deviceId='" + deviceId + "', os='" + os + "', osVersion='" + osVersion
                + "', manufacturer='" + manufacturer + "', model='" + model + "', brand='" + brand
                + "', locale='" + locale + "'}";
    }

}
