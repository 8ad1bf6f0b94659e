/*
 * Unchecked exception that carries a list of patient event info ids and exposes it as its invalid
 * data. saveErrorData and loadErrorData move that list into and out of an ErrorSummary under a
 * single key.
 */
package com.garbenor.service.migraine;

import com.garbenor.service.common.AbstractSummarizableRuntimeException;
import com.garbenor.service.common.ErrorSummary;
import com.garbenor.service.common.InvalidDataException;

import java.util.ArrayList;
import java.util.List;

public class ReferencedPatientEventInfoException extends AbstractSummarizableRuntimeException implements
        InvalidDataException<List<Long>> {

    private static final long serialVersionUID = 3092884421020591512L;

    private static final String REFERENCED_PATIENT_EVENT_INFO_IDS = "referencedPatientEventInfoIds";

    /**
     * Null after the no-arg constructor until loadErrorData finds data under the key.
     */
    private List<Long> referencedIds;

    public ReferencedPatientEventInfoException() {
        super();
    }

    public ReferencedPatientEventInfoException(String message, List<Long> referencedIds) {
        super(message);
        this.referencedIds = referencedIds;
    }

    @Override
    public List<Long> getInvalidData() {
        return referencedIds;
    }

    @Override
    protected void saveErrorData(ErrorSummary errorSummary) {
        errorSummary.setData(REFERENCED_PATIENT_EVENT_INFO_IDS, referencedIds);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void loadErrorData(ErrorSummary errorSummary) {
        // Elements are read as Number rather than Long so that entries stored as another numeric
        // type still convert; for example Integers 3 and 7 become 3L and 7L.
        List<Number> data = (List<Number>) errorSummary.getData(REFERENCED_PATIENT_EVENT_INFO_IDS, List.class);
        // If the key is absent, the field keeps its current value instead of being cleared.
        if (data != null) {
            referencedIds = new ArrayList<Long>();
            for (Number n : data) {
                referencedIds.add(n.longValue());
            }
        }
    }
}
