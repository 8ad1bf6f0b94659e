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

import app.resources.DrawableRes;

/**
 * Each category is tied to one item class and one drawable. Several classes reuse the same
 * drawable, so a drawable does not identify a category.
 */
public enum NamedPatientCustomizableCategory {
  // @formatter:off
  TRIGGER_FOOD(PainTrigger.class, DrawableRes.food),
  TRIGGER_DRINK(PainTrigger.class, DrawableRes.drink),
  TRIGGER_WEATHER(PainTrigger.class, DrawableRes.weather),
  TRIGGER_SLEEP(PainTrigger.class, DrawableRes.sleep),
  TRIGGER_EMOTION(PainTrigger.class, DrawableRes.emotion),
  TRIGGER_DRUG(PainTrigger.class, DrawableRes.drug),
  TRIGGER_PHYSICAL(PainTrigger.class, DrawableRes.physical),
  AURA_FEELING(PatientAura.class, DrawableRes.feeling),
  AURA_URGE(PatientAura.class, DrawableRes.urge),
  AURA_TORSO(PatientAura.class, DrawableRes.torso),
  AURA_LEG(PatientAura.class, DrawableRes.leg),
  AURA_ARM(PatientAura.class, DrawableRes.arm),
  AURA_HEAD(PatientAura.class, DrawableRes.head),
  AURA_EMOTION(PatientAura.class, DrawableRes.emotion),
  AURA_SLEEP(PatientAura.class, DrawableRes.sleep),
  SYMPTOM_FEELING(Symptom.class, DrawableRes.feeling),
  SYMPTOM_URGE(Symptom.class, DrawableRes.urge),
  SYMPTOM_TORSO(Symptom.class, DrawableRes.torso),
  SYMPTOM_LEG(Symptom.class, DrawableRes.leg),
  SYMPTOM_ARM(Symptom.class, DrawableRes.arm),
  SYMPTOM_HEAD(Symptom.class, DrawableRes.head),
  SYMPTOM_EMOTION(Symptom.class, DrawableRes.emotion),
  SYMPTOM_SLEEP(Symptom.class, DrawableRes.sleep),
  RELIEF_LIQUID_BOTTLE(PainReliefAction.class, DrawableRes.liquidBottle),
  RELIEF_MEDICAL_DEVICE(PainReliefAction.class, DrawableRes.medicalDevice),
  RELIEF_ACTIVE_ACTIVITY(PainReliefAction.class, DrawableRes.activeActivity),
  RELIEF_PASSIVE_ACTIVITY(PainReliefAction.class, DrawableRes.passiveActivity),
  RELIEF_DRINKS(PainReliefAction.class, DrawableRes.drink),
  LOCATION_MALLS(PatientLocation.class, DrawableRes.malls),
  LOCATION_SOCIALISING(PatientLocation.class, DrawableRes.socialising),
  LOCATION_HOME(PatientLocation.class, DrawableRes.home),
  LOCATION_OUTDOOR(PatientLocation.class, DrawableRes.outdoor),
  LOCATION_WORK(PatientLocation.class, DrawableRes.work),
  LOCATION_BED_ROOM(PatientLocation.class, DrawableRes.bedRoom),
  ACTIVITY_MISSED_WORK(PatientActivity.class, DrawableRes.missedWork),
  ACTIVITY_SLOWER_AT_WORK(PatientActivity.class, DrawableRes.slowerAtWork),
  ACTIVITY_SLOWER_AT_HOME(PatientActivity.class, DrawableRes.slowerAtHome),
  ACTIVITY_MISSED_SOCIAL(PatientActivity.class, DrawableRes.missedSocial),
  ATTACK_TYPE_TORSO(AttackType.class, DrawableRes.torso),
  ATTACK_TYPE_LEG(AttackType.class, DrawableRes.leg),
  ATTACK_TYPE_ARM(AttackType.class, DrawableRes.arm),
  ATTACK_TYPE_STOMACH(AttackType.class, DrawableRes.stomach),
  ATTACK_TYPE_HEAD(AttackType.class, DrawableRes.head),
  ATTACK_TYPE_HUMAN_BODY(AttackType.class, DrawableRes.physical),
  /**
   * OTHER is the fallback for unknown names. It has no class and resource id 0.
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
   * Keeps categories whose class is the same Class object as the argument, in declaration order.
   * OTHER's class is null, so it only matches a null argument.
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
   * Compares against enum constant names exactly. A null or unknown name gives OTHER.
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
   * An unknown name gives OTHER instead of an exception.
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

  /**
   * Resource id 0 (OTHER) gives an empty string without a resource lookup. Otherwise it returns
   * the drawable's entry name, not its id.
   */
  public String getResourceName(final Context context) {
    if (resourceId == 0) {
      return "";
    }
    return context.getResources().getResourceEntryName(resourceId);
  }

}
