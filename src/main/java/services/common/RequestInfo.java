package services.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The request an ErrorSummary was raised for, as the backend reports it. Nothing in the app reads
 * its details, so none are kept.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
