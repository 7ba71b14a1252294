package android.witsi.arqII;

/** Stand-in for a screen of text on the reader: a title and three lines. */
public class MposDialogContent {

	private final String[] lines = { "", "", "", "" };

	public void setTitle(int align, String text) {
		lines[0] = text;
	}

	public void setLine1(int align, String text) {
		lines[1] = text;
	}

	public void setLine2(int align, String text) {
		lines[2] = text;
	}

	public void setLine3(int align, String text) {
		lines[3] = text;
	}

	@Override
	public String toString() {
		return String.join("\n", lines).trim();
	}
}
