/*
 * Wraps a Symptom with a selection time, plus an optional rank and the time that rank was last
 * changed. Unlike the other relations, equality and hashing add the rank fields on top of the
 * inherited symptom comparison, and clone copies them too.
 */
package services.migraine.migrainerel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garbenor.android.common.ObjectUtils;

import services.migraine.Symptom;

public class SymptomRelation extends BaseNPCRelation<Symptom, SymptomRelation> {

    /**
     * Rank value used for the most bothersome symptom.
     */
    public static final int RANK_MOST_BOTHERSOME = 1;

    private static final long serialVersionUID = 8934055491356769271L;

    private Symptom symptom;

    private Integer rank;

    private long rankModifiedTime;

    public SymptomRelation() {
        this.symptom = new Symptom();
    }

    @Override
    public Symptom getBaseNPC() {
        return symptom;
    }

    @Override
    public void setBaseNPC(Symptom baseNPC) {
        this.symptom = baseNPC;
    }

    public SymptomRelation(Symptom symptom) {
        this.symptom = symptom;
    }

    @Override
    public SymptomRelation clone() {
        // Copies the rank and rank time along with a cloned symptom and the selection time.
        return new SymptomRelation(getBaseNPC().clone(), getSelectionTime(), getRank(), getRankModifiedTime());
    }

    public SymptomRelation(Symptom symptom, long selectionTime) {
        this.symptom = symptom;
        setSelectionTime(selectionTime);
    }

    public SymptomRelation(Symptom symptom, long selectionTime, Integer rank, long rankModifiedTime) {
        this.symptom = symptom;
        setSelectionTime(selectionTime);
        setRank(rank);
        setRankModifiedTime(rankModifiedTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        // The inherited check compares the wrapped symptoms; the rank fields are compared next,
        // while the selection time stays out.
        if (!super.equals(o))
            return false;
        SymptomRelation that = (SymptomRelation) o;
        return getRankModifiedTime() == that.getRankModifiedTime() && ObjectUtils.equals(getRank(), that.getRank());
    }

    public Integer getRank() {
        return rank;
    }

    public long getRankModifiedTime() {
        return rankModifiedTime;
    }

    @Override
    public int hashCode() {
        // Combines the symptom hash with the rank and rank time, the same fields that equals
        // compares.
        return ObjectUtils.hash(super.hashCode(), getRank(), getRankModifiedTime());
    }

    @JsonIgnore
    public boolean isRankEmpty() {
        // The null test must come first, because comparing a null Integer with 0 would unbox it
        // and throw NullPointerException; a rank of 0 counts as empty, the same as null.
        return this.rank == null || this.rank == 0;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public void setRankModifiedTime(long rankModifiedTime) {
        this.rankModifiedTime = rankModifiedTime;
    }

}
