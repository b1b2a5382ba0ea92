package galnofen.android.tinyid;

/**
 * Tiny ids: short ids that the server makes and finds again.
 */
public class TinyIds {

	public static CreateTinyIdCommand create() {
		return new CreateTinyIdCommand();
	}

	public static FindTinyIdCommand find(String tinyId) {
		return new FindTinyIdCommand(tinyId);
	}
}
