/*
 * Holds one relief item with its total number of ratings and how many were helpful or somewhat
 * helpful, and defines the order in which the relief report is sorted.
 */
package services.migraine.reports;

import com.google.common.collect.ComparisonChain;

import java.io.Serializable;
import java.util.Locale;

import services.migraine.MedicationIntake;
import services.migraine.NamedPatientCustomizable;
import services.migraine.migrainerel.PainReliefActionRelation;

public class ReliefScaleReportItem implements Serializable, Comparable<ReliefScaleReportItem> {
	private static final long serialVersionUID = 3092884421020591521L;

	private NamedPatientCustomizable relief;
	/**
	 * The number of ratings the item received, used as the divisor for both shares in compareTo.
	 */
	private int totalRecordsCount;
	private int helpfulRecordsCount;
	private int somewhatHelpfulRecordsCount;

	@Override
	public int compareTo( ReliefScaleReportItem another ) {
		// The arguments are swapped, so this orders by helpful share with the highest first. Ties
		// then go by somewhat-helpful share and by total count, both descending, and then by the
		// relief items' natural order. For example, 3 of 4 helpful (0.75) sorts before 2 of 2
		// somewhat helpful with none helpful (0).
		return ComparisonChain.start()
				.compare( (double) another.helpfulRecordsCount / another.totalRecordsCount, (double) helpfulRecordsCount / totalRecordsCount )
				.compare( (double) another.somewhatHelpfulRecordsCount / another.totalRecordsCount, (double) somewhatHelpfulRecordsCount / totalRecordsCount )
				.compare( another.totalRecordsCount, totalRecordsCount )
				.compare( relief, another.relief )
				.compareFalseFirst( relief instanceof PainReliefActionRelation, another.relief instanceof PainReliefActionRelation )
				.compare( relief, another.relief, ( t, another1 ) -> {
					if ( !( t instanceof MedicationIntake ) ) return 0;
					if ( !( another1 instanceof MedicationIntake ) ) return 0;
					return ( (MedicationIntake) t ).getFullDescription( Locale.getDefault() ).compareTo( ( (MedicationIntake) another1 ).getFullDescription( Locale.getDefault() ) );
				} )
				.result();
	}

	public ReliefScaleReportItem( NamedPatientCustomizable relief, int totalRecordsCount, int helpfulRecordsCount,
			int somewhatHelpfulRecordsCount ) {
		super();
		this.relief = relief;
		this.totalRecordsCount = totalRecordsCount;
		this.helpfulRecordsCount = helpfulRecordsCount;
		this.somewhatHelpfulRecordsCount = somewhatHelpfulRecordsCount;
	}

	/**
	 * Equality uses the relief and all three counts, matching the fields that hashCode combines.
	 */
	@Override
	public boolean equals( Object o ) {
		if ( this == o ) return true;
		if ( o == null || getClass() != o.getClass() ) return false;

		ReliefScaleReportItem that = (ReliefScaleReportItem) o;

		if ( totalRecordsCount != that.totalRecordsCount ) return false;
		if ( helpfulRecordsCount != that.helpfulRecordsCount ) return false;
		if ( somewhatHelpfulRecordsCount != that.somewhatHelpfulRecordsCount ) return false;
		return relief != null ? relief.equals( that.relief ) : that.relief == null;
	}

	public int getHelpfulRecordsCount() {
		return helpfulRecordsCount;
	}

	public NamedPatientCustomizable getRelief() {
		return relief;
	}

	public int getSomewhatHelpfulRecordsCount() {
		return somewhatHelpfulRecordsCount;
	}

	public int getTotalRecordsCount() {
		return totalRecordsCount;
	}

	@Override
	public int hashCode() {
		// Combines the relief hash and the three counts with multiplier 31, consistent with
		// equals.
		int result = relief != null ? relief.hashCode() : 0;
		result = 31 * result + totalRecordsCount;
		result = 31 * result + helpfulRecordsCount;
		result = 31 * result + somewhatHelpfulRecordsCount;
		return result;
	}

	public void setHelpfulRecordsCount( int helpfulRecordsCount ) {
		this.helpfulRecordsCount = helpfulRecordsCount;
	}

	public void setRelief( NamedPatientCustomizable relief ) {
		this.relief = relief;
	}

	public void setSomewhatHelpfulRecordsCount( int somewhatHelpfulRecordsCount ) {
		this.somewhatHelpfulRecordsCount = somewhatHelpfulRecordsCount;
	}

	public void setTotalRecordsCount( int totalRecordsCount ) {
		this.totalRecordsCount = totalRecordsCount;
	}

	@Override
	public String toString() {
		return "ReliefScaleReportItem{" +
				"relief=" + relief +
				", totalRecordsCount=" + totalRecordsCount +
				", helpfulRecordsCount=" + helpfulRecordsCount +
				", somewhatHelpfulRecordsCount=" + somewhatHelpfulRecordsCount +
				'}';
	}
}
