package galnofen.android.tinyid;

import galnofen.android.GalnofenException;
import galnofen.android.impl.BaseCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for a tiny id; the reply goes to the FindTinyIdCallback, with a TinyIdException
 * when the server knows no such id.
 */
public class FindTinyIdCommand extends BaseCommand<FindTinyIdCommand, FindTinyIdCallback> {
	private final String tinyId;

	public FindTinyIdCommand(String tinyId) {
		this.tinyId = tinyId;
	}

	public String getTinyId() {
		return tinyId;
	}

	@Override
	public void validate() throws GalnofenException {
		if (tinyId == null || tinyId.isEmpty()) {
			throw new TinyIdException("A tiny id is required");
		}
	}

	public void execute() throws GalnofenException, JSONException {
		send("tinyIdFind", new JSONObject().put("tinyId", tinyId));
	}
}
