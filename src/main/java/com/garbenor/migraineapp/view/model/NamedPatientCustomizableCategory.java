/*
 * Fixed set of categories, each tying an item type (trigger, aura, symptom, relief action,
 * location, activity or attack type) to a drawable resource id, plus an OTHER fallback with no
 * class and id 0. getDefinedCategories filters the constants by item type. getEnumValueByCategory
 * and getValueOf turn a stored name back into a constant and fall back to OTHER for unknown names.
 * getResourceName turns the drawable id into its resource entry name through an Android Context.
 */
package com.garbenor.migraineapp.view.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import services.migraine.AttackType;
import services.migraine.PainReliefAction;
import services.migraine.PainTrigger;
import services.migraine.PatientActivity;
import services.migraine.PatientAura;
import services.migraine.PatientLocation;
import services.migraine.Symptom;

import app.resources.R;

public enum NamedPatientCustomizableCategory {
  // @formatter:off
  TRIGGER_FOOD(PainTrigger.class, R.drawable.food),
  TRIGGER_DRINK(PainTrigger.class, R.drawable.drink),
  TRIGGER_WEATHER(PainTrigger.class, R.drawable.weather),
  /**
   * Several drawables are shared across item types, for example R.drawable.sleep for
   * TRIGGER_SLEEP, AURA_SLEEP and SYMPTOM_SLEEP, so a resource id alone does not identify a
   * category.
   */
  TRIGGER_SLEEP(PainTrigger.class, R.drawable.sleep),
  TRIGGER_EMOTION(PainTrigger.class, R.drawable.emotion),
  TRIGGER_DRUG(PainTrigger.class, R.drawable.drug),
  TRIGGER_PHYSICAL(PainTrigger.class, R.drawable.physical),
  AURA_FEELING(PatientAura.class, R.drawable.feeling),
  AURA_URGE(PatientAura.class, R.drawable.urge),
  AURA_TORSO(PatientAura.class, R.drawable.torso),
  AURA_LEG(PatientAura.class, R.drawable.leg),
  AURA_ARM(PatientAura.class, R.drawable.arm),
  AURA_HEAD(PatientAura.class, R.drawable.head),
  AURA_EMOTION(PatientAura.class, R.drawable.emotion),
  AURA_SLEEP(PatientAura.class, R.drawable.sleep),
  SYMPTOM_FEELING(Symptom.class, R.drawable.feeling),
  SYMPTOM_URGE(Symptom.class, R.drawable.urge),
  SYMPTOM_TORSO(Symptom.class, R.drawable.torso),
  SYMPTOM_LEG(Symptom.class, R.drawable.leg),
  SYMPTOM_ARM(Symptom.class, R.drawable.arm),
  SYMPTOM_HEAD(Symptom.class, R.drawable.head),
  SYMPTOM_EMOTION(Symptom.class, R.drawable.emotion),
  SYMPTOM_SLEEP(Symptom.class, R.drawable.sleep),
  RELIEF_LIQUID_BOTTLE(PainReliefAction.class, R.drawable.liquidBottle),
  RELIEF_MEDICAL_DEVICE(PainReliefAction.class, R.drawable.medicalDevice),
  RELIEF_ACTIVE_ACTIVITY(PainReliefAction.class, R.drawable.activeActivity),
  RELIEF_PASSIVE_ACTIVITY(PainReliefAction.class, R.drawable.passiveActivity),
  RELIEF_DRINKS(PainReliefAction.class, R.drawable.drink),
  LOCATION_MALLS(PatientLocation.class, R.drawable.malls),
  LOCATION_SOCIALISING(PatientLocation.class, R.drawable.socialising),
  LOCATION_HOME(PatientLocation.class, R.drawable.home),
  LOCATION_OUTDOOR(PatientLocation.class, R.drawable.outdoor),
  LOCATION_WORK(PatientLocation.class, R.drawable.work),
  LOCATION_BED_ROOM(PatientLocation.class, R.drawable.bedRoom),
  ACTIVITY_MISSED_WORK(PatientActivity.class, R.drawable.missedWork),
  ACTIVITY_SLOWER_AT_WORK(PatientActivity.class, R.drawable.slowerAtWork),
  ACTIVITY_SLOWER_AT_HOME(PatientActivity.class, R.drawable.slowerAtHome),
  ACTIVITY_MISSED_SOCIAL(PatientActivity.class, R.drawable.missedSocial),
  ATTACK_TYPE_TORSO(AttackType.class, R.drawable.torso),
  ATTACK_TYPE_LEG(AttackType.class, R.drawable.leg),
  ATTACK_TYPE_ARM(AttackType.class, R.drawable.arm),
  ATTACK_TYPE_STOMACH(AttackType.class, R.drawable.stomach),
  ATTACK_TYPE_HEAD(AttackType.class, R.drawable.head),
  ATTACK_TYPE_HUMAN_BODY(AttackType.class, R.drawable.physical),
  /**
   * OTHER is the fallback for both name lookups, and its 0 id makes getResourceName return an
   * empty string.
   */
  OTHER(null, 0);
  private final Class _class;
  private final Integer resourceId;

  // @formatter:on

  private NamedPatientCustomizableCategory(final Class _class, final Integer resourceId) {
    this._class = _class;
    this.resourceId = resourceId;
  }

  /**
   * Keeps, in declaration order, the constants whose class is the same Class object as the
   * argument; for example, PatientLocation.class yields the six LOCATION_ constants. Passing null
   * matches only OTHER, because its class is null and its boxed id 0 is not null.
   */
  public static List<NamedPatientCustomizableCategory> getDefinedCategories(final Class _class) {
    final List<NamedPatientCustomizableCategory> categories = new ArrayList<>();
    for (final NamedPatientCustomizableCategory category : values()) {
      final boolean isValidCategory = category.getResourceId() != null;
      if (category._class == _class && isValidCategory) {
        categories.add(category);
      }
    }
    return categories;
  }

  /**
   * Linear scan over the constant names, where null or unknown input returns OTHER instead of
   * throwing.
   */
  public static NamedPatientCustomizableCategory getEnumValueByCategory(final String category) {
    for (final NamedPatientCustomizableCategory c : NamedPatientCustomizableCategory.values()) {
      if (c.name().equals(category)) {
        return c;
      }
    }
    return OTHER;
  }

  /**
   * Gives the same result as getEnumValueByCategory for non-null names, but Enum.valueOf throws
   * NullPointerException on null, which the IllegalArgumentException catch does not handle, so the
   * name must not be null.
   */
  public static NamedPatientCustomizableCategory getValueOf(final String name) {
    try {
      return NamedPatientCustomizableCategory.valueOf(name);
    } catch (final IllegalArgumentException x) {
    }
    return OTHER;
  }

  public Integer getResourceId() {
    return resourceId;
  }

  public String getResourceName(final Context context) {
    // Unboxes resourceId, and only OTHER holds 0.
    if (resourceId == 0) {
      return "";
    }
    // Returns the entry name, for example "food" for R.drawable.food.
    return context.getResources().getResourceEntryName(resourceId);
  }

}
