/*
 * Keeps one shared JDBC connection and in-memory caches of groups, entries, relations between
 * entries, and per-user cards. Each of these is loaded from SQL on first request, and the caches
 * are updated after each successful insert, update or delete. Every query method takes the
 * connection through getConnection and hands it back through releaseConnection, which only counts
 * references; the connection itself stays open until setConnected(false). Changes are announced to
 * PropertyChangeListeners, and between beginBatch and the matching endBatch those events are
 * queued and then delivered together. The SQL dialect chosen on first connect supplies quoting,
 * date literals, the identity query and the schema installer.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import my.vellero.db.model.CardModel;
import my.vellero.db.model.EntryModel;
import my.vellero.db.model.EntryRelationModel;
import my.vellero.db.model.GroupModel;
import my.vellero.db.model.RelationTypeModel;
import my.vellero.db.model.UserModel;

import org.eclipse.core.runtime.ListenerList;

/**
 * X learning database
 */
public class VelleRoDatabase {
	/**
	 * Tried first by getConnection; fallbackSource is tried only when connecting with this one
	 * throws.
	 */
	private TextQuad primarySource;
	private TextQuad fallbackSource;
	/**
	 * Returned by getAllFromMultiMap for absent keys, so callers can loop over the result without
	 * a null check.
	 */
	private static final Object[] EMPTY_ARRAY = new Object[0];
	private Connection connection;
	/**
	 * Set in getConnection from the URL that connected; it is null until then, so escapeString,
	 * formatDate, executeInsert and createSchema need a connection to have been made first.
	 */
	private ValueFormatter sqlDialect;
	/**
	 * Number of connections handed out and not yet released; getConnection logs a warning when it
	 * is not zero outside a batch.
	 */
	private int connectionCount = 0;
	private int cachedUserId = -1;
	private String globalLabel = "GLOBAL";
	/**
	 * Integer user id to that user's root CategoryGroup.
	 */
	private Hashtable userRootGroups = new Hashtable();
	/**
	 * Integer id to the single CategoryGroup object for that id.
	 */
	private Hashtable groupCache = new Hashtable();
	/**
	 * Integer id to CardEntry, filled by cacheEntry and insertEntry; getEntry reads only this map.
	 */
	private Hashtable entryCache = new Hashtable();
	/**
	 * Integer group id to a Vector of that group's entries; a key exists only once loadEntries has
	 * queried the group.
	 */
	private Hashtable entriesByGroup = new Hashtable();
	private Hashtable relationCache = new Hashtable();
	/**
	 * Keys are "lowGroupId@highGroupId@type" strings, with -2 as the type for all types; values
	 * are Vectors built by findRelations.
	 */
	private Hashtable relationsByKey = new Hashtable();
	/**
	 * Integer entry id to the relation or relations on either side of that entry, stored as one
	 * object or a Vector through putIntoMultiMap.
	 */
	private Hashtable relationsByEntry = new Hashtable();
	private Hashtable cardCache = new Hashtable();
	/**
	 * Integer user id to a Vector of that user's cards, built by loadCards.
	 */
	private Hashtable cardsByUser = new Hashtable();
	/**
	 * Integer relation id to its card or cards, stored as one object or a Vector, as in
	 * relationsByEntry.
	 */
	private Hashtable cardsByRelation = new Hashtable();
	private ListenerList listeners = new ListenerList();
	/**
	 * Nesting depth of beginBatch calls; while it is above zero, dispatchEvent queues events into
	 * pendingEvents.
	 */
	private int batchDepth = 0;
	/**
	 * Taken at the outer beginBatch and released at the matching endBatch, so the reference count
	 * stays above zero for the whole batch.
	 */
	private Connection batchConnection;
	/**
	 * Set by selectUser; -1 means no user is selected.
	 */
	private int currentUser = -1;
	private Vector pendingEvents = new Vector();
	/**
	 * Opens the physical connection; connectWith swaps its settings.
	 */
	private ValueHolder connectionManager;

	public VelleRoDatabase() {
		// The primary source is a file database under ./db, and the fallback is an ODBC data
		// source named vellero. Both use the same driver class.
		this.primarySource = new TextQuadImpl();
		this.primarySource.setDriver("sun.jdbc.odbc.JdbcOdbcDriver");
		this.primarySource.setUrl("jdbc:odbc:DRIVER=Microsoft Access Driver (*.mdb); DBQ=./db/vellero.mdb; UserCommitSync=Yes; Threads=3; SafeTransactions=0; PageTimeout=5; MaxScanRows=8; MaxBufferSize=2048; DriverId=281; DefaultDir=.");
		this.fallbackSource = new TextQuadImpl();
		this.fallbackSource.setDriver("sun.jdbc.odbc.JdbcOdbcDriver");
		this.fallbackSource.setUrl("jdbc:odbc:vellero");
		// The manager starts with the primary settings; getConnection replaces them on each
		// connect attempt.
		this.connectionManager = new ConnectionManager();
		this.connectionManager.setSettings(primarySource);
	}
	public boolean isConnected() {
		return connection != null;
	}
	public void setConnected(boolean connect) {
		// A request for the state already in place returns at once, so a repeated call opens or
		// closes nothing.
		if (connect == isConnected())
			return;
		if (connect)
			getConnection();
		else
			try {
				connection.close();
				connectionManager.close();
				// The field is cleared only after both closes return; if either throws,
				// isConnected still reports true.
				connection = null;
			} catch (SQLException ex) {
				Log.logSevereException("connection close", ex);
			}
	}
	public void beginBatch() {
		// Only the outermost begin (depth going from 0 to 1) clears the queue and takes the
		// connection; nested calls only deepen the count.
		batchDepth++;
		if (batchDepth == 1) {
			pendingEvents.clear();
			batchConnection = getConnection();
		}
	}
	public void endBatch() {
		batchDepth--;
		// Queued events are delivered before the connection is released, and only when the
		// outermost batch ends.
		if (batchDepth == 0) {
			flushEvents(pendingEvents);
			pendingEvents.clear();
			releaseConnection(batchConnection);
		}
	}
	public void addListener(PropertyChangeListener listener) {
		listeners.add(listener);
	}
	public void removeListener(PropertyChangeListener listener) {
		listeners.remove(listener);
	}
	public void dispatchEvent(PropertyChangeEvent event) {
		// Inside a batch the event is queued and delivered later by endBatch, in the order it was
		// dispatched.
		if (batchDepth > 0) {
			pendingEvents.add(event);
			return;
		}
		// Outside a batch, every listener in the array from getListeners receives the event at
		// once.
		Object[] targets = listeners.getListeners();
		for (int i = 0; i < targets.length; i++)
			((PropertyChangeListener) targets[i]).propertyChange(event);
	}
	public void flushEvents(Vector events) {
		// The listener array is read once for the whole flush; each queued event, in queue order,
		// goes to every listener.
		Object[] targets = listeners.getListeners();
		for (Iterator it = events.iterator(); it.hasNext();) {
			PropertyChangeEvent event = (PropertyChangeEvent) it.next();
			for (int i = 0; i < targets.length; i++)
				((PropertyChangeListener) targets[i]).propertyChange(event);
		}
	}
	public void firePropertyChange(String name, Object oldValue, Object newValue) {
		dispatchEvent(new PropertyChangeEvent(this, name, oldValue, newValue));
	}
	public Connection connectWith(TextQuad pair) throws ClassNotFoundException, SQLException {
		// Changing the manager's settings here is what lets getConnection read back, through
		// getSettings, the source that actually connected.
		connectionManager.setSettings(pair);
		return connectionManager.getConnection();
	}
	/**
	 * returns the shared connection, opening it from the primary or the fallback source if needed
	 */
	public Connection getConnection() {
		// The warning is logged, not thrown: a request made while another connection is still out,
		// outside a batch, is reported with a stack trace and then served anyway.
		if (connectionCount != 0 && batchDepth == 0)
			try {
				throw new Exception("invalid connection count! - " + connectionCount);
			} catch (Exception e) {
				Log.logWarningException("request connection", e);
			}
		// The count goes up before the cached-connection check, so a cached connection is also
		// counted and must be released.
		connectionCount++;
		Connection result = connection;
		if (result != null)
			return result;
		// Holds the primary source's failure; if the fallback also fails, this exception is the
		// one that gets logged.
		Exception cause = null;
		try {
			try {
				result = connectWith(primarySource);
			} catch (Exception e) {
				cause = e;
				result = connectWith(fallbackSource);
			}
			// The dialect follows the URL of whichever source connected: a URL containing "hsql"
			// gets HsqldbDialect, one containing "mysql" gets TimestampDialect, and any other gets
			// TimestampFormatter.
			TextQuad pair = connectionManager.getSettings();
			String url = pair.getUrl();
			if (url.indexOf("hsql") >= 0)
				sqlDialect = new HsqldbDialect();
			else if (url.indexOf("mysql") >= 0)
				sqlDialect = new TimestampDialect();
			else
				sqlDialect = new TimestampFormatter();
			connection = result;
		} catch (ClassNotFoundException | SQLException e) {
			logException(cause, "connect");
		}
		// When no connection was made, the earlier increment is undone, so a caller that gets null
		// must not call releaseConnection.
		if (result == null)
			connectionCount--;
		return result;
	}
	public void releaseConnection(Connection connection) {
		// A null connection was never counted, so releasing it changes nothing; loadGroup and
		// loadSubgroups rely on this after they set c to null.
		if (connection == null)
			return;
		connectionCount--;
	}
	public boolean isValidId(int id) {
		// Zero counts as valid; -1 is the value used throughout for none.
		return id >= 0;
	}
	public boolean createSchema() {
		Connection c = getConnection();
		if (c == null)
			return false;
		try {
			connectionManager.getSettings();
			// The installer comes from the dialect set by the getConnection call above.
			SchemaInstaller installer = sqlDialect.getSchemaInstaller();
			installer.initialize(c);
			// The base path is set before the tables are created from the six model sources.
			TableStore.setBasePath("res/db/");
			if (!installer.createTables(new SchemaSource[] {
						new EntryModel(),
						new EntryRelationModel(),
						new RelationTypeModel(),
						new CardModel(),
						new GroupModel(),
						new UserModel(),
						}))
				return false;
			return true;
		} finally {
			releaseConnection(c);
		}
	}
	public String escapeString(String s) {
		return sqlDialect.format(s);
	}
	public String formatDate(Date d) {
		return sqlDialect.format(d);
	}
	public int executeInsert(String sql) {
		Connection c = getConnection();
		if (c == null)
			return -1;
		Statement s;
		Statement s2;
		try {
			s = c.createStatement();
			s2 = null;
			try {
				int count = s.executeUpdate(sql);
				Log.logFine("result:" + count);
				s2 = c.createStatement();
				// After the insert, the dialect's getIdentityQuery is run to read back the generated
				// id from the first column of the first row. The method returns -1 when there is
				// no row or on any SQLException.
				ResultSet rs2 = s2.executeQuery(sqlDialect.getIdentityQuery());
				while (rs2.next())
					return rs2.getInt(1);
			} finally {
				// Both statements are closed even when the identity query throws.
				s.close();
				if (s2 != null)
					s2.close();
			}
		} catch (SQLException se) {
			logSqlFailure(se, sql);
		} finally {
			releaseConnection(c);
		}
		return -1;
	}
	/**
	 * Returns the affected row count, or -1 when there is no connection or the statement fails;
	 * the delete methods treat any count other than 1 as failure.
	 */
	public int executeUpdate(String sql) {
		Connection c = getConnection();
		if (c == null)
			return -1;
		Statement s;
		try {
			s = c.createStatement();
			try {
				return s.executeUpdate(sql);
			} finally {
				s.close();
			}
		} catch (SQLException se) {
			logSqlFailure(se, sql);
		} finally {
			releaseConnection(c);
		}
		return -1;
	}
	/**
	 * Same return convention as executeUpdate; the save and update methods treat any count other
	 * than 1 as failure.
	 */
	public int runUpdate(String sql) {
		Connection c = getConnection();
		if (c == null)
			return -1;
		Statement s;
		try {
			s = c.createStatement();
			try {
				return s.executeUpdate(sql);
			} finally {
				s.close();
			}
		} catch (SQLException se) {
			logSqlFailure(se, sql);
		} finally {
			releaseConnection(c);
		}
		return -1;
	}
	public void logSqlFailure(Throwable ex, String sql) {
		logException(ex, "sql: " + sql);
	}
	/**
	 * For the message "connect" and an SQLException, the logged text reads "connect
	 * (java.sql.SQLException: <message> state:<SQLState>)"; with a null message, only the inner
	 * text is logged, without parentheses.
	 */
	public void logException(Throwable ex, String message) {
		String detail =
			ex.getClass().getName() +
			": " + ex.getMessage();
		if (ex instanceof SQLException)
			detail += " state:" + ((SQLException)ex).getSQLState();
		if (message != null)
			detail = message +
				" (" + detail + ")";
		Log.logSevere(detail);
	}
	public int getCurrentUserId() {
		return currentUser;
	}
	public boolean selectUser(String name) {
		// currentUser becomes -1 when the name is not found, which also makes
		// createCardForRelation return null.
		currentUser = lookupUserId(name);
		return isValidId(currentUser);
	}
	public int lookupUserId(String name) {
		// A valid cachedUserId is returned without a query, whatever name is passed.
		int result = cachedUserId;
		if (isValidId(result))
			return result;
		Connection c = getConnection();
		if (c == null)
			return -1;
		String sql = null;
		Statement s;
		try {
			s = c.createStatement();
			try {
				// The dialect quotes the name before it goes into the SQL text; sql is assigned
				// inside the call so that the catch can log it.
				ResultSet rs = s.executeQuery(sql = "SELECT ID FROM XUSER WHERE name = " + escapeString(name));
				// Only the first matching row is read; without a row, the method falls through to
				// -1.
				while (rs.next())
					return rs.getInt(1);
			} finally {
				s.close();
			}
		} catch (SQLException se) {
			logException(se, sql);
		} finally {
			releaseConnection(c);
		}
		return -1;
	}
	public CategoryGroup getCurrentUserRootGroup() {
		return loadUserRootGroup(currentUser);
	}
	/**
	 * Reads the cache only; an entry not yet loaded by loadEntries, findRelations,
	 * getFirstRelation or insertEntry gives null.
	 */
	public CardEntry getEntry(int id) {
		CardEntry result = (CardEntry) entryCache.get(new Integer(id));
		if (result == null)
			return null;
		return result;
	}
	public String getEntryText(int id) {
		CardEntry e = getEntry(id);
		if (e == null)
			return "n/a";
		return e.getText();
	}
	public String getEntryLabel(int id) {
		CardEntry e = getEntry(id);
		if (e == null)
			return "n/a";
		return e.getNormalizedText();
	}
	public int getEntryGroupId(int id) {
		CardEntry e = getEntry(id);
		if (e == null)
			return -1;
		return e.getGroupId();
	}
	/**
	 * Compares the exact text, not the normalized label, and returns the first match in the
	 * group's load order.
	 */
	public CardEntry findEntry(CategoryGroup g, String text) {
		if (text == null)
			return null;
		Vector entries = getEntries(g);
		if (entries == null)
			return null;
		for (int i = 0; i < entries.size(); i++) {
			CardEntry e = (CardEntry) entries.elementAt(i);
			if (e.getText().equals(text))
				return e;
		}
		return null;
	}
	public IndexRange findRelation(CardEntry from, CardEntry to, int type) {
		if (from == null || to == null)
			return null;
		// Relations are stored with the lower group id on the entry1 side (see createRelationAt),
		// so the pair is put in that order before matching.
		if (from.getGroupId() > to.getGroupId()) {
			// swap!
			CardEntry entry = from;
			from = to;
			to = entry;
		}
		Vector relations = findRelations(from.getGroupId(), to.getGroupId(), type);
		if (relations == null)
			return null;
		for (int i = 0; i < relations.size(); i++) {
			IndexRange r = (IndexRange) relations.elementAt(i);
			// Within a single group no swap happens, so the entry order still has to match the
			// stored order.
			if (r.getEntry1Id() == from.getId() && r.getEntry2Id() == to.getId())
				return r;
		}
		return null;
	}
	public IndexRange getFirstRelation(CardEntry entry) {
		// A cached relation for the entry skips the query; when several are cached,
		// getFromMultiMap returns the first.
		IndexRange result = (IndexRange) getFromMultiMap(relationsByEntry, new Integer(entry.getId()));
		if (result == null) {
			Connection c = getConnection();
			if (c == null)
				return null;
			String sql = null;
			Statement s;
			try {
				s = c.createStatement();
				try {
					// The entry may be on either side; the entry table is joined twice to fetch
					// each side's text and group id along with the relation.
					sql = "SELECT entry_relation.id, entry1_id, entry2_id, relation_type_id, entry1.entrytext, entry2.entrytext , entry1.group_id, entry2.group_id, entrytime FROM entry_relation, entry AS entry1, entry AS entry2 WHERE (entry1_id = " + entry.getId() + "  OR entry2_id = " + entry.getId() + ") AND entry1.id = entry1_id" +
						" AND entry2.id = entry2_id";
					ResultSet rs = s.executeQuery(sql);
					while (rs.next()) {
						IndexRange relation = cacheRelation(
							rs.getInt(1),
							rs.getInt(2),
							rs.getInt(3),
							rs.getInt(4),
							rs.getTimestamp(9));
						// Both entries are cached too, so getEntryText and getEntryGroupId work
						// for relations found here; the relations are not added to any
						// relationsByKey list.
						cacheEntry(relation.getEntry1Id(), rs.getInt(7), rs.getString(5));
						cacheEntry(relation.getEntry2Id(), rs.getInt(8), rs.getString(6));
					}
					// The cache is read again after the loop; with no matching rows, the result
					// stays null.
					result = (IndexRange) getFromMultiMap(relationsByEntry, new Integer(entry.getId()));
				} finally {
					s.close();
				}
			} catch (SQLException se) {
				logSqlFailure(se, sql);
				return null;
			} finally {
				releaseConnection(c);
			}
		}
		if (result == null)
			return null;
		return result;
	}
	public IndexRange[] getRelations(CardEntry entry) {
		// The query runs only when no relation of this entry is cached yet.
		Object[] all = getAllFromMultiMap(relationsByEntry, new Integer(entry.getId()));
		if (all == null || all.length == 0) {
			getFirstRelation(entry);
			all = getAllFromMultiMap(relationsByEntry, new Integer(entry.getId()));
		}
		if (all == null)
			return null;
		IndexRange[] result = new IndexRange[all.length];
		System.arraycopy(all, 0, result, 0, result.length);
		return result;
	}
	/**
	 * Returns the first card cached for the relation, or null; cards appear here after loadCards
	 * or createCard.
	 */
	public RelationRecord getCardForRelation(IndexRange ar) {
		return (RelationRecord) getFromMultiMap(cardsByRelation, new Integer(ar.getId()));
	}
	public boolean hasCard(IndexRange ar) {
		return getCardForRelation(ar) != null;
	}
	public IndexRange getRelation(int id) {
		IndexRange result = (IndexRange) relationCache.get(new Integer(id));
		if (result == null)
			return null;
		return result;
	}
	public RelationRecord pickNextCard(RelationRecord previous, CategoryGroup from, CategoryGroup to, int type, boolean include) {
		if (from == null || to == null)
			return null;
		// With a previous card, the user comes from that card's getUserId, which is the value
		// deleteCard uses as the cardsByUser key.
		int userId = (previous != null ? previous.getUserId() : getCurrentUserId());
		Vector cards = loadCards(userId);
		// Only cards whose relation joins the two groups with the given type are kept; a type of
		// -2 matches any type.
		cards = filterCardsByGroups(cards, from, to, type);
		if (previous != null) {
			// Candidates are limited to cards at the previous card's position, which is read
			// before that position may change below.
			cards = filterCardsByPosition(cards, previous.getPosition());
			boolean update = false;
			// With include, previous moves on to the next position (getPosition is written to the
			// position column by saveCard) and starts again at sequence 0.
			if (include) {
				previous.setPosition(previous.getPosition() + 1);
				previous.setSequence(0);
				update = true;
			} else {
				// Without include, previous moves behind the others: its sequence becomes one more
				// than the largest sequence among the other cards. Example: previous at 2 and
				// others at 0 and 3 give max 3, so previous gets 4; with no other cards it keeps 2
				// and nothing is saved.
				int max = previous.getSequence() - 1;
				for (Iterator it = cards.iterator(); it.hasNext();) {
					RelationRecord t = (RelationRecord) it.next();
					if (t != previous) {
						int tn = t.getSequence();
						if (tn > max)
							max = tn;
					}
				}
				max++;
				if (previous.getSequence() != max) {
					previous.setSequence(max);
					update = true;
				}
			}
			if (update)
				saveCard(previous);
		} else {
			// Without a previous card, play starts at the lowest position any card has; with no
			// cards, minPosition returns Integer.MAX_VALUE and the filter leaves nothing.
			cards = filterCardsByPosition(cards, minPosition(cards));
		}
		// Ascending sequence order, so the biased pick below favours the lowest sequences.
		Collections.sort(cards, new Comparator() {
			public int compare(Object d1, Object d2) {
				int l = ((RelationRecord) d1).getSequence();
				int r = ((RelationRecord) d2).getSequence();
				if (l < r)
					return -1;
				else if (l > r)
					return 1;
				else
					return 0;
			}
		});
		int count = cards.size();
		if (count == 0)
			return null;
		// With include and a single candidate, the call repeats without include; previous now
		// carries its new position, so the repeat looks at the cards of that position.
		if (count == 1)
			if (include)
				return pickNextCard(previous, from, to, type, false);
			else
				return (RelationRecord) cards.get(0);
		// random choice biased towards the lower sequence numbers
		for (int i = 0; i < 1000; i++) {
			double r = Math.random();
			// Squaring the uniform value skews the index towards zero. With 5 cards, index 0 comes
			// from any r below about 0.354, and index 4 only from r of about 0.935 or more.
			int choice = (int) Math.round((r * r) * (count - 1));
			RelationRecord t = (RelationRecord) cards.get(choice);
			// previous is skipped; if all 1000 draws hit it, previous is returned.
			if (t != previous)
				return t;
		}
		return previous;
	}
	public int minPosition(Vector cards) {
		// Stays Integer.MAX_VALUE for an empty vector.
		int result = Integer.MAX_VALUE;
		for (Iterator it = cards.iterator(); it.hasNext();) {
			RelationRecord t = (RelationRecord) it.next();
			if (t.getPosition() < result)
				result = t.getPosition();
		}
		return result;
	}
	public Vector filterCardsByGroups(Vector cards, CategoryGroup from, CategoryGroup to, int type) {
		// The relation list comes from findRelations' cache or query, and each card is checked
		// against every relation id.
		Vector relations = findRelations(from.getId(), to.getId(), type);
		IndexRange[] relation = (IndexRange[]) relations.toArray(new IndexRange[relations.size()]);
		Vector result = new Vector();
		for (Iterator it = cards.iterator(); it.hasNext();) {
			RelationRecord t = (RelationRecord) it.next();
			boolean found = false;
			for (int i = 0; i < relation.length; i++)
				if (t.getRelationId() == relation[i].getId()) {
					found = true;
					break;
				}
			if (found)
				result.add(t);
		}
		return result;
	}
	public Vector filterCardsByPosition(Vector cards, int position) {
		// Returns a new Vector and leaves the input unchanged.
		Vector result = new Vector();
		for (Iterator it = cards.iterator(); it.hasNext();) {
			RelationRecord t = (RelationRecord) it.next();
			if (t.getPosition() != position)
				continue;
			result.add(t);
		}
		return result;
	}
	/**
	 * One CategoryGroup object is kept per id, and later loads only refresh its name. Identity checks such
	 * as result != g and Vector.remove depend on this.
	 */
	public CategoryGroup cacheGroup(int id, String name) {
		Integer key = new Integer(id);
		CategoryGroup result = (CategoryGroup) groupCache.get(key);
		if (result == null) {
			result = new CategoryGroup(id, name);
			groupCache.put(key, result);
		} else
			result.setName(name);
		return result;
	}
	/**
	 * A cached entry gets its text refreshed but keeps the group id it was first created with.
	 */
	public CardEntry cacheEntry(int id, int groupId, String text) {
		Integer key = new Integer(id);
		CardEntry result = (CardEntry) entryCache.get(key);
		if (result == null) {
			result = new CardEntry(id, groupId, text);
			entryCache.put(key, result);
		} else
			result.setText(text);
		return result;
	}
	/**
	 * A relation that is already cached is returned unchanged, so its timestamp and entry indexes
	 * are set only once, on first load.
	 */
	public IndexRange cacheRelation(int id, int left, int right, int type, Date ts) {
		Integer key = new Integer(id);
		IndexRange result = (IndexRange) relationCache.get(key);
		if (result == null) {
			result = new IndexRange(id, left, right, type);
			result.setTimestamp(ts);
			relationCache.put(key, result);
			// cross indexing...
			putIntoMultiMap(relationsByEntry, new Integer(result.getEntry1Id()), result);
			putIntoMultiMap(relationsByEntry, new Integer(result.getEntry2Id()), result);
		}
		return result;
	}
	/**
	 * Only cardsByRelation is indexed here; loadCards and createCard add the card to the per-user
	 * list themselves.
	 */
	public RelationRecord cacheCard(int id, int userId, int relationId, int position, int subPosition) {
		Integer key = new Integer(id);
		RelationRecord result = (RelationRecord) cardCache.get(key);
		if (result == null) {
			result = new RelationRecord(id, userId, relationId, position, subPosition);
			cardCache.put(key, result);
			// cross indexing...
			putIntoMultiMap(cardsByRelation, new Integer(result.getRelationId()), result);
		}
		return result;
	}
	/**
	 * The event carries the group as its new value and null as its old value.
	 */
	public void saveGroupName(CategoryGroup g) {
		String sql =
			"UPDATE xgroup SET name=" + escapeString(g.getName()) +
			" WHERE id=" + g.getId();
		int count = runUpdate(sql);
		if (count == 1)
			firePropertyChange("PROPERTY_CHANGED", null, g);
		else
			Log.logSevere("could not update group " + g.getId() + " (" + count + ")");
	}
	/**
	 * move to another group
	 */
	public void moveGroup(CategoryGroup g, GroupNode newParent) {
		// -1 stands for a parent that is not a CategoryGroup; any id not above zero is written as
		// SQL NULL.
		int newParentId = -1;
		if (newParent instanceof CategoryGroup)
			newParentId = ((CategoryGroup)newParent).getId();
		String sql =
			"UPDATE xgroup SET parent_group_id=" + (newParentId > 0 ? Integer.toString(newParentId) : "NULL") +
			" WHERE id=" + g.getId();
		int count = runUpdate(sql);
		if (count == 1) {
			// The clone is taken before addChild, so listeners get the group as it was before the
			// move.
			CategoryGroup original = (CategoryGroup) g.clone();
			if (newParent instanceof ParentNode)
				((ParentNode)newParent).addChild(g);
			firePropertyChange("PROPERTY_CHANGED", original, g);
		} else
			Log.logSevere("could not move group " + g.getId() + " (" + count + ")");
	}
	public void saveCard(RelationRecord c) {
		// The card's id column comes from getId, and the position columns come from getPosition and
		// getSequence.
		String sql =
			"UPDATE xcard SET " +
				"position=" + c.getPosition() +
				", sub_position=" + c.getSequence() +
			" WHERE id=" + c.getId();
		// Only a count of exactly 1 fires the event; otherwise the failure is logged and the
		// in-memory card keeps its new values.
		int count = runUpdate(sql);
		if (count == 1) {
			firePropertyChange("PROPERTY_CHANGED", null, c);
		} else
			Log.logSevere("could not update card " + c.getId() + " (" + count + ")");
	}
	public boolean updateEntryTextById(int id, String text) {
		String sql =
			"UPDATE entry SET " +
				"entrytext=" + escapeString(text) +
			" WHERE id=" + id;
		// The row is written first; the cached entry's text changes only if exactly one row was
		// updated.
		int count = runUpdate(sql);
		if (count == 1) {
			CardEntry c = getEntry(id);
			if (c != null) {
				c.setText(text);
				firePropertyChange("PROPERTY_CHANGED", null, c);
			}
			// Every cached relation touching this entry is also reported as changed.
			Object[] relations = getAllFromMultiMap(relationsByEntry, new Integer(id));
			for (int i = 0; i < relations.length; i++)
				firePropertyChange("PROPERTY_CHANGED", null, relations[i]);
			return true;
		}
		Log.logSevere("could not update entry " + id + " (" + count + ")");
		return false;
	}
	public boolean setEntryText(CardEntry c, String text) {
		return updateEntryTextById(c.getId(), text);
	}
	public CategoryGroup loadUserRootGroup(int userId) {
		Integer key = new Integer(userId);
		// A cached root group is returned without its subgroups being loaded again.
		CategoryGroup result = (CategoryGroup) userRootGroups.get(key);
		if (result != null)
			return result;
		String sql = null;
		Connection c = getConnection();
		if (c == null)
			return null;
		Statement s;
		try {
			s = c.createStatement();
			try {
				sql = "SELECT root_group_id, xgroup.name FROM xuser, xgroup WHERE xuser.root_group_id = xgroup.id AND xuser.id = " + userId;
				ResultSet rs = s.executeQuery(sql);
				// Only the first row is used; without a row, the result stays null and nothing is
				// cached.
				if (rs.next()) {
					result = cacheGroup(rs.getInt(1), rs.getString(2));
					userRootGroups.put(key, result);
				}
			} finally {
				s.close();
			}
		} catch (SQLException se) {
			logSqlFailure(se, sql);
		} finally {
			// The connection is released before the subgroups are loaded below, so their queries
			// start from a zero count.
			releaseConnection(c);
		}
		// load
		if (result != null)
			loadSubgroups(result);
		return result;
	}
	/**
	 * load a group and its subgroups from database
	 */
	public CategoryGroup loadGroup(int id) {
		Integer key = new Integer(id);
		CategoryGroup result = (CategoryGroup) groupCache.get(key);
		// A cached group is returned at once, without its subgroups being loaded again.
		if (result != null)
			return result;
		String sql = null;
		Connection c = getConnection();
		if (c == null)
			return null;
		Statement s;
		try {
			s = c.createStatement();
			try {
				sql = "SELECT name FROM xgroup WHERE id = " + id;
				ResultSet rs = s.executeQuery(sql);
				if (rs.next()) {
					result = new CategoryGroup(id, rs.getString(1));
					groupCache.put(key, result);
					// Releasing here and setting c to null keeps the finally block from releasing
					// twice, and leaves the count at zero for the loadSubgroups queries.
					releaseConnection(c); c = null;
					loadSubgroups(result);
					return result;
				}
			} finally {
				s.close();
			}
		} catch (SQLException se) {
			logSqlFailure(se, sql);
		} finally {
			releaseConnection(c);
		}
		return null;
	}
	public Vector getFilteredEntries(CategoryGroup group, EntryFilter filter, int limit) {
		// loadEntries returns null when there is no connection or a query fails; that null, like
		// an empty list, is returned as is.
		Vector entries = loadEntries(group.getId());
		if (entries == null || entries.size() == 0)
			return entries;
		Vector result = new Vector();
		int count = 0;
		for (Iterator it = entries.iterator(); it.hasNext();) {
			CardEntry e = (CardEntry) it.next();
			if (!filter.isValid(e.getText()))
				continue;
			result.add(e);
			// Stops once limit matches are collected; entries are checked in load order.
			if (++count >= limit)
				break;
		}
		return result;
	}
	public Vector getEntries(CategoryGroup t) {
		if (t == null)
			return null;
		return loadEntries(t.getId());
	}
	/**
	 * find entries having given id as group
	 */
	public Vector loadEntries(int groupId) {
		Integer key = new Integer(groupId);
		Vector result = (Vector) entriesByGroup.get(key);
		if (result != null)
			return result;
		Connection c = getConnection();
		if (c == null)
			return null;
		String sql = null;
		Statement s;
		try {
			// The empty list is cached before the query so that insertEntry's addToMultiMap
			// appends to it from then on; the catch removes it again.
			result = new Vector();
			entriesByGroup.put(key, result);
			s = c.createStatement();
			try {
				sql = "SELECT id, entrytext FROM entry WHERE group_id = " + groupId;
				ResultSet rs = s.executeQuery(sql);
				while (rs.next())
					result.add(cacheEntry(rs.getInt(1), groupId, rs.getString(2)));
			} finally {
				s.close();
			}
		} catch (SQLException se) {
			logSqlFailure(se, sql);
			// The list cached before the query is dropped, so the next call queries again.
			entriesByGroup.remove(key);
			return null;
		} finally {
			releaseConnection(c);
		}
		return result;
	}
	public Vector findRelations(int leftGroupId, int rightGroupId, int type) {
		// Putting the lower id first makes (3,7) and (7,3) share one key and matches the entry1
		// and entry2 sides the relations were stored with.
		if (leftGroupId > rightGroupId) {
			// swap!
			int temp = leftGroupId;
			leftGroupId = rightGroupId;
			rightGroupId = temp;
		}
		// Example: groups 7 and 3 with type 1 give the key "3@7@1"; type -2 gives "3@7@-2".
		String key =
			leftGroupId + "@" +
			rightGroupId + "@" +
			type;
		Vector result = (Vector) relationsByKey.get(key);
		if (result != null)
			return result;
		Connection c = getConnection();
		if (c == null)
			return null;
		String sql = null;
		Statement s;
		try {
			result = new Vector();
			// Cached before the query, as in loadEntries, so createRelationAt can append to this
			// list later.
			relationsByKey.put(key, result);
			s = c.createStatement();
			try {
				sql =
				"SELECT entry_relation.id, entry1_id, entry2_id, relation_type_id, entry1.entrytext, entry2.entrytext, entrytime FROM entry_relation, entry AS entry1, entry AS entry2 WHERE entry1.group_id = " + leftGroupId + " AND entry2.group_id = " + rightGroupId + " AND entry1.id = entry1_id AND entry2.id = entry2_id";
				// -2 matches every relation type
				if (type != -2)
					sql += " AND relation_type_id = " + type;
				ResultSet rs = s.executeQuery(sql);
				while (rs.next()) {
					IndexRange r = cacheRelation(
						rs.getInt(1),
						rs.getInt(2),
						rs.getInt(3),
						rs.getInt(4),
						rs.getTimestamp(7));
					result.add(r);
					// After the swap, entry1 belongs to the lower group and entry2 to the higher
					// one, matching the WHERE clause.
					cacheEntry(r.getEntry1Id(), leftGroupId, rs.getString(5));
					cacheEntry(r.getEntry2Id(), rightGroupId, rs.getString(6));
				}
			} finally {
				s.close();
			}
		} catch (SQLException se) {
			logSqlFailure(se, sql);
			// The list cached before the query is dropped, so the next call queries again.
			relationsByKey.remove(key);
			return null;
		} finally {
			releaseConnection(c);
		}
		return result;
	}
	public Vector loadCards(int userId) {
		Integer key = new Integer(userId);
		Vector result = (Vector) cardsByUser.get(key);
		if (result != null)
			return result;
		Connection c = getConnection();
		if (c == null)
			return null;
		String sql = null;
		Statement s;
		try {
			result = new Vector();
			// Cached before the query so that createCard's addToMultiMap reaches this list.
			cardsByUser.put(key, result);
			s = c.createStatement();
			try {
				sql =
				"SELECT id, entry_relation_id, position, sub_position FROM xcard WHERE user_id = " + userId;
				ResultSet rs = s.executeQuery(sql);
				while (rs.next()) {
					// Cards that are already cached keep their object, so this list holds the same
					// instances that pickNextCard updates.
					RelationRecord card = cacheCard(
						rs.getInt(1),
						userId,
						rs.getInt(2),
						rs.getInt(3),
						rs.getInt(4));
					result.add(card);
				}
			} finally {
				s.close();
			}
		} catch (SQLException se) {
			logSqlFailure(se, sql);
			// The list cached before the query is dropped, so the next call queries again.
			cardsByUser.remove(key);
			return null;
		} finally {
			releaseConnection(c);
		}
		return result;
	}
	public int getSchemaVersion() {
		return 1;
	}
	/**
	 * load subgroups from database
	 */
	public boolean loadSubgroups(CategoryGroup g) {
		if (g == null)
			return false;
		int id = g.getId();
		Connection c = getConnection();
		if (c == null)
			return false;
		String sql = null;
		Statement s;
		try {
			s = c.createStatement();
			try {
				sql = "SELECT id, name FROM xgroup WHERE parent_group_id = " + id;
				ResultSet rs = s.executeQuery(sql);
				while (rs.next()) {
					// cacheGroup returns the existing object for known ids, so children keep their
					// identity across loads; the check stops a group from being added as its own
					// child.
					CategoryGroup result = cacheGroup(rs.getInt(1), rs.getString(2));
					if (result != g)
						g.addChild(result);
				}
				// The connection is released before the recursion, so each nested call starts from
				// a zero count; c is nulled so the finally block does not release it again.
				releaseConnection(c); c = null;
				Object[] children = g.getChildren();
				for (int i = 0; i < children.length; i++)
					loadSubgroups((CategoryGroup)children[i]);
			} finally {
				s.close();
			}
		} catch (SQLException se) {
			logSqlFailure(se, sql);
			return false;
		} finally {
			releaseConnection(c);
		}
		return true;
	}
	public LabeledSpan createUser(String name, int rootGroupId) {
		// Returns a LabeledSpan for the new user, or null for a null name or a failed insert; the
		// user is neither cached nor selected.
		if (name == null)
			return null;
		String sql =
			"INSERT INTO xuser(name, root_group_id) VALUES(" +
			escapeString(name) + ", " +
			rootGroupId + ")";
		int id = executeInsert(sql);
		if (isValidId(id))
			return new LabeledSpan(id, name, rootGroupId);
		return null;
	}
	/**
	 * group creation
	 */
	public CategoryGroup createGroup(CategoryGroup parent, String name) {
		// Without a parent, the row is inserted with parent_group_id -1.
		int parentId = -1;
		if (parent != null)
			parentId = parent.getId();
		String sql =
			"INSERT INTO xgroup(parent_group_id, name) VALUES(" +
			parentId + ", " +
			escapeString(name) + ")";
		int id = executeInsert(sql);
		if (isValidId(id)) {
			CategoryGroup result = new CategoryGroup(id, name);
			// The group goes straight into groupCache and also becomes a child of parent in
			// memory.
			groupCache.put(new Integer(id), result);
			if (parent != null)
				parent.addChild(result);
			firePropertyChange("PROPERTY_ADDED", null, result);
			return result;
		}
		return null;
	}
	public boolean deleteGroup(CategoryGroup t) {
		if (t == null)
			return false;
		String sql =
			"DELETE FROM xgroup WHERE id = " + t.getId();
		int count = executeUpdate(sql);
		if (count == 1) {
			// Only the group itself leaves the caches; its children and entries stay cached.
			groupCache.remove(new Integer(t.getId()));
			CategoryGroup parent = (CategoryGroup) t.getParent();
			if (parent != null)
				parent.removeChild(t);
			firePropertyChange("PROPERTY_DELETED", t, null);
			return true;
		}
		Log.logSevere("could not delete group " + t.getId() + " (" + count + ")");
		return false;
	}
	/**
	 * entry creation
	 */
	public CardEntry addEntry(CategoryGroup g, String text) {
		// g must not be null.
		return insertEntry(g.getId(), text);
	}
	public CardEntry insertEntry(int groupid, String text) {
		// A negative group id or a null text is refused before any SQL runs.
		if (!isValidId(groupid) || text == null)
			return null;
		String sql =
			"INSERT INTO entry(group_id, entrytext) VALUES(" +
			groupid + ", " +
			escapeString(text) + ")";
		int id = executeInsert(sql);
		if (isValidId(id)) {
			CardEntry result = new CardEntry(id, groupid, text);
			entryCache.put(new Integer(id), result);
			// Appended only when the group's entries have already been loaded; otherwise the next
			// loadEntries reads the new row from the table.
			addToMultiMap(entriesByGroup, new Integer(groupid), result);
			firePropertyChange("PROPERTY_ADDED", null, result);
			return result;
		}
		return null;
	}
	public boolean deleteEntry(CardEntry entry) {
		if (entry == null)
			return false;
		String sql =
			"DELETE FROM entry WHERE id = " + entry.getId();
		int count = executeUpdate(sql);
		if (count == 1) {
			// Relations and cards that refer to the entry stay cached.
			entryCache.remove(new Integer(entry.getId()));
			// The entry's group id is the entriesByGroup key.
			removeFromMultiMap(entriesByGroup, new Integer(entry.getGroupId()), entry);
			firePropertyChange("PROPERTY_DELETED", entry, null);
			return true;
		}
		Log.logSevere("could not delete entry " + entry.getId() + " (" + count + ")");
		return false;
	}
	/**
	 * create relation
	 */
	public IndexRange createRelationAt(CardEntry left, CardEntry right, int type, Date ts) {
		if (left == null || right == null)
			return null;
		// The type must be 0 or more, so -2, which findRelations takes as any type, is refused
		// here.
		if (!isValidId(type))
			return null;
		if (left.getGroupId() > right.getGroupId()) {
			// swap
			CardEntry temp = left;
			left = right;
			right = temp;
		}
		// A null timestamp becomes the current time, both in the SQL and on the cached relation.
		if (ts == null)
			ts = new Date();
		String sql =
			"INSERT INTO entry_relation(entry1_id, entry2_id, relation_type_id, entrytime) VALUES(" +
			left.getId() + ", " +
			right.getId() + ", " +
			type + ", " +
			formatDate(ts) + ")";
		int id = executeInsert(sql);
		if (isValidId(id)) {
			IndexRange result = new IndexRange(id, left.getId(), right.getId(), type);
			result.setTimestamp(ts);
			relationCache.put(new Integer(id), result);
			// The two keys mirror findRelations after its swap: one for this type and one for the
			// -2 wildcard, each updated only if it is already loaded.
			String recordKey =
				"" + left.getGroupId() +
				"@" + right.getGroupId() +
				"@" + type;
			addToMultiMap(relationsByKey, recordKey, result);
			String dummyKey =
				"" + left.getGroupId() +
				"@" + right.getGroupId() +
				"@" + -2;
			addToMultiMap(relationsByKey, dummyKey, result);
			// cross indexing...
			putIntoMultiMap(relationsByEntry, new Integer(result.getEntry1Id()), result);
			putIntoMultiMap(relationsByEntry, new Integer(result.getEntry2Id()), result);
			firePropertyChange("PROPERTY_ADDED", null, result);
			return result;
		}
		return null;
	}
	public IndexRange createRelation(CardEntry left, CardEntry right, int type) {
		return createRelationAt(left, right, type, null);
	}
	public boolean deleteRelation(IndexRange r) {
		if (r == null)
			return false;
		String sql =
			"DELETE FROM entry_relation WHERE id = " + r.getId();
		int count = executeUpdate(sql);
		if (count == 1) {
			relationCache.remove(new Integer(r.getId()));
			// unlink from cross-indexing...
			dropFromMultiMap(relationsByEntry, new Integer(r.getEntry1Id()), r);
			dropFromMultiMap(relationsByEntry, new Integer(r.getEntry2Id()), r);
			// CategoryGroup ids are looked up through the entry cache to rebuild the same two keys
			// createRelationAt added this relation under.
			int groupId0 = getEntryGroupId(r.getEntry1Id());
			int groupId1 = getEntryGroupId(r.getEntry2Id());
			String recordKey =
				"" + groupId0 + "@" + groupId1 + "@" + r.getTypeId();
			removeFromMultiMap(relationsByKey, recordKey, r);
			String dummyKey =
				"" + groupId0 + "@" + groupId1 + "@" + -2;
			removeFromMultiMap(relationsByKey, dummyKey, r);
			firePropertyChange("PROPERTY_DELETED", r, null);
			return true;
		}
		Log.logSevere("could not delete entryRelation " + r.getId() + " (" + count + ")");
		return false;
	}
	public RelationRecord createCard(int userId, int relationId, int position, int subPosition) {
		// Ids not above zero are refused, so with no user selected (-1), createCardForRelation
		// returns null.
		if (userId <= 0 || relationId <= 0)
			return null;
		String sql =
			"INSERT INTO xcard(user_id, entry_relation_id, position, sub_position) VALUES(" +
			userId + ", " +
			relationId + ", " +
			position + ", " +
			subPosition + ")";
		int id = executeInsert(sql);
		if (isValidId(id)) {
			RelationRecord result = new RelationRecord(id, userId, relationId, position, subPosition);
			cardCache.put(new Integer(id), result);
			// Appended only to a user list that loadCards has already loaded.
			addToMultiMap(cardsByUser, new Integer(userId), result);
			// cross index
			putIntoMultiMap(cardsByRelation, new Integer(relationId), result);
			firePropertyChange("PROPERTY_ADDED", null, result);
			return result;
		}
		return null;
	}
	public RelationRecord createCardForRelation(IndexRange relation) {
		// New cards start at position 0 and sequence 0.
		return createCard(getCurrentUserId(), relation.getId(), 0, 0);
	}
	public boolean deleteCard(RelationRecord t) {
		if (t == null)
			return false;
		String sql =
			"DELETE FROM xcard WHERE id = " + t.getId();
		int count = executeUpdate(sql);
		if (count == 1) {
			cardCache.remove(new Integer(t.getId()));
			// The user id and the relation id are the keys createCard and cacheCard used.
			removeFromMultiMap(cardsByUser, new Integer(t.getUserId()), t);
			dropFromMultiMap(cardsByRelation, new Integer(t.getRelationId()), t);
			firePropertyChange("PROPERTY_DELETED", t, null);
			return true;
		}
		Log.logSevere("could not delete card " + t.getId() + " (" + count + ")");
		return false;
	}
	/**
	 * Adds only to a list that is already cached; a missing key stays missing, so the next load
	 * still queries the table.
	 */
	public void addToMultiMap(Hashtable map, Object key, Object value) {
		Vector v = (Vector) map.get(key);
		if (v != null)
			v.add(value);
	}
	/**
	 * The list stays in the map even when it becomes empty, so the key still counts as loaded.
	 */
	public void removeFromMultiMap(Hashtable map, Object key, Object value) {
		Vector v = (Vector) map.get(key);
		if (v != null)
			v.remove(value);
	}
	/**
	 * Returns the first element for a Vector value, the value itself for a single value, and null
	 * for a missing key.
	 */
	public Object getFromMultiMap(Hashtable map, Object key) {
		Object result = map.get(key);
		if (result instanceof Vector)
			return ((Vector)result).get(0);
		return result;
	}
	/**
	 * Always returns an array: EMPTY_ARRAY for a missing key, the Vector's elements, or a
	 * one-element array for a single value.
	 */
	public Object[] getAllFromMultiMap(Hashtable map, Object key) {
		Object result = map.get(key);
		if (result == null)
			return EMPTY_ARRAY;
		if (result instanceof Vector)
			return ((Vector)result).toArray();
		return new Object[] { result };
	}
	/**
	 * stores a single value directly and switches to a Vector once a key holds more than one
	 */
	public void putIntoMultiMap(Hashtable h, Object k, Object v) {
		// Example: the first put stores r1 itself; a second put for the same key replaces it with
		// a Vector [r1, r2]; later puts append to that Vector.
		Object e = h.get(k);
		if (e == null)
			h.put(k, v);
		else if (e instanceof Vector)
			((Vector)e).add(v);
		else {
			Vector newvec = new Vector(2);
			newvec.add(e);
			newvec.add(v);
			h.put(k, newvec);
		}
	}
	/**
	 * Unlike removeFromMultiMap, this removes the key once nothing is left; a single stored value
	 * is removed only when it is the same object as v.
	 */
	public void dropFromMultiMap(Hashtable h, Object k, Object v) {
		Object e = h.get(k);
		if (e == null)
			return;
		if (e instanceof Vector) {
			Vector pool = (Vector) e;
			pool.remove(v);
			if (pool.isEmpty())
				h.remove(k);
		} else if (e == v)
			h.remove(k);
	}
	public TextQuad getPrimarySource() {
		return primarySource;
	}
	public TextQuad getFallbackSource() {
		return fallbackSource;
	}
}
