/*
 * Configures an ORMLite column type, declared as SQL STRING, for JSON-serialized lists of
 * WizardStepSetting, and exposes one shared instance.
 */
package services.migraine.wizard;

import com.fasterxml.jackson.core.type.TypeReference;
import com.j256.ormlite.field.SqlType;

import java.util.List;

import utils.JsonSerializedType;

public class WizardStepSettingsListPersister extends JsonSerializedType {

    private static final WizardStepSettingsListPersister INSTANCE = new WizardStepSettingsListPersister();

    public WizardStepSettingsListPersister() {
        // The anonymous TypeReference subclass keeps the full generic type List<WizardStepSetting>
        // available at runtime for Jackson.
        super(SqlType.STRING, new Class[0], new TypeReference<List<WizardStepSetting>>() {
        });
    }

    public static WizardStepSettingsListPersister getSingleton() {
        return INSTANCE;
    }
}
