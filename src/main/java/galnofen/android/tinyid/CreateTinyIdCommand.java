package galnofen.android.tinyid;

import galnofen.android.GalnofenException;
import galnofen.android.impl.BaseCommand;

import org.json.JSONObject;

/**
 * Asks the server for a new tiny id; the reply goes to the CreateTinyIdCallback.
 */
public class CreateTinyIdCommand extends BaseCommand<CreateTinyIdCommand, CreateTinyIdCallback> {

	public void execute() throws GalnofenException {
		send("tinyIdCreate", new JSONObject());
	}
}
