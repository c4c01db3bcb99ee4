package com.lorlezo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteTransactionListener;

import com.lorlezo.core.db.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	Context context = RuntimeEnvironment.getApplication();

	public static class Part {
		public static final String TABLE = "parts";
		public static final String PRIMARY_KEY = "id";
		private int id;
		private String name;
		private Date made;
		private boolean spare;

		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Date getMade() { return made; }
		public void setMade(Date made) { this.made = made; }
		public boolean isSpare() { return spare; }
		public void setSpare(boolean spare) { this.spare = spare; }
	}

	public static class Note {
		public static final String TABLE = "note";
		private String text;

		public String getText() { return text; }
		public void setText(String text) { this.text = text; }
	}

	public static class Book {
		public static final String PRIMARY_KEY = "id";
		private int id;
		private int category_id;

		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public int getCategory_id() { return category_id; }
		public void setCategory_id(int category_id) { this.category_id = category_id; }
	}

	static Part part(int id, String name) {
		Part p = new Part();
		p.setId(id);
		p.setName(name);
		p.setMade(new Date(1400000000000L));
		p.setSpare(true);
		return p;
	}

	@Test
	public void crudKeepsQuotesDatesAndBooleans() throws Throwable {
		Dao<Part> dao = new Dao<Part>(context, Part.class, "parts.db", 1);
		assertFalse(dao.tableExists());
		dao.createTable();
		assertTrue(dao.tableExists());

		dao.insert(part(1, "O'Neil's valve"));
		dao.insert(part(2, "pump"), true);
		Part read = dao.getAllDtoList().get(0);
		assertEquals("O'Neil's valve", read.getName());
		assertEquals(new Date(1400000000000L), read.getMade());
		assertTrue(read.isSpare());

		Part changed = part(2, "it's new");
		dao.update(changed);
		assertEquals("it's new", dao.getDtoList("SELECT * FROM parts WHERE id=2").get(0).getName());

		dao.delete(read);
		assertEquals(1, dao.getAllDtoList().size());
		dao.dropTable();
		assertFalse(dao.tableExists());
	}

	@Test
	public void readsWhereWorldReadableFilesAreRefused() {
		context.getApplicationInfo().targetSdkVersion = android.os.Build.VERSION_CODES.N;
		Dao<Part> dao = new Dao<Part>(context, Part.class, "parts.db", 1);
		assertFalse(dao.tableExists());
		dao.createTable();
		assertEquals(0, dao.getAllDtoList().size());
	}

	@Test
	public void aFailedStatementLeavesTheDatabaseUsable() {
		Dao<Part> dao = new Dao<Part>(context, Part.class, "parts.db", 1);
		dao.createTable();
		dao.insert(part(1, "valve"));
		String twice = "INSERT INTO parts(id) VALUES(1)";
		final SQLiteTransactionListener quiet = new SQLiteTransactionListener() {
			public void onBegin() {}
			public void onCommit() {}
			public void onRollback() {}
		};
		for (Runnable failing : new Runnable[] { () -> dao.execute(twice, true), () -> dao.execute(true, twice),
				() -> dao.execute(twice, quiet) }) {
			try {
				failing.run();
				fail();
			} catch (android.database.SQLException expected) {
			}
			dao.insert(part(2, "pump"));
			dao.execute("DELETE FROM parts WHERE id=2");
		}
		assertEquals(1, dao.getAllDtoList().size());
	}

	@Test
	public void onlyTheKeysOwnColumnIsTheKey() {
		Dao<Book> dao = new Dao<Book>(context, Book.class, "books.db", 1);
		dao.createTable();
		Book book = new Book();
		book.setCategory_id(7);
		book.setId(1);
		dao.insert(book);
		book.setId(2);
		dao.insert(book);

		assertEquals(2, dao.getAllDtoList().size());
	}

	@Test
	public void updateWritesNullFieldsAsNull() throws Throwable {
		Dao<Part> dao = new Dao<Part>(context, Part.class, "parts.db", 1);
		dao.createTable();
		Part p = part(1, "valve");
		dao.insert(p);
		p.setName(null);
		p.setMade(null);
		dao.update(p);

		Part read = dao.getAllDtoList().get(0);
		assertNull(read.getName());
		assertNull(read.getMade());
	}

	@Test
	public void updateAndDeleteWithoutPrimaryKeyThrow() {
		Dao<Note> dao = new Dao<Note>(context, Note.class, "notes.db", 1);
		dao.createTable();
		Note note = new Note();
		note.setText("x");
		dao.insert(note);
		try {
			dao.update(note);
			fail();
		} catch (Throwable expected) {
		}
		try {
			dao.delete(note);
			fail();
		} catch (Throwable expected) {
		}
		assertEquals(1, dao.getAllDtoList().size());
	}

	@Test
	public void executeRunsPlainTransactionalListenedAndBoundStatements() {
		Dao<Note> dao = new Dao<Note>(context, Note.class, "notes.db", 1);
		dao.createTable();
		dao.execute("INSERT INTO note VALUES('a')", true);
		dao.execute("INSERT INTO note VALUES(?)", "b");
		dao.execute(true, "INSERT INTO note VALUES(?)", "c");
		final List<String> events = new ArrayList<String>();
		dao.execute("INSERT INTO note VALUES('d')", new SQLiteTransactionListener() {
			public void onBegin() { events.add("begin"); }
			public void onCommit() { events.add("commit"); }
			public void onRollback() { events.add("rollback"); }
		});

		assertEquals("[begin, commit]", events.toString());
		List<Note> notes = dao.getAllDtoList();
		assertEquals(4, notes.size());
		assertEquals("b", notes.get(1).getText());
	}

	@Test
	public void createDatabaseForceAndIfNotExist() {
		Dao<Note> dao = new Dao<Note>(context, Note.class, "fresh.db", 1);
		assertFalse(dao.exists());
		dao.createDatabase(Dao.CREATE_FORCE);
		assertTrue(dao.exists());

		dao.createTable();
		dao.createDatabase(Dao.CREATE_IF_NOT_EXIST);
		assertTrue(dao.tableExists());
		dao.createDatabase(Dao.CREATE_FORCE);
		assertFalse(dao.tableExists());

		dao.deleteDatabase();
		assertFalse(dao.exists());
		dao.createDatabase(Dao.CREATE_IF_NOT_EXIST);
		assertTrue(dao.exists());
	}
}
