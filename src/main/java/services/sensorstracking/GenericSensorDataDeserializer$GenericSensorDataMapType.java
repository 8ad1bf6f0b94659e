package services.sensorstracking;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

/**
 * Type token for {@code Map<String, Object>}. Due to type erasure the generic type is not available at runtime, so a
 * {@link TypeReference} subclass is used to capture it for deserialization.
 */
public class GenericSensorDataDeserializer$GenericSensorDataMapType extends TypeReference<Map<String, Object>>
{
}
