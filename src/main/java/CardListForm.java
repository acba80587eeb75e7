/*
 * Keeps a list of business cards in the record store named MyCard and shows them as a five-column
 * table of name, phone, email, WAP URL and address, each card being one record whose fields are
 * joined by '|'. The List cardList is the in-memory copy of the record strings: every add or
 * delete changes it, rewrites the whole store from it through saveCards, empties it and rebuilds
 * both it and the table with loadCards, so list indexes and table rows stay in step. Selecting the
 * phone or URL column swaps the Delete command for Link, which hands the value to the platform and
 * quits the MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public final class CardListForm extends Form implements CommandListener {

	/**
	 * Created only when a load finds at least one record; a load of an empty store leaves the
	 * previous value in place.
	 */
	private CardTable cardTable;

	/**
	 * Replaced on every load, sized to the record count by five columns; cells are addressed
	 * column first, then row.
	 */
	private TableModel cardTableModel;

	// store
	private RecordStore recordStore = null;

	/** Commands */
	private Command linkCommand = new Command("Link", Command.BACK, 3);

	private Command deleteCommand = new Command("Delete", Command.BACK, 2);

	private Command backCommand = new Command("Back", Command.BACK, 1);

	private Command okCommand = new Command("Ok", Command.OK, 3);

	private Displayable returnScreen;

	/** Card list */
	private List cardList;

	private Form cardsForm;

	private Display display;

	private Form infoForm;

	private ColorProvider cardColors = new CardSelectHandler(this);

	private Image cardIcon;

	/**
	 * Constructor for CardListForm
	 */
	public CardListForm(Displayable retScreen) {
		super("MyCards");

		returnScreen = retScreen;

		// A missing icon is ignored, and cards are then listed with text only.
		try {
			cardIcon = Image.createImage("/card.gif");
		} catch (Exception e) {
		}

		infoForm = new Form("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);

		// create card list form
		cardList = new List("My Cards", List.IMPLICIT);
		// Holds either the table or a 'No Cards!' note; loadCards replaces its contents each time.
		cardsForm = new Form("My Cards");
		cardsForm.addCommand(backCommand);
		cardsForm.addCommand(deleteCommand);
		cardsForm.setCommandListener(this);

		// initialise objects required to manage the canvas screen
		display = DMbCard.display;

		// now retrieve the stored cards from persistent storage
		loadCards();
	}

	/**
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
	 *      javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			display.setCurrent(returnScreen);
		}
		else if (c == okCommand) {
			// Ok on the info form returns to the card list.
			display.setCurrent(cardsForm);
		} else if (c == deleteCommand) {
			try {
				// The table's selected row is used as the list index, which works because both
				// were filled from records 1..n in the same order; the list is emptied after
				// saving because loadCards appends every record again.
				cardList.delete(cardTable.getSelectedRow());
				saveCards(cardList);
				cardList.deleteAll();
				loadCards();
			} catch (Exception e) {
				infoForm.deleteAll();
				infoForm.append("Delete Error - Exception:\n" + e.toString());
				display.setCurrent(infoForm);
			}
		} else if (c == linkCommand) {
			int r = cardTable.getSelectedRow();
			int col = cardTable.getSelectedCol();
			// getValueAt takes the column before the row, matching how loadCards fills the model.
			String data = (String) cardTableModel.getValueAt(col, r);
			// Column 1 is PHONE: a bare number such as 5551234 becomes tel:5551234; the prefix
			// test ignores case.
			if (col == 1 && !data.toLowerCase().startsWith("tel:"))
				data = "tel:" + data;
			if (col == 3 && !data.toLowerCase().startsWith("http://") && !data.toLowerCase().startsWith("https://"))
				data = "http://" + data;
			try {
				// On success the MIDlet clears the shared display and ends itself, leaving the
				// request to the platform; a failure is shown on the info form instead.
				DMbCard.midlet.platformRequest(data);
				DMbCard.display = null;
				DMbCard.midlet.notifyDestroyed();
			} catch (Exception e) {
				infoForm.deleteAll();
				infoForm.append(e.toString());
				display.setCurrent(infoForm);
			}
		}
	}

	/**
	 * Adds a card to the card store.
	 */
	public final void addCard(String card) {
		// add the new card at the end of the list
		cardList.append(card, cardIcon);
		// The store is rewritten from the list, then the list is emptied so that loadCards does
		// not double the entries.
		saveCards(cardList);
		cardList.deleteAll();
		loadCards();
	}

	/**
	 * Replaces the whole store with one record per non-empty list entry, in list order, so record
	 * ids match list positions plus one.
	 */
	private void saveCards(List cardList) {
		try {
			String dbName = "MyCard";
			String[] allstores = RecordStore.listRecordStores();
			// listRecordStores gives null when the MIDlet has no stores, so the delete is tried
			// whenever any store exists; if it fails the error is shown, but the new store is
			// still opened and written.
			if (allstores != null)
				try {
					RecordStore.deleteRecordStore(dbName);
				} catch (Exception e) {
					infoForm.deleteAll();
					infoForm.append("deleteRMS Error - Exception:\n"
							+ e.toString());
					display.setCurrent(infoForm);
				}
			recordStore = null;
			recordStore = RecordStore.openRecordStore(dbName, true);
			for (int i = 0; i < cardList.size(); i++) {
				// write card into persistence manager
				byte b[] = cardList.getString(i).getBytes();
				// Empty entries are not stored, so they drop out of the list at the next load.
				if (b.length > 0)
					recordStore.addRecord(b, 0, b.length);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			try {
				// recordStore may still be null or already closed here, so this close is best
				// effort and its failure is ignored.
				recordStore.closeRecordStore();
			} catch (Exception e2) {
			}
			infoForm.deleteAll();
			infoForm.append("saveRMS Error - Exception:\n" + e.toString());
			display.setCurrent(infoForm);
		}

	}

	/**
	 * Reads records 1 through getNumRecords, relying on the ids running 1..n as they do in the
	 * freshly created store saveCards writes. Each record is appended to cardList, so callers must
	 * empty the list first; it is split on '|' and its first five fields fill one table row. A
	 * record with fewer than five fields throws, and the catch reports it on the info form.
	 */
	private void loadCards() {
		try {
			// Reused read buffer, replaced by a larger one when a record exceeds 200 bytes.
			byte[] b = new byte[200];
			recordStore = RecordStore.openRecordStore("MyCard", true);
			int maxRecords = recordStore.getNumRecords();
			cardTableModel = new TableModel(maxRecords, 5);
			cardTableModel.setColumnNames(new String[] { "NAME", "PHONE",
					"EMAIL", "WAP URL", "ADDRESS" });

			// An empty store shows a note instead of the table.
			if (maxRecords == 0) {
				cardsForm.deleteAll();
				cardsForm.append("No Cards!");
			} else {
				for (int i = 1; i <= maxRecords; i++) {
					// get next persisted card
					int size = recordStore.getRecordSize(i);
					if (size > b.length)
						b = new byte[size];
					int len = recordStore.getRecord(i, b, 0);
					String data = new String(b, 0, len);
					// add card to the list
					cardList.append(data, cardIcon);
					String[] dataArray = splitString(data, "|");
					cardTableModel.setValueAt(0, i - 1, dataArray[0]);
					cardTableModel.setValueAt(1, i - 1, dataArray[1]);
					cardTableModel.setValueAt(2, i - 1, dataArray[2]);
					cardTableModel.setValueAt(3, i - 1, dataArray[3]);
					cardTableModel.setValueAt(4, i - 1, dataArray[4]);
				}
				String label = "Total Cards: " + maxRecords;
				cardTable = new CardTable(display, label, cardTableModel,
						this);
				Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
						Font.SIZE_SMALL);
				cardTable.setCellFont(font);
				cardTable.setTheme(cardColors);
				cardsForm.deleteAll();
				cardsForm.append(cardTable);
			}
			recordStore.closeRecordStore();
			// display the list of cards
			display.setCurrent(cardsForm);
		} catch (Exception e) {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e2) {
			}
			infoForm.deleteAll();
			infoForm.append("readRMS Error - Exception:\n" + e.toString());
			display.setCurrent(infoForm);
		}

	}

	/**
	 * Splits on every occurrence of the delimiter, growing the result array by one per token. The
	 * remainder after the last delimiter is always added as a final token, even when empty:
	 * 'Ann|555||x|' gives Ann, 555, empty, x, empty, and a string without the delimiter gives a
	 * one-element array.
	 */
	private static String[] splitString(String source, String delimiter) {
		String[] out = null;
		String tmp = source;
		int numberofTokens = 0;
		int len = delimiter.length();
		boolean lastTokenIsDelimiter = tmp.endsWith(delimiter);
		out = null;
		String[] prev = null;
		int pos;
		do {
			pos = tmp.indexOf(delimiter); // position of delimiter in tmp String
			if (pos >= 0) {
				if (numberofTokens > 0)
					prev = out;
				// increase the number of tokens
				numberofTokens++;
				// reallocate array
				out = new String[numberofTokens];
				// refill array with old values
				if (numberofTokens > 1) {
					for (int i = 0; i < prev.length; i++) {
						out[i] = prev[i];
					}
				}
				out[numberofTokens - 1] = tmp.substring(0, pos);
				tmp = tmp.substring(pos + len);
			} else {
				break;
			}
		} while (true);
		// tmp.length() is never negative, so this branch runs every time.
		if (tmp.length() >= 0 || lastTokenIsDelimiter) { // last token is
															// delimiter
			if (numberofTokens > 0)
				prev = out;
			numberofTokens++;
			out = new String[numberofTokens];
			if (numberofTokens > 1)
				for (int i = 0; i < prev.length; i++)
					out[i] = prev[i];
			out[numberofTokens - 1] = tmp;
		} 
		return out;
	}

	/**
	 * Offers Link on the PHONE and WAP URL columns and Delete on the others; it reads the table's
	 * current column, so cardTable must already exist.
	 */
	public final void updateCommands()	{
		int col = cardTable.getSelectedCol();
		if (col == 1 || col == 3) {
			cardsForm.addCommand(linkCommand);
			cardsForm.removeCommand(deleteCommand);
		} else {
			cardsForm.addCommand(deleteCommand);
			cardsForm.removeCommand(linkCommand);
		}
	}

}
