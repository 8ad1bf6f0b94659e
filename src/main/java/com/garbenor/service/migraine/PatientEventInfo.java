package com.garbenor.service.migraine;

import com.garbenor.core.BaseEntity;
import com.garbenor.core.Nameable;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * base entity class for various patient information.
 */
public abstract class PatientEventInfo<U extends PatientEventInfo<U>> extends BaseEntity<U> implements
    Nameable, Serializable, Cloneable,
    Comparable<PatientEventInfo<?>> {
  private static final String ITEM_NAMES_BUNDLE_NAME = "com.garbenor.service.migraine.patientEventInfo";
  /** Constant for the column name of the name field. */
  public static final String NAME_COLUMN_NAME = "name";
  /** the name field of the persistent object. */
  @DatabaseField(columnName = NAME_COLUMN_NAME)
  protected String name;
  /** ID of the patient for which this is relevant. */
  @DatabaseField
  protected Long patientId;
  /** List of names that are treated as the none option. */
  private final String[] noneNames;

  public PatientEventInfo(String[] noneNames) {
    // The array is kept as given, not copied.
    this.noneNames = noneNames;
  }

  public PatientEventInfo(String[] noneNames, long id, String name, Long patientId) {
    super(id);
    this.name = name;
    this.patientId = patientId;
    this.noneNames = noneNames;
  }

  /**
   * Returns the name property for the object.
   * 
   * @return the name the name property
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * Returns the patientId property for the object.
   * 
   * @return the patientId the patientId property
   */
  public Long getPatientId() {
    return patientId;
  }

  /**
   * Sets the name property for the object.
   * 
   * @param name the name for this object to set
   */
  @Override
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Sets the patientId property for the object.
   * 
   * @param patientId the patientId for this object to set
   */
  public void setPatientId(Long patientId) {
    this.patientId = patientId;
  }

  @Override
  public int compareTo(PatientEventInfo<?> o) {
    // Case-sensitive natural String order; throws NullPointerException if either name is null.
    return getName().compareTo(o.getName());
  }

  @Override
  public int deepHashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
    result = prime * result + ((this.patientId == null) ? 0 : this.patientId.hashCode());
    return result;
  }

  /**
   * Only name and patientId are compared; noneNames is not.
   */
  @Override
  public boolean deepEquals(U obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;

    if (this.name == null) {
      if (obj.name != null)
        return false;
    }
    else if (!this.name.equals(obj.name)) {
      return false;
    }

    if (this.patientId == null) {
      if (obj.patientId != null)
        return false;
    }
    else if (!this.patientId.equals(obj.patientId))
      return false;

    return true;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Bundle keys are expected as "<SimpleName><sep><key>". It returns the part after the class name
   * and one separator character for the first key whose value matches name, ignoring case and
   * surrounding whitespace. For example, "PatientAura.x" gives "x". It returns "" if nothing
   * matches. keySet order is unspecified, so if two keys match, either may win.
   */
  public String getResourceKey(Locale locale) {
    String key = "";
    final ResourceBundle bundle =
        ResourceBundle.getBundle(ITEM_NAMES_BUNDLE_NAME, locale);
    final Set<String> ks = bundle.keySet();
    for (final String s : ks) {
      if (s.startsWith(getClass().getSimpleName())) {
        final String value = bundle.getString(s);
        // Throws NullPointerException when name is null and a key with this class's prefix exists.
        if (value.trim().toLowerCase(locale)
            .equals(this.name.trim().toLowerCase(locale))) {
          key = s.substring(getClass().getSimpleName().length() + 1);
          break;
        }
      }
    }

    return key;
  }

  /**
   * Checks if the item has a name string that is treated a None entity.
   * 
   * @return true if it is a None entity
   */
  public boolean hasNameAsNone() {
    // Exact, case-sensitive match; a null name never matches.
    boolean is = false;
    for (String noneName : this.noneNames) {
      if (noneName.equals(this.name)) {
        is = true;
        break;
      }
    }
    return is;
  }

  /**
   * Null input gives an empty list; null names are kept as null entries.
   */
  public static <T extends PatientEventInfo<T>> List<String> getNames(Collection<T> triggers) {
    List<String> names = null;
    if (triggers == null)
      names = new ArrayList<>();
    else {
      names = new ArrayList<>(triggers.size());
      for (T trigger : triggers) {
        names.add(trigger.getName());
      }
    }
    return names;
  }
}
