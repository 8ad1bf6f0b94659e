/*
 * Adapts wizard steps whose items are relations that wrap named patient customizables. Subclasses
 * supply createRelation. findRelation and mapToRelations reuse relations already present in the
 * event, so a selected item keeps its relation object. updateOrder sends the new order of the
 * underlying customizables to the migraine service and then rewraps each relation for the view.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import app.ui2.NamedPatientCustomizableAdapter;

import com.garbenor.migraineapp.util.NpcExtractor;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import java8.util.Optional;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import services.common.ValidatedEntity;
import services.migraine.NamedPatientCustomizable;
import services.migraine.migrainerel.BaseNPCRelation;

public abstract class RelationWizardStepContext extends WizardStepContext {

    public RelationWizardStepContext(String title, String subtitle, String key, OptionsWizardStepActivity activity) {
        super(title, subtitle, key, activity);
    }

    public RelationWizardStepContext(String title, String subtitle, String key, OptionsWizardStepActivity activity, NamedPatientCustomizableAdapter store) {
        super(title, subtitle, key, activity, store);
    }

    protected abstract BaseNPCRelation createRelation(NamedPatientCustomizable npc);

    /**
     * Returns the first relation whose base customizable equals npc, or null when the set is null
     * or holds no match.
     */
    public BaseNPCRelation findRelation(
            Set<? extends BaseNPCRelation> relations,
            NamedPatientCustomizable npc) {
        if (relations == null) {
            return null;
        }
        Optional<? extends BaseNPCRelation> found = StreamSupport.stream(relations)
                .filter(r -> r.getBaseNPC().equals(npc))
                .findFirst();
        return found.isPresent() ? found.get() : null;
    }

    private BaseNPCRelation findOrCreateRelation(Set<? extends BaseNPCRelation> relations, NamedPatientCustomizable item) {
        BaseNPCRelation relation = findRelation(relations, item);
        return (relation != null) ? relation : createRelation(item);
    }

    /**
     * A null current set counts as empty, so every npc then gets a new relation. The result
     * follows the order of npcs: npcs [A, B] with current {relation(B)} gives [new relation(A),
     * existing relation(B)].
     */
    protected List mapToRelations(
            Set<? extends BaseNPCRelation> currentRelations,
            Collection<? extends NamedPatientCustomizable> npcs) {
        Set<? extends BaseNPCRelation> currentRelationsSafe = (currentRelations != null) ?
                currentRelations :
                Collections.<BaseNPCRelation>emptySet();
        return StreamSupport.stream(npcs)
                .map(npc -> findOrCreateRelation(currentRelationsSafe, npc))
                .collect(Collectors.toList());
    }

    /**
     * Wraps the relation and copies onto it the attribute errors of a fresh wrapper around its
     * base customizable.
     */
    protected ValidatedEntity<? extends BaseNPCRelation> toValidatedEntity(BaseNPCRelation relation) {
        NamedPatientCustomizable npc = relation.getBaseNPC();
        ValidatedEntity<NamedPatientCustomizable> validatedNpc = new ValidatedEntity<>(npc);
        BaseNPCRelation relationEntity = relation;
        ValidatedEntity<? extends BaseNPCRelation> validatedRelation = new ValidatedEntity<>(
                relationEntity);
        validatedRelation.setAttributeErrors(validatedNpc.getAttributeErrors());
        return validatedRelation;
    }

    /**
     * Items must be BaseNPCRelation instances; the order update is sent first, then the list is
     * rewrapped in the same order.
     */
    @Override
    protected List updateOrder(List updateables) {
        getMigraineService().updateNamedPatientCustomizablesOrder(NpcExtractor.extractNPCsFromRelationals(updateables));
        return (List) StreamSupport.stream(updateables)
                .map(r -> toValidatedEntity((BaseNPCRelation) r))
                .collect(Collectors.toList());
    }

}
