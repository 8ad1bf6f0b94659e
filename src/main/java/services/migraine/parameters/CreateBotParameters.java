package services.migraine.parameters;

/** Body of POST /v35/buddies/bots; no caller sets a field yet. */
public class CreateBotParameters {
}
