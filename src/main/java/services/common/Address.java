/*
 * A mutable value object holding the parts of a postal address as fifteen independent, nullable
 * strings, with equality and hashing defined over those strings. deepEquals and deepHashCode walk
 * the fields in the same order and treat null the same way, so two deeply equal addresses always
 * produce the same deep hash. No setter checks or normalizes its input, so each field holds
 * exactly what was last assigned.
 */
package services.common;

public class Address extends AbstractIdentifiable<Address> {

    private static final long serialVersionUID = 3636197557055990922L;

    /**
     * Each component is optional. A null field means the part is absent and counts as a value of
     * its own in deep equality, so null matches only null.
     */
    private String country;
    private String city;
    private String address;
    private String language;
    private String placeId;
    private String state;
    private String county;
    private String sublocality;
    private String neighborhood;
    private String premise;
    private String subpremise;
    private String postalCodePrefix;
    private String postalCode;
    private String postalCodeSuffix;
    private String pointOfInterest;

    /**
     * Compares only the fifteen string fields declared here, one by one, and returns false at the
     * first difference; nothing inherited from the parent class takes part. The argument must not
     * be null, since the first check reads that.country directly.
     */
    @Override
    public boolean deepEquals(Address that) {
        // Every check follows one pattern. When this field is null, the fields match only if the
        // other is null too; otherwise String.equals decides. Comparison is therefore
        // case-sensitive, and "Paris" differs from "paris".
        if (country == null ? that.country != null : !country.equals(that.country)) {
            return false;
        }
        if (city == null ? that.city != null : !city.equals(that.city)) {
            return false;
        }
        if (address == null ? that.address != null : !address.equals(that.address)) {
            return false;
        }
        if (language == null ? that.language != null : !language.equals(that.language)) {
            return false;
        }
        if (placeId == null ? that.placeId != null : !placeId.equals(that.placeId)) {
            return false;
        }
        if (state == null ? that.state != null : !state.equals(that.state)) {
            return false;
        }
        if (county == null ? that.county != null : !county.equals(that.county)) {
            return false;
        }
        if (sublocality == null ? that.sublocality != null : !sublocality.equals(that.sublocality)) {
            return false;
        }
        if (neighborhood == null ? that.neighborhood != null : !neighborhood.equals(that.neighborhood)) {
            return false;
        }
        if (premise == null ? that.premise != null : !premise.equals(that.premise)) {
            return false;
        }
        if (subpremise == null ? that.subpremise != null : !subpremise.equals(that.subpremise)) {
            return false;
        }
        if (postalCodePrefix == null ? that.postalCodePrefix != null
                : !postalCodePrefix.equals(that.postalCodePrefix)) {
            return false;
        }
        if (postalCode == null ? that.postalCode != null : !postalCode.equals(that.postalCode)) {
            return false;
        }
        if (postalCodeSuffix == null ? that.postalCodeSuffix != null
                : !postalCodeSuffix.equals(that.postalCodeSuffix)) {
            return false;
        }
        if (pointOfInterest == null ? that.pointOfInterest != null : !pointOfInterest.equals(that.pointOfInterest)) {
            return false;
        }
        return true;
    }

    /**
     * Folds each field into the running value with the common multiply-by-31 scheme, in the same
     * field order deepEquals uses, and a null field adds 0. Because every step multiplies the
     * previous result, swapping the same two strings between city and country generally changes
     * the hash.
     */
    @Override
    public int deepHashCode() {
        final int prime = 31;
        int result = 1;
        // Example: with country "A" and every other field null, the first step gives 31 * 1 + 65 =
        // 96. Each later step only multiplies by 31, letting int arithmetic wrap on overflow.
        result = prime * result + ((country == null) ? 0 : country.hashCode());
        result = prime * result + ((city == null) ? 0 : city.hashCode());
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        result = prime * result + ((language == null) ? 0 : language.hashCode());
        result = prime * result + ((placeId == null) ? 0 : placeId.hashCode());
        result = prime * result + ((state == null) ? 0 : state.hashCode());
        result = prime * result + ((county == null) ? 0 : county.hashCode());
        result = prime * result + ((sublocality == null) ? 0 : sublocality.hashCode());
        result = prime * result + ((neighborhood == null) ? 0 : neighborhood.hashCode());
        result = prime * result + ((premise == null) ? 0 : premise.hashCode());
        result = prime * result + ((subpremise == null) ? 0 : subpremise.hashCode());
        result = prime * result + ((postalCodePrefix == null) ? 0 : postalCodePrefix.hashCode());
        result = prime * result + ((postalCode == null) ? 0 : postalCode.hashCode());
        result = prime * result + ((postalCodeSuffix == null) ? 0 : postalCodeSuffix.hashCode());
        result = prime * result + ((pointOfInterest == null) ? 0 : pointOfInterest.hashCode());
        return result;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCounty() {
        return county;
    }

    public String getLanguage() {
        return language;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getPointOfInterest() {
        return pointOfInterest;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getPostalCodePrefix() {
        return postalCodePrefix;
    }

    public String getPostalCodeSuffix() {
        return postalCodeSuffix;
    }

    public String getPremise() {
        return premise;
    }

    public String getState() {
        return state;
    }

    public String getSublocality() {
        return sublocality;
    }

    public String getSubpremise() {
        return subpremise;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setPointOfInterest(String pointOfInterest) {
        this.pointOfInterest = pointOfInterest;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setPostalCodePrefix(String postalCodePrefix) {
        this.postalCodePrefix = postalCodePrefix;
    }

    public void setPostalCodeSuffix(String postalCodeSuffix) {
        this.postalCodeSuffix = postalCodeSuffix;
    }

    public void setPremise(String premise) {
        this.premise = premise;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSublocality(String sublocality) {
        this.sublocality = sublocality;
    }

    public void setSubpremise(String subpremise) {
        this.subpremise = subpremise;
    }

    /**
     * Builds a short label of the form "city, country" and leaves out the city when it is null or
     * identical to the country. City "Lyon" with country "France" gives "Lyon, France", while city
     * and country both "Monaco" give just "Monaco".
     */
    public String toCityCountryString() {
        StringBuilder string = new StringBuilder();
        // The equality test is exact and case-sensitive, so "monaco" against "Monaco" still prints
        // both.
        if (city != null && !city.equals(country)) {
            string.append(city).append(", ");
        }
        string.append(country);
        return string.toString();
    }

    /**
     * Lists every field in declaration order, each one quoted, then appends the parent class's own
     * string form after a space.
     */
    @Override
    public String toString() {
        return "Address{country='" + country + "', city='" + city + "', address='" + address + "', language='"
                + language + "', placeId='" + placeId + "', state='" + state + "', county='" + county
                + "', sublocality='" + sublocality + "', neighborhood='" + neighborhood + "', premise='"
                + premise + "', subpremise='" + subpremise + "', postalCodePrefix='" + postalCodePrefix
                + "', postalCode='" + postalCode + "', postalCodeSuffix='" + postalCodeSuffix
                + "', pointOfInterest='" + pointOfInterest + "'} " + super.toString();
    }

}
