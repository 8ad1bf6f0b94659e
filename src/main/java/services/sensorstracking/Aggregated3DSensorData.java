/*
 * Keeps running statistics for a stream of three-axis readings and stores them as one ORMLite row
 * and one Jackson object. Each call of aggregate2 asks the reading to fill a shared three-slot
 * buffer and adds the vector magnitude as a fourth channel. It then updates the per-channel mean,
 * variance, minimum and maximum, the running absolute sums for the three axes, and, once earlier
 * points exist, the sums of step-to-step differences. The inherited helpers work on boxed arrays
 * gathered from the fields, and the results are copied back into the fields afterwards. The data
 * point count kept by the superclass drives both the mean update and the check for a first point.
 */
package services.sensorstracking;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

/**
 * The table name and the column names and JSON keys below are the stored and wire names, so
 * changing one changes the database schema or the JSON format, while the Java field names can
 * change without affecting either.
 */
@DatabaseTable(tableName = "b")
public class Aggregated3DSensorData extends AggregatedSensorData<Aggregatable>{
	
	private static final long serialVersionUID = -5429842778364256311L;
	/**
	 * Every statistic field starts null and is only filled by aggregate2 or a setter; in the
	 * working arrays of aggregate2, indexes 0, 1 and 2 hold the X, Y and Z axes and index 3 holds
	 * the magnitude.
	 */
	@JsonProperty("LMZ")
	@DatabaseField(columnName = "v")
	private Double lastMag;
	@JsonProperty("LX")
	@DatabaseField(columnName = "s")
	private Double lastX;
	@JsonProperty("LY")
	@DatabaseField(columnName = "t")
	private Double lastY;
	@JsonProperty("LZ")
	@DatabaseField(columnName = "u")
	private Double lastZ;
	@JsonProperty("MAM")
	@DatabaseField(columnName = "z")
	private Double maxMag;
	@JsonProperty("M3X")
	@DatabaseField(columnName = "j")
	private Double maxX;

	@JsonProperty("M3Y")
	@DatabaseField(columnName = "k")
	private Double maxY;
	@JsonProperty("M3Z")
	@DatabaseField(columnName = "l")
	private Double maxZ;
	
	@JsonProperty("MEM")
	@DatabaseField(columnName = "w")
	private Double meanMag;
	
	@JsonProperty("M1X")
	@DatabaseField(columnName = "a")
	private Double meanX;
	
	@JsonProperty("M1Y")
	@DatabaseField(columnName = "b")
	private Double meanY;
	
	@JsonProperty("M1Z")
	@DatabaseField(columnName = "c")
	private Double meanZ;
	
	@JsonProperty("MIM")
	@DatabaseField(columnName = "y")
	private Double minMag;
	@JsonProperty("M2X")
	@DatabaseField(columnName = "g")
	private Double minX;
	
	@JsonProperty("M2Y")
	@DatabaseField(columnName = "h")
	private Double minY;
	
	@JsonProperty("M2Z")
	@DatabaseField(columnName = "i")
	private Double minZ;
	
	/**
	 * Sum of absolute changes between consecutive points; on a fresh object all four difference
	 * sums stay null after one point, because that point has no predecessor to compare with.
	 */
	@JsonProperty("SDM")
	@DatabaseField(columnName = "_a")
	private Double sumAbsDiffMag;
	
	@JsonProperty("SDX")
	@DatabaseField(columnName = "p")
	private Double sumAbsDiffX;
	
	@JsonProperty("SDY")
	@DatabaseField(columnName = "q")
	private Double sumAbsDiffY;
	
	@JsonProperty("SDZ")
	@DatabaseField(columnName = "r")
	private Double sumAbsDiffZ;
	
	/**
	 * No field holds an absolute sum for the magnitude, and the working array for these sums has
	 * only three slots, unlike the four-slot arrays used for the other statistics.
	 */
	@JsonProperty("SX")
	@DatabaseField(columnName = "m")
	private Double sumAbsX;
	
	@JsonProperty("SY")
	@DatabaseField(columnName = "n")
	private Double sumAbsY;
	@JsonProperty("SZ")
	@DatabaseField(columnName = "o")
	private Double sumAbsZ;
	
	@JsonProperty("VM")
	@DatabaseField(columnName = "x")
	private Double varMag;
	@JsonProperty("VX")
	@DatabaseField(columnName = "d")
	private Double varX;
	
	@JsonProperty("VY")
	@DatabaseField(columnName = "e")
	private Double varY;
	
	@JsonProperty("VZ")
	@DatabaseField(columnName = "f")
	private Double varZ;
	
	/**
	 * Scratch buffer refilled by each reading and reused across calls; it has no column
	 * annotation, so ORMLite does not store it, yet equals, hashCode and toString still include
	 * it.
	 */
	private Double[]  data = new Double[3];
	
	/**
	 * ORMLite and Jackson create instances through a no-argument constructor before filling the
	 * annotated fields.
	 */
	public Aggregated3DSensorData() {
		super();
	}
	

	@Override
	protected void aggregate2(Aggregatable sensorData) {

		
		// Overwrites the shared buffer in place; the lines below unbox data[0], data[1] and
		// data[2], so a slot left null would throw a NullPointerException during the magnitude
		// calculation.
		sensorData.populate(data);
		// The fourth channel is the Euclidean magnitude, so a reading of (3, 4, 0) gives the row
		// {3, 4, 0, 5}.
		Double[] dataRow = new Double[]{data[0], data[1], data[2], 
				Math.sqrt(data[0] * data[0] + data[1] * data[1] + data[2] * data[2])};
		
		// Field values are boxed into parallel arrays so the shared helpers can treat all channels
		// alike; the results are read back from these same arrays at the end, so the helpers must
		// write into them.
		Double[] localLastData = new Double[]{lastX, lastY, lastZ, lastMag};
		
		Double[] localMeanData = new Double[]{meanX, meanY, meanZ, meanMag};
		
		Double[] localVarData = new Double[]{varX, varY, varZ, varMag};
		
		Double[] localMinData = new Double[]{minX, minY, minZ, minMag};
		
		Double[] localMaxData = new Double[]{maxX, maxY, maxZ, maxMag};
		
		Double[] localSumAbsData = new Double[]{sumAbsX, sumAbsY, sumAbsZ};
		
		Double[] localSumAbsDiffData = new Double[]{sumAbsDiffX, sumAbsDiffY, sumAbsDiffZ, sumAbsDiffMag};

		
		// One less than the superclass count, used as the per-channel count handed to the mean and
		// variance helpers; a count of 1 gives 0 here, which also disables the difference sums
		// below.
		int previousCount = getAggregatedDataPointsCount().intValue() - 1;
		Integer[] currentDataPointsCount = new Integer[]{previousCount, previousCount, previousCount, previousCount};

		// The old means are copied before mean runs, because var is given both the means before
		// and the means after this point is added.
		Double[] previousMeanData = localMeanData.clone();
		
		mean(localMeanData, currentDataPointsCount, dataRow);
		
		var(localVarData, previousMeanData, currentDataPointsCount, localMeanData, dataRow);
		
		min(localMinData, dataRow);
		
		max(localMaxData, dataRow);
		
		// The helpers run before subtract, because subtract receives dataRow and its result is
		// read back from dataRow, so the raw values are gone after it.
		addAbs(localSumAbsData, dataRow);

		
		// On the first point there are no earlier values to compare with, and on a fresh object
		// the last fields are still null, so the difference sums are skipped and stay null until a
		// second point arrives.
		if(previousCount > 0){
			subtract(dataRow, localLastData);
			addAbs(localSumAbsDiffData, dataRow);
		}
		
		
		// Copy-back of every working array into the fields; a helper result that is not copied
		// here is lost when the method returns.
		meanX = localMeanData[0];
		meanY = localMeanData[1];
		meanZ = localMeanData[2];
		meanMag = localMeanData[3];
		
		varX = localVarData[0];
		varY = localVarData[1];
		varZ = localVarData[2];
		varMag = localVarData[3];
		
		minX = localMinData[0];
		minY = localMinData[1];
		minZ = localMinData[2];
		minMag = localMinData[3];
		
		maxX = localMaxData[0];
		maxY = localMaxData[1];
		maxZ = localMaxData[2];
		maxMag = localMaxData[3];
		
		sumAbsX = localSumAbsData[0];
		sumAbsY = localSumAbsData[1];
		sumAbsZ = localSumAbsData[2];
		
		sumAbsDiffX = localSumAbsDiffData[0];
		sumAbsDiffY = localSumAbsDiffData[1];
		sumAbsDiffZ = localSumAbsDiffData[2];
		sumAbsDiffMag = localSumAbsDiffData[3];
	
		
		// lastMag is recomputed from data instead of being read from dataRow[3], because dataRow
		// may already hold differences at this point; a reading of (3, 4, 0) stores lastMag 5.
		lastX = data[0];
		lastY = data[1];
		lastZ = data[2];
		lastMag = Math.sqrt(data[0] * data[0] + data[1] * data[1] + data[2] * data[2]);
	}


	/**
	 * Passes the sensor type to the superclass; all statistics start null until the first
	 * aggregation.
	 */
	public Aggregated3DSensorData(final SensorType type) {
		super(type);
	}

	
	/**
	 * The primitive startTime and endTime are boxed for the superclass constructor.
	 */
	public Aggregated3DSensorData(final SensorType type, final long startTime, final long endTime, final int timezoneOffset) {
		super(type, Long.valueOf(startTime), Long.valueOf(endTime), timezoneOffset);
	}

	/**
	 * Checks superclass state first, then requires the exact same runtime class, so a subclass
	 * instance never equals this one. Each statistic is then compared with null equal only to
	 * null, and since Double.equals is used, NaN equals NaN while 0.0 and -0.0 differ.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Aggregated3DSensorData other = (Aggregated3DSensorData) obj;
		// Two objects with identical statistics can still be unequal here if their scratch buffers
		// hold different values, for example one that was aggregated and one filled only through
		// setters.
		if (!Arrays.equals(data, other.data)) {
			return false;
		}
		if (lastMag == null) {
			if (other.lastMag != null) {
				return false;
			}
		} else if (!lastMag.equals(other.lastMag)) {
			return false;
		}
		if (lastX == null) {
			if (other.lastX != null) {
				return false;
			}
		} else if (!lastX.equals(other.lastX)) {
			return false;
		}
		if (lastY == null) {
			if (other.lastY != null) {
				return false;
			}
		} else if (!lastY.equals(other.lastY)) {
			return false;
		}
		if (lastZ == null) {
			if (other.lastZ != null) {
				return false;
			}
		} else if (!lastZ.equals(other.lastZ)) {
			return false;
		}
		if (maxMag == null) {
			if (other.maxMag != null) {
				return false;
			}
		} else if (!maxMag.equals(other.maxMag)) {
			return false;
		}
		if (maxX == null) {
			if (other.maxX != null) {
				return false;
			}
		} else if (!maxX.equals(other.maxX)) {
			return false;
		}
		if (maxY == null) {
			if (other.maxY != null) {
				return false;
			}
		} else if (!maxY.equals(other.maxY)) {
			return false;
		}
		if (maxZ == null) {
			if (other.maxZ != null) {
				return false;
			}
		} else if (!maxZ.equals(other.maxZ)) {
			return false;
		}
		if (meanMag == null) {
			if (other.meanMag != null) {
				return false;
			}
		} else if (!meanMag.equals(other.meanMag)) {
			return false;
		}
		if (meanX == null) {
			if (other.meanX != null) {
				return false;
			}
		} else if (!meanX.equals(other.meanX)) {
			return false;
		}
		if (meanY == null) {
			if (other.meanY != null) {
				return false;
			}
		} else if (!meanY.equals(other.meanY)) {
			return false;
		}
		if (meanZ == null) {
			if (other.meanZ != null) {
				return false;
			}
		} else if (!meanZ.equals(other.meanZ)) {
			return false;
		}
		if (minMag == null) {
			if (other.minMag != null) {
				return false;
			}
		} else if (!minMag.equals(other.minMag)) {
			return false;
		}
		if (minX == null) {
			if (other.minX != null) {
				return false;
			}
		} else if (!minX.equals(other.minX)) {
			return false;
		}
		if (minY == null) {
			if (other.minY != null) {
				return false;
			}
		} else if (!minY.equals(other.minY)) {
			return false;
		}
		if (minZ == null) {
			if (other.minZ != null) {
				return false;
			}
		} else if (!minZ.equals(other.minZ)) {
			return false;
		}
		if (sumAbsDiffMag == null) {
			if (other.sumAbsDiffMag != null) {
				return false;
			}
		} else if (!sumAbsDiffMag.equals(other.sumAbsDiffMag)) {
			return false;
		}
		if (sumAbsDiffX == null) {
			if (other.sumAbsDiffX != null) {
				return false;
			}
		} else if (!sumAbsDiffX.equals(other.sumAbsDiffX)) {
			return false;
		}
		if (sumAbsDiffY == null) {
			if (other.sumAbsDiffY != null) {
				return false;
			}
		} else if (!sumAbsDiffY.equals(other.sumAbsDiffY)) {
			return false;
		}
		if (sumAbsDiffZ == null) {
			if (other.sumAbsDiffZ != null) {
				return false;
			}
		} else if (!sumAbsDiffZ.equals(other.sumAbsDiffZ)) {
			return false;
		}
		if (sumAbsX == null) {
			if (other.sumAbsX != null) {
				return false;
			}
		} else if (!sumAbsX.equals(other.sumAbsX)) {
			return false;
		}
		if (sumAbsY == null) {
			if (other.sumAbsY != null) {
				return false;
			}
		} else if (!sumAbsY.equals(other.sumAbsY)) {
			return false;
		}
		if (sumAbsZ == null) {
			if (other.sumAbsZ != null) {
				return false;
			}
		} else if (!sumAbsZ.equals(other.sumAbsZ)) {
			return false;
		}
		if (varMag == null) {
			if (other.varMag != null) {
				return false;
			}
		} else if (!varMag.equals(other.varMag)) {
			return false;
		}
		if (varX == null) {
			if (other.varX != null) {
				return false;
			}
		} else if (!varX.equals(other.varX)) {
			return false;
		}
		if (varY == null) {
			if (other.varY != null) {
				return false;
			}
		} else if (!varY.equals(other.varY)) {
			return false;
		}
		if (varZ == null) {
			if (other.varZ != null) {
				return false;
			}
		} else if (!varZ.equals(other.varZ)) {
			return false;
		}
		return true;
	}

	/**
	 * Plain accessors; each value is null until aggregate2 or the matching setter assigns it.
	 */
	public Double getLastMag() {
		return lastMag;
	}

	public Double getLastX() {
		return lastX;
	}

	public Double getLastY() {
		return lastY;
	}

	public Double getLastZ() {
		return lastZ;
	}

	public Double getMaxMag() {
		return maxMag;
	}

	public Double getMaxX() {
		return maxX;
	}


	public Double getMaxY() {
		return maxY;
	}


	public Double getMaxZ() {
		return maxZ;
	}


	public Double getMeanMag() {
		return meanMag;
	}


	public Double getMeanX() {
		return meanX;
	}


	public Double getMeanY() {
		return meanY;
	}


	public Double getMeanZ() {
		return meanZ;
	}

	public Double getMinMag() {
		return minMag;
	}

	public Double getMinX() {
		return minX;
	}


	public Double getMinY() {
		return minY;
	}


	public Double getMinZ() {
		return minZ;
	}


	public Double getSumAbsDiffMag() {
		return sumAbsDiffMag;
	}

	public Double getSumAbsDiffX() {
		return sumAbsDiffX;
	}


	public Double getSumAbsDiffY() {
		return sumAbsDiffY;
	}


	public Double getSumAbsDiffZ() {
		return sumAbsDiffZ;
	}


	public Double getSumAbsX() {
		return sumAbsX;
	}


	public Double getSumAbsY() {
		return sumAbsY;
	}


	public Double getSumAbsZ() {
		return sumAbsZ;
	}


	public Double getVarMag() {
		return varMag;
	}


	public Double getVarX() {
		return varX;
	}


	public Double getVarY() {
		return varY;
	}


	public Double getVarZ() {
		return varZ;
	}


	/**
	 * Combines the same fields that equals compares, in a fixed order with the superclass hash
	 * first, using Arrays.hashCode for the buffer and 0 for a null statistic, so equal objects
	 * always hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(data);
		result = prime * result + ((lastMag == null) ? 0 : lastMag.hashCode());
		result = prime * result + ((lastX == null) ? 0 : lastX.hashCode());
		result = prime * result + ((lastY == null) ? 0 : lastY.hashCode());
		result = prime * result + ((lastZ == null) ? 0 : lastZ.hashCode());
		result = prime * result + ((maxMag == null) ? 0 : maxMag.hashCode());
		result = prime * result + ((maxX == null) ? 0 : maxX.hashCode());
		result = prime * result + ((maxY == null) ? 0 : maxY.hashCode());
		result = prime * result + ((maxZ == null) ? 0 : maxZ.hashCode());
		result = prime * result + ((meanMag == null) ? 0 : meanMag.hashCode());
		result = prime * result + ((meanX == null) ? 0 : meanX.hashCode());
		result = prime * result + ((meanY == null) ? 0 : meanY.hashCode());
		result = prime * result + ((meanZ == null) ? 0 : meanZ.hashCode());
		result = prime * result + ((minMag == null) ? 0 : minMag.hashCode());
		result = prime * result + ((minX == null) ? 0 : minX.hashCode());
		result = prime * result + ((minY == null) ? 0 : minY.hashCode());
		result = prime * result + ((minZ == null) ? 0 : minZ.hashCode());
		result = prime * result + ((sumAbsDiffMag == null) ? 0 : sumAbsDiffMag.hashCode());
		result = prime * result + ((sumAbsDiffX == null) ? 0 : sumAbsDiffX.hashCode());
		result = prime * result + ((sumAbsDiffY == null) ? 0 : sumAbsDiffY.hashCode());
		result = prime * result + ((sumAbsDiffZ == null) ? 0 : sumAbsDiffZ.hashCode());
		result = prime * result + ((sumAbsX == null) ? 0 : sumAbsX.hashCode());
		result = prime * result + ((sumAbsY == null) ? 0 : sumAbsY.hashCode());
		result = prime * result + ((sumAbsZ == null) ? 0 : sumAbsZ.hashCode());
		result = prime * result + ((varMag == null) ? 0 : varMag.hashCode());
		result = prime * result + ((varX == null) ? 0 : varX.hashCode());
		result = prime * result + ((varY == null) ? 0 : varY.hashCode());
		result = prime * result + ((varZ == null) ? 0 : varZ.hashCode());
		return result;
	}


	/**
	 * Setters assign values without any checks; aggregate2 starts from the current field values,
	 * so a value set here is used in the next update.
	 */
	public void setLastMag(final Double lastMag) {
		this.lastMag = lastMag;
	}

	public void setLastX(final Double lastX) {
		this.lastX = lastX;
	}

	public void setLastY(final Double lastY) {
		this.lastY = lastY;
	}

	public void setLastZ(final Double lastZ) {
		this.lastZ = lastZ;
	}

	public void setMaxMag(final Double maxMag) {
		this.maxMag = maxMag;
	}

	public void setMaxX(final Double maxX) {
		this.maxX = maxX;
	}

	public void setMaxY(final Double maxY) {
		this.maxY = maxY;
	}

	public void setMaxZ(final Double maxZ) {
		this.maxZ = maxZ;
	}

	public void setMeanMag(final Double meanMag) {
		this.meanMag = meanMag;
	}

	public void setMeanX(final Double meanX) {
		this.meanX = meanX;
	}

	public void setMeanY(final Double meanY) {
		this.meanY = meanY;
	}

	public void setMeanZ(final Double meanZ) {
		this.meanZ = meanZ;
	}

	public void setMinMag(final Double minMag) {
		this.minMag = minMag;
	}

	public void setMinX(final Double minX) {
		this.minX = minX;
	}

	public void setMinY(final Double minY) {
		this.minY = minY;
	}

	public void setMinZ(final Double minZ) {
		this.minZ = minZ;
	}

	public void setSumAbsDiffMag(final Double sumAbsDiffMag) {
		this.sumAbsDiffMag = sumAbsDiffMag;
	}

	public void setSumAbsDiffX(final Double sumAbsDiffX) {
		this.sumAbsDiffX = sumAbsDiffX;
	}

	public void setSumAbsDiffY(final Double sumAbsDiffY) {
		this.sumAbsDiffY = sumAbsDiffY;
	}

	public void setSumAbsDiffZ(final Double sumAbsDiffZ) {
		this.sumAbsDiffZ = sumAbsDiffZ;
	}

	public void setSumAbsX(final Double sumAbsX) {
		this.sumAbsX = sumAbsX;
	}

	public void setSumAbsY(final Double sumAbsY) {
		this.sumAbsY = sumAbsY;
	}

	public void setSumAbsZ(final Double sumAbsZ) {
		this.sumAbsZ = sumAbsZ;
	}

	public void setVarMag(final Double varMag) {
		this.varMag = varMag;
	}

	public void setVarX(final Double varX) {
		this.varX = varX;
	}

	public void setVarY(final Double varY) {
		this.varY = varY;
	}

	public void setVarZ(final Double varZ) {
		this.varZ = varZ;
	}

	/**
	 * Lists the statistics and then the scratch buffer, and adds the superclass text at the end.
	 */
	@Override
	public String toString() {
		return "Aggregated3DSensorData{meanX=" + meanX + ", meanY=" + meanY + ", meanZ=" + meanZ + ", varX=" + varX + ", varY=" + varY + ", varZ=" + varZ
				+ ", minX=" + minX + ", minY=" + minY + ", minZ=" + minZ + ", maxX=" + maxX + ", maxY=" + maxY + ", maxZ=" + maxZ + ", sumAbsX=" + sumAbsX
				+ ", sumAbsY=" + sumAbsY + ", sumAbsZ=" + sumAbsZ + ", sumAbsDiffX=" + sumAbsDiffX + ", sumAbsDiffY=" + sumAbsDiffY + ", sumAbsDiffZ="
				+ sumAbsDiffZ + ", lastX=" + lastX + ", lastY=" + lastY + ", lastZ=" + lastZ + ", lastMag=" + lastMag + ", meanMag=" + meanMag + ", varMag="
				+ varMag + ", minMag=" + minMag + ", maxMag=" + maxMag + ", sumAbsDiffMag=" + sumAbsDiffMag + ", data=" + Arrays.toString(data) + "} " + super.toString();
	}
}
