/*
 * Runs ActivityStore against a local StoreServer that is started once for the class. The tests
 * cover the catalogue listing, the category and date filters, search, the cancel buttons, offline
 * and unreachable cases, and downloads into the library. AsyncTasks are queued instead of run, and
 * runTasks drains the queue and the main looper until both are quiet, so each test decides when
 * background work happens. listed reads uids from the list adapter, and StoreServer.requests
 * records what the server was asked.
 */
package com.artifex.mupdfdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fentador.must.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import store.StoreServer;

public class StoreTest extends AppTest {

	/** The app's AsyncTasks, run after the action that started them, as on a device. */
	final List<Runnable> tasks = new ArrayList<Runnable>();
	ActivityStore store;

	@BeforeClass
	public static void startServer() throws Exception {
		StoreServer.start();
	}

	@Before
	public void deferTasks() {
		// Each AsyncTask execute adds its work to tasks instead of running it.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
	}

	void runTasks() {
		// Loops because a result posted to the main looper can start more tasks, such as cover
		// loads once the list is filled.
		do {
			while (!tasks.isEmpty())
				tasks.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		} while (!tasks.isEmpty());
	}

	ActivityStore open() {
		store = Robolectric.setupActivity(ActivityStore.class);
		runTasks();
		return store;
	}

	List<Integer> listed() {
		ListView lv = (ListView) store.findViewById(R.id.listView1);
		List<Integer> uids = new ArrayList<Integer>();
		// The null check lets a store with no adapter set, as after a failed fetch, read as an
		// empty list.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			uids.add(((TableBook) lv.getAdapter().getItem(i)).getBook_uid());
		return uids;
	}

	String filterText() {
		return ((Button) store.findViewById(R.id.btnFilter)).getText().toString();
	}

	void pick(int item) {
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		runTasks();
	}

	void filterByCategory(int item) {
		store.findViewById(R.id.btnFilter).performClick();
		// Item 0 of the filter dialog leads to the category choice, where item n lists category n
		// and item 0 lists everything.
		pick(0);
		pick(item);
	}

	void search(String text) {
		EditText etext = (EditText) store.findViewById(R.id.editText1);
		etext.setText(text);
		// Triggers the search as the keyboard's search key would.
		etext.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		runTasks();
	}

	@Test
	public void startListsTheWholeCatalogueWithCoversAndTitles() {
		open();
		assertEquals(Arrays.asList(1001, 1002, 1003, 1004, 1005), listed());

		ListView lv = (ListView) store.findViewById(R.id.listView1);
		shadowOf(lv).populateItems();
		// Drains again because binding the rows started the cover loads.
		runTasks();
		assertEquals("Автомашины засвар", ((TextView) lv.getChildAt(0).findViewById(R.id.title)).getText());
		assertNotNull(((ImageView) lv.getChildAt(0).findViewById(R.id.thumb)).getDrawable());
		assertTrue(StoreServer.requests.contains("/files/1001.png"));
	}

	@Test
	public void filterByCategoryListsThatCategory() {
		open();
		filterByCategory(2);

		assertEquals(Arrays.asList(1002, 1003), listed());
		// The button label gains the chosen category's name after the dash.
		assertEquals("Шүүлтүүр-Гагнуур", filterText());
		assertEquals(View.VISIBLE, store.findViewById(R.id.btnFilterCancel).getVisibility());
	}

	@Test
	public void filterByDateListsBooksOfThatMonth() {
		open();
		// year is set so the date dialog opens on 2013; picker value 7 then gives the label
		// 201307.
		store.year = "2013";
		store.findViewById(R.id.btnFilter).performClick();
		pick(1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).setValue(7);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runTasks();

		assertEquals(Arrays.asList(1002, 1005), listed());
		assertEquals("Шүүлтүүр-201307", filterText());
	}

	@Test
	public void searchListsBooksWhoseNameHoldsTheText() {
		open();
		search("WELDING");

		assertEquals(Arrays.asList(1002, 1003), listed());
	}

	@Test
	public void searchTextWithMarkupCharactersArrivesIntact() {
		open();
		search("& Cutting <B");

		assertEquals(Arrays.asList(1002), listed());
		// The request log holds the text as sent, so & and < reach the server unchanged.
		assertTrue(StoreServer.requests.contains("request search_txt=& Cutting <B d=2>"));
	}

	@Test
	public void categoryFilterAfterASearchListsThatCategory() {
		open();
		search("safety");
		filterByCategory(1);

		assertEquals(Arrays.asList(1001), listed());
	}

	@Test
	public void aSearchAndACancelWhoseTasksStartAtOnceApplyThemselvesOnly() {
		// Here tasks run as soon as they start, so each result must replace the list only for its
		// own request.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		open();
		search("WELDING");
		assertEquals(Arrays.asList(1002, 1003), listed());
		filterByCategory(1);
		assertEquals(Arrays.asList(1001), listed());
		store.findViewById(R.id.btnFilterCancel).performClick();
		runTasks();
		assertEquals(5, listed().size());
	}

	@Test
	public void cancelButtonsBringTheWholeListBack() {
		open();
		filterByCategory(4);
		store.findViewById(R.id.btnFilterCancel).performClick();
		runTasks();
		assertEquals(5, listed().size());
		assertEquals("Шүүлтүүр", filterText());
		assertEquals(View.GONE, store.findViewById(R.id.btnFilterCancel).getVisibility());

		search("plumbing");
		store.findViewById(R.id.editText1Cancel).performClick();
		runTasks();
		assertEquals(5, listed().size());
		assertEquals("", ((EditText) store.findViewById(R.id.editText1)).getText().toString());
	}

	@Test
	public void allCategoryAfterACategoryListsTheWholeCatalogue() {
		open();
		filterByCategory(2);
		filterByCategory(0);

		assertEquals(5, listed().size());
		assertEquals("Шүүлтүүр", filterText());
	}

	@Test
	public void offlineShowsTheConnectionDialogAndMakesNoRequest() {
		// With no active network the store shows its dialog before any request, so the request
		// count stays the same.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int before = StoreServer.requests.size();
		open();

		assertEquals("Уучлаарай", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		assertEquals(before, StoreServer.requests.size());
	}

	@Test
	public void anUnreachableServiceListsNothing() throws Exception {
		// Stopped inside try so that finally restarts the server for the later tests, since it is
		// started only once per class.
		StoreServer.stop();
		try {
			open();
			assertEquals(0, listed().size());
		} finally {
			StoreServer.start();
		}
	}

	@Test
	public void tappingABookDownloadsItIntoTheLibrary() {
		open();
		shadowOf((ListView) store.findViewById(R.id.listView1)).performItemClick(0);
		runTasks();

		assertTrue(file("1001.pdf").length() > 0 && file("1001").length() > 0);
		// A finished download adds the uid, as a string, to DataManager's uid list.
		assertTrue(DataManager.getUid().contains("1001"));
		assertEquals("Автомашин: 1001", shelfRows(Robolectric.setupActivity(ActivityLibrary.class)).get(0));
	}

	@Test
	public void aDownloadStillRunningWhenTheStoreIsLeftReachesTheLibrary() {
		ActivityController<ActivityStore> controller = Robolectric.buildActivity(ActivityStore.class).setup();
		store = controller.get();
		runTasks();
		shadowOf((ListView) store.findViewById(R.id.listView1)).performItemClick(0);
		// The store is left through button1 and destroyed before the queued tasks run, so the
		// download must finish without the screen.
		store.findViewById(R.id.button1).performClick();
		controller.pause().stop().destroy();
		runTasks();

		assertEquals("Автомашин: 1001", shelfRows(Robolectric.setupActivity(ActivityLibrary.class)).get(0));
	}

	@Test
	public void aDoubleTapShelvesOneCopy() {
		open();
		shadowOf((ListView) store.findViewById(R.id.listView1)).performItemClick(0);
		// Two taps before any task runs must still leave one copy on the shelf.
		shadowOf((ListView) store.findViewById(R.id.listView1)).performItemClick(0);
		runTasks();

		assertEquals("Автомашин: 1001", shelfRows(Robolectric.setupActivity(ActivityLibrary.class)).get(0));
	}

	@Test
	public void aFailedDownloadCanBeTappedAgain() {
		open();
		TableBook book = DataManager.getBooks().get(0);
		String link = book.getBook_link();
		// The link points at a file the server lacks, so the first download fails; it is then put
		// back for the second tap.
		book.setBook_link("http://soap.example/files/none.pdf");
		shadowOf((ListView) store.findViewById(R.id.listView1)).performItemClick(0);
		runTasks();
		book.setBook_link(link);
		shadowOf((ListView) store.findViewById(R.id.listView1)).performItemClick(0);
		runTasks();

		assertEquals("Автомашин: 1001", shelfRows(Robolectric.setupActivity(ActivityLibrary.class)).get(0));
	}

	@Test
	public void tappingABookInTheLibraryAlreadyFetchesNothing() throws Exception {
		shelve(1001, 1, "Автомашины засвар", "Car repair", "2014-03-15");
		open();
		// Counted after open, so only requests caused by the tap are compared.
		int before = StoreServer.requests.size();

		shadowOf((ListView) store.findViewById(R.id.listView1)).performItemClick(0);
		runTasks();

		assertEquals(before, StoreServer.requests.size());
	}

	@Test
	public void button1AndBackReturnToTheLibrary() {
		open().findViewById(R.id.button1).performClick();
		assertEquals(ActivityLibrary.class.getName(), startedClass(store));
		// Both button1 and back start the library and finish the store; open replaces store, so
		// the second check reads the new screen.
		assertTrue(store.isFinishing());

		open().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityLibrary.class.getName(), startedClass(store));
		assertTrue(store.isFinishing());
	}
}
