/*
 * Attack type filter that restricts the query to events whose event_info_id equals one attack
 * type's id, keeping a localized display name and a static name alongside it.
 */
package com.garbenor.migraineapp.view.model;

import com.garbenor.service.migraine.AbstractMigraineEventInfo;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import services.migraine.AttackType;
import services.migraine.util.NamedPatientCustomizableNameUtil;

public class ByIdAttackTypeFilter implements AttackTypeFilter {
    private static final long serialVersionUID = 3092884421020591550L;
    private String attackTypeName;
    private String attackTypeId;
    /**
     * Final, unlike the name and id, which setters can replace.
     */
    private final String staticName;

    public ByIdAttackTypeFilter(String attackTypeName, String attackTypeId, String staticName) {
        super();
        this.attackTypeName = attackTypeName;
        this.attackTypeId = attackTypeId;
        this.staticName = staticName;
    }

    /**
     * Takes the display name from NamedPatientCustomizableNameUtil, the id from the client id and
     * the static name from the attack type's plain name.
     */
    public ByIdAttackTypeFilter(AttackType attackType) {
        this(NamedPatientCustomizableNameUtil.getLocaledNpcName(attackType), attackType.getClientId(),
                attackType.getName());
    }

    @Override
    public void applyFilter(Where<AbstractMigraineEventInfo<AttackType>, ?> where) {
        // Reads attackTypeId at call time, so setAttackTypeId changes later queries; a
        // SQLException is rethrown unchecked.
        try {
            where.eq("event_info_id", attackTypeId);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public String getAttackTypeId() {
        return attackTypeId;
    }

    public String getAttackTypeName() {
        return attackTypeName;
    }

    @Override
    public String getDisplayName() {
        return attackTypeName;
    }

    @Override
    public String getStaticName() {
        return staticName;
    }

    public void setAttackTypeId(String attackTypeId) {
        this.attackTypeId = attackTypeId;
    }

    public void setAttackTypeName(String attackTypeName) {
        this.attackTypeName = attackTypeName;
    }

    @Override
    public String toString() {
        return "AttackTypeNameFilter{attackTypeName='" + attackTypeName + "', attackTypeId='" + attackTypeId + "'}";
    }
}
