/*
 * Drives MainActivity under Robolectric against the real ItemDao database. The first launch seeds
 * one demo scene, the search box filters by title, both add buttons and the row edit button open
 * ComposeActivity, delete asks in a dialog, and play or a row tap opens ScrollActivity. The list
 * is built off the main thread and handed over through refreshHandler message 1000, so every check
 * waits with waitForTitles. store writes rows straight to the database, so a test must resume the
 * activity or search before those rows show.
 */
package com.rm.sstcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rm.teleprompter.data.Item;
import com.rm.teleprompter.data.ItemDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The list loads on a worker thread, which posts the rows to the main looper: that runs only
	 * once they are posted, until the list shows these titles.
	 */
	static ListView waitForTitles(MainActivity activity, String... titles) throws InterruptedException {
		ListView list = activity.findViewById(R.id.listview);
		// The loop goes on while a refresh is still queued or the titles differ, for up to 500
		// rounds of 10 ms. The looper is idled only when message 1000 is pending, so the check
		// never runs ahead of the worker's post.
		for (int i = 0; i < 500 && (activity.refreshHandler.hasMessages(1000)
				|| !titles(list).equals(Arrays.asList(titles))); i++) {
			Thread.sleep(10);
			if (activity.refreshHandler.hasMessages(1000)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		// After the loop, a mismatch fails with both lists shown.
		assertEquals(Arrays.asList(titles), titles(list));
		// A final idle runs what the refresh queued, such as laying out the rows that the tests
		// then reach with getChildAt.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		// Reads the adapter rather than the row views, so rows that are not yet laid out still
		// count.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((Item) list.getAdapter().getItem(i)).title);
		}
		return titles;
	}

	private static void store(MainActivity activity, String title) {
		Item item = new Item();
		item.title = title;
		// The description is the title plus " text"; the edit and play tests check that value.
		item.description = title + " text";
		new ItemDao(activity).insert(item);
	}

	@Test
	public void firstLaunchListsTheDemoSceneOnce() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView list = waitForTitles(activity, "Demo scene");
		TextView text = list.getChildAt(0).findViewById(R.id.description);
		// The row's description view shows the title and the description joined by a comma.
		assertEquals("Demo scene,Virtual scene, for demonstration only!", text.getText().toString());
		// A second MainActivity in the same test must not seed the demo scene again.
		waitForTitles(Robolectric.setupActivity(MainActivity.class), "Demo scene");
	}

	@Test
	public void searchListsMatchingTitlesAndEmptyListsAll() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		store(activity, "Morning news");
		store(activity, "Evening news");
		EditText search = activity.findViewById(R.id.search_view);
		// Setting the text starts a search; "Even" matches only "Evening news", so the match is on
		// part of the title.
		search.setText("Even");
		waitForTitles(activity, "Evening news");
		search.setText("news");
		waitForTitles(activity, "Morning news", "Evening news");
		// An empty key lists every stored scene in insertion order, demo first.
		search.setText("");
		waitForTitles(activity, "Demo scene", "Morning news", "Evening news");
	}

	@Test
	public void onlyTheNewestSearchShowsAndRowsChangeOnlyOnTheMainThread() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		store(activity, "Morning news");
		store(activity, "Evening news");
		ListView list = waitForTitles(activity, "Demo scene");
		CountDownLatch slow = new CountDownLatch(1);
		Field store = MainActivity.class.getDeclaredField("sceneStore");
		store.setAccessible(true);
		// Swaps in a DAO whose search for "Even" blocks on the latch, so that search finishes
		// after the later "news" one. The wait happens on the worker thread; if search ran on the
		// main thread, setText would hang here.
		store.set(activity, new ItemDao(activity) {
			@Override
			public ArrayList<Item> search(String key) {
				try {
					if (key.equals("Even")) slow.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				return super.search(key);
			}
		});
		EditText search = activity.findViewById(R.id.search_view);
		search.setText("Even");
		search.setText("news");
		// Waits in real time until the "news" refresh is queued. Until the looper runs it, the
		// adapter must still hold only the demo row.
		for (int i = 0; i < 500 && !activity.refreshHandler.hasMessages(1000); i++) Thread.sleep(10);
		assertEquals("the rows change only with the refresh", 1, list.getAdapter().getCount());
		waitForTitles(activity, "Morning news", "Evening news");
		// Releases the older "Even" search only after "news" is shown, then waits up to five
		// seconds for any refresh it queues. The list must still show the "news" result, so an
		// older search never replaces a newer one.
		slow.countDown();
		for (int i = 0; i < 500 && !activity.refreshHandler.hasMessages(1000); i++) Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Morning news", "Evening news"), titles(list));
	}

	@Test
	public void createFromBothButtonsStoresTheNewScene() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		waitForTitles(activity, "Demo scene");
		// title_add and create_btn both start ComposeActivity with no extra, so each save inserts
		// a new scene.
		activity.findViewById(R.id.title_add).performClick();
		save(open(shadowOf(activity).getNextStartedActivity()), "Speech", "Hello all");
		activity.findViewById(R.id.create_btn).performClick();
		save(open(shadowOf(activity).getNextStartedActivity()), "Toast", "Cheers");
		// Saves reach only the database; pausing and resuming makes MainActivity reload the list.
		controller.pause().resume();
		ListView list = waitForTitles(activity, "Demo scene", "Speech", "Toast");
		// Row 1 is "Speech", and its description is what that save stored.
		assertEquals("Hello all", ((TextView) list.getChildAt(1).findViewById(R.id.description)).getText().toString());
	}

	private static ComposeActivity open(Intent intent) {
		// Robolectric records the started intent without running it, so the compose screen is
		// built here from that intent.
		assertEquals(ComposeActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ComposeActivity.class, intent).setup().get();
	}

	private static void save(ComposeActivity compose, String title, String text) {
		((EditText) compose.findViewById(R.id.compose_title)).setText(title);
		((EditText) compose.findViewById(R.id.compose_text)).setText(text);
		compose.findViewById(R.id.save_btn).performClick();
		// onClick finishes only after the store call, so a finishing activity means the save ran.
		assertTrue(compose.isFinishing());
	}

	@Test
	public void editSavesChangesToTheSameScene() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		store(activity, "Second");
		controller.pause().resume();
		ListView list = waitForTitles(activity, "Demo scene", "Second");
		// The edit button passes the row's Item in the intent, so the compose screen opens filled
		// in.
		list.getChildAt(1).findViewById(R.id.edit_btn).performClick();
		ComposeActivity compose = open(shadowOf(activity).getNextStartedActivity());
		assertEquals("Second", ((EditText) compose.findViewById(R.id.compose_title)).getText().toString());
		assertEquals("Second text", ((EditText) compose.findViewById(R.id.compose_text)).getText().toString());
		save(compose, "Second, revised", "New words");
		controller.pause().resume();
		waitForTitles(activity, "Demo scene", "Second, revised");
		ArrayList<Item> stored = new ItemDao(activity).getAll();
		// The edited scene is still id 2, the row after the demo, so the save updated it and did
		// not insert another.
		assertEquals(2, stored.get(1).id);
		assertEquals("New words", stored.get(1).description);
	}

	@Test
	public void deleteAsksAndYesRemovesWhileNoKeeps() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		store(activity, "Keep me");
		store(activity, "Drop me");
		waitForTitles(activity, "Demo scene");
		((EditText) activity.findViewById(R.id.search_view)).setText("me");
		ListView list = waitForTitles(activity, "Keep me", "Drop me");

		list.getChildAt(0).findViewById(R.id.del_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// No closes the dialog, and all three stored scenes remain.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, new ItemDao(activity).getAll().size());

		list.getChildAt(1).findViewById(R.id.del_btn).performClick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.dialog_content), shadowOf(dialog).getMessage().toString());
		// Yes deletes "Drop me" and reloads the list.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After a delete the list comes back unfiltered, demo scene included, even though the
		// search box still holds "me".
		waitForTitles(activity, "Demo scene", "Keep me");
	}

	@Test
	public void playButtonAndRowTapOpenTheSceneInThePlayer() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		store(activity, "Second");
		((EditText) activity.findViewById(R.id.search_view)).setText("Sec");
		ListView list = waitForTitles(activity, "Second");
		list.getChildAt(0).findViewById(R.id.list_play_btn).performClick();
		assertPlays(shadowOf(activity).getNextStartedActivity(), "Second", "Second text");
		// A down and an up 10 px below the top of row 0, at the same spot, make an item click on
		// the ListView.
		float y = list.getChildAt(0).getTop() + 10;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		// The ListView may post the click instead of running it during the touch, so virtual time
		// moves on before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertPlays(shadowOf(activity).getNextStartedActivity(), "Second", "Second text");
	}

	private static void assertPlays(Intent intent, String title, String text) {
		assertEquals(ScrollActivity.class.getName(), intent.getComponent().getClassName());
		ScrollActivity player = Robolectric.buildActivity(ScrollActivity.class, intent).setup().get();
		// ScrollLayout's child 0 shows the title and child 1 shows the description.
		android.view.ViewGroup layout = player.findViewById(R.id.scroll_layout);
		assertEquals(title, ((TextView) layout.getChildAt(0)).getText().toString());
		assertEquals(text, ((TextView) layout.getChildAt(1)).getText().toString());
	}

	@Test
	public void daoRejectsNullItemAndDeletesNothingForMissingId() {
		ItemDao dao = new ItemDao(RuntimeEnvironment.getApplication());
		// insert returns -1 for null, and deleteById returns 0 for an id that is not stored.
		assertEquals(-1, dao.insert(null));
		assertEquals(0, dao.deleteById(999));
	}
}
