package unnamed;

/**
 * One entry (a word or phrase) of a group.
 */
public class CardEntry {
	private int id;
	private int groupId;
	private String text;

	public CardEntry(int id, int groupId, String text) {
		this.id = id;
		this.groupId = groupId;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The text as shown in lists: on one line.
	 */
	public String getNormalizedText() {
		if (text == null)
			return "";
		return text.replace('\r', ' ').replace('\n', ' ');
	}
}
