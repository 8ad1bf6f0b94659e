/*
 * A runtime error that carries the server ids and client ids of referenced customizable items.
 * saveErrorData writes both lists into an ErrorSummary under two fixed keys, and loadErrorData
 * reads them back from those same keys. getInvalidData exposes only the client ids.
 */
package services.migraine;

import java.util.ArrayList;
import java.util.List;

import services.common.AbstractSummarizableRuntimeException;
import services.common.ErrorSummary;
import services.common.InvalidDataException;

public class ReferencedNamedPatientCustomizableException extends AbstractSummarizableRuntimeException implements InvalidDataException<List<String>>{

    private static final long serialVersionUID = 3092884421020591512L;

    /**
     * These keys must match between saveErrorData and loadErrorData, or data saved under one will
     * not be found by the other.
     */
    private static final String REFERENCED_PATIENT_EVENT_INFO_CLIENT_IDS ="referencedNamedPatientCustomizableClientIds";
    private static final String REFERENCED_PATIENT_EVENT_INFO_IDS = "referencedNamedPatientCustomizableIds";

    private List<Long> referencedIds;
    private List<String> referencedClientIds;

    /**
     * Leaves both lists null unless loadErrorData later sets them.
     */
    public ReferencedNamedPatientCustomizableException() {
    }

    public ReferencedNamedPatientCustomizableException(final String errorMsg, final List<Long> referencedIds,
            final List<String> referencedClientIds) {
        super(errorMsg);
        this.referencedIds = referencedIds;
        this.referencedClientIds = referencedClientIds;
    }

    @Override
    public List<String> getInvalidData() {
        return this.referencedClientIds;
    }

    @Override
    protected void loadErrorData(ErrorSummary errorSummary) {
        // The ids are read back as Number and converted with longValue, so entries stored as any
        // numeric type come back as Long. For example, an Integer 42 becomes 42L. If the key is
        // absent, referencedIds keeps its previous value.
        List<Number> readreferencedIds = errorSummary.getData(REFERENCED_PATIENT_EVENT_INFO_IDS, List.class);

        if (readreferencedIds != null) {
            this.referencedIds = new ArrayList<>();

            for (Number thisRef : readreferencedIds)
                this.referencedIds.add(thisRef.longValue());

        }

        // Unlike the ids, the client ids are cast without any conversion, and they become null
        // when the key is absent.
        this.referencedClientIds = (List<String>) errorSummary.getData(REFERENCED_PATIENT_EVENT_INFO_CLIENT_IDS, List.class);
    }

    @Override
    protected void saveErrorData(ErrorSummary errorSummary) {
        // The same key constants are written here as are read in loadErrorData, so the lists
        // round-trip.
        errorSummary.setData(REFERENCED_PATIENT_EVENT_INFO_IDS, this.referencedIds);
        errorSummary.setData(REFERENCED_PATIENT_EVENT_INFO_CLIENT_IDS, this.referencedClientIds);
    }

}
