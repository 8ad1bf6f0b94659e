package com.garbenor.service.migraine;

import com.garbenor.service.migraine.impl.MigraineServiceImpl;

import host.AppBackend;

import services.common.Device;
import services.common.LoginRequirement;
import services.common.LoginResult;
import services.migraine.Patient;
import services.migraine.parameters.CreatePatientParameters;
import services.migraine.parameters.LoginParameters;
import services.migraine.rest.client.migraine.MigraineServiceClient;

/**
 * A patient signed up on the backend stand-in and made the service's local patient the way
 * MigraineServiceImpl.loginLocally stores a login (its settings keys); the first full sync from
 * the server (syncServerData, as SyncManager runs it after a login) then stores the profile and
 * the orders. The service's own login path (its logout step needs the Facebook SDK) is H's part.
 */
final class LocalPatient {

    private LocalPatient() {
    }

    /** Stamps a new event as the app's screens do before recording it (MigraineWizard). */
    static <T extends services.event.Event<T>> T stamp(MigraineService service, T event) {
        event.setUserId(service.getUserId());
        event.setCreationTime(new java.util.Date());
        event.setLastModifiedTime(event.getCreationTime());
        return event;
    }

    static long signUp(MigraineService service, String email) {
        MigraineServiceClient client = AppBackend.INSTANCE.client(() -> null);
        Patient patient = new Patient();
        patient.setEmail(email);
        patient.setFirstName("Ann");
        client.createPatient(new CreatePatientParameters(email, patient, "secret1", new Device("device-1"), "1"), null);
        LoginResult login = client.login(new LoginParameters(email, "secret1", "1", "1.0", 1, "device-1"));
        long id = login.getUser().getId();
        MigraineServiceImpl impl = (MigraineServiceImpl) service;
        impl.settings.edit()
                .putString("login.requirement", LoginRequirement.NONE.name())
                .putString("login.authToken", login.getAuthenticationToken())
                .putLong("login.tokenExpiration", login.getExpiresAtMillis())
                .putLong("patientId", id)
                .commit();
        // the first full sync from the server, as SyncManager runs it after a login
        service.syncServerData(true);
        return id;
    }
}
