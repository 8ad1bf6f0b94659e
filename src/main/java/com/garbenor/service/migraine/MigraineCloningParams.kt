/*
 * Holds flags for which parts of a migraine event to copy when cloning it, with every part
 * included by default except notes. Instances come from default() or from Builder, whose setters
 * each change one flag, and build() passes the flags to the private constructor in order.
 */
package com.garbenor.service.migraine

/**
 * Private, so instances come only from default() or Builder; the constructor defaults match the
 * builder's initial values, so default() and Builder().build() give the same flags.
 */
class MigraineCloningParams private constructor(
  val includeAttackTypes: Boolean = true,
  val includePainIntensity: Boolean = true,
  val includePainPositions: Boolean = true,
  val includeMedications: Boolean = true,
  val includeReliefActions: Boolean = true,
  val includeSymptoms: Boolean = true,
  val includeAffectedActivities: Boolean = true,
  val includeLocation: Boolean = true,
  val includeTriggers: Boolean = true,
  val includeAuras: Boolean = true,
  val includeNotes: Boolean = false
) {
  companion object {
    fun default() = MigraineCloningParams()
  }


  /**
   * Each setter overwrites one flag and returns this, so calls chain and a repeated setter keeps
   * the last value; build() may be called again for another instance.
   */
  class Builder {

    private var includeNotes = false
    private var includeAttackTypes = true
    private var includePainIntensity = true
    private var includePainPositions = true
    private var includeMedications = true
    private var includeReliefActions = true
    private var includeSymptoms = true
    private var includeAffectedActivities = true
    private var includeLocation = true
    private var includeTriggers = true
    private var includeAuras = true

    /**
     * Arguments are positional and must follow the constructor's parameter order, since all are
     * Booleans and a swap would still compile; notes goes last.
     */
    fun build() = MigraineCloningParams(
      includeAttackTypes,
      includePainIntensity,
      includePainPositions,
      includeMedications,
      includeReliefActions,
      includeSymptoms,
      includeAffectedActivities,
      includeLocation,
      includeTriggers,
      includeAuras,
      this.includeNotes
    )

    fun includeAffectedActivities(includeAffectedActivities: Boolean): Builder {
      this.includeAffectedActivities = includeAffectedActivities
      return this
    }

    fun includeAttackTypes(includeAttackTypes: Boolean): Builder {
      this.includeAttackTypes = includeAttackTypes
      return this
    }

    fun includeAuras(includeAuras: Boolean): Builder {
      this.includeAuras = includeAuras
      return this
    }

    fun includeLocation(includeLocation: Boolean): Builder {
      this.includeLocation = includeLocation
      return this
    }

    fun includeMedications(includeMedications: Boolean): Builder {
      this.includeMedications = includeMedications
      return this
    }

    fun includeNotes(includeNotes: Boolean): Builder {
      this.includeNotes = includeNotes
      return this
    }

    fun includePainIntensity(includePainIntensity: Boolean): Builder {
      this.includePainIntensity = includePainIntensity
      return this
    }

    fun includePainPositions(includePainPositions: Boolean): Builder {
      this.includePainPositions = includePainPositions
      return this
    }

    fun includeReliefActions(includeReliefActions: Boolean): Builder {
      this.includeReliefActions = includeReliefActions
      return this
    }

    fun includeSymptoms(includeSymptoms: Boolean): Builder {
      this.includeSymptoms = includeSymptoms
      return this
    }

    fun includeTriggers(includeTriggers: Boolean): Builder {
      this.includeTriggers = includeTriggers
      return this
    }
  }
}
