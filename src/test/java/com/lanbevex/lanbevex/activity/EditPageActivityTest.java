/*
 * Tests the page editor opened from My's write button. One test fills a new page's date, weather,
 * privacy and photo, saves it into a collection created on the way, and checks the stored
 * PageInfo. The other imports a Word document from the test resources and a text file through the
 * file dialog. writeNewPage starts the server and assigns the field that tearDown stops, so each
 * test calls it before anything else.
 */
package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.stub.StandInServer;

import com.lanbevex.lanbevex.io.FileBase;
import com.lanbevex.lanbevex.ui.OpenFileDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EditPageActivityTest {

    private StandInServer mServer = null;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void writesALockedPageWithDateWeatherAndPhotoIntoANewCollection() throws Exception {
        EditPageActivity edit = writeNewPage();

        // A new page asks for its date first.
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.date_time_dialog_date)).updateDate(2014, 4, 20);
        date.findViewById(R.id.date_time_dialog_ok).performClick();

        Screens.tap(edit.getWindow().getDecorView(), Screens.string(R.string.save));
        // With title and content empty, saving only gives the empty toast and no collection popup.
        assertEquals(Screens.string(R.string.edit_page_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.edit_page_edit_title)).setText("Hills");
        ((EditText) edit.findViewById(R.id.edit_page_content)).setText("A long walk. ");
        ((Spinner) edit.findViewById(R.id.edit_page_weather_spinner)).setSelection(3);
        // Tapping privacy once gives the stored privacy 0 checked below.
        edit.findViewById(R.id.edit_page_privacy).performClick();
        Screens.tap(edit.getWindow().getDecorView(), Screens.string(R.string.insert_photo));
        Screens.answerCamera(edit);

        Screens.tap(edit.getWindow().getDecorView(), Screens.string(R.string.save));
        // With no collection yet, the save popup's new-collection entry opens the collection
        // editor.
        Screens.tap(Screens.popup(), Screens.string(R.string.new_collection));
        EditCollectionActivity collection = Screens.next(EditCollectionActivity.class);
        ((EditText) collection.findViewById(R.id.edit_collection_title)).setText("Walks");
        Screens.tap(collection.getWindow().getDecorView(), Screens.string(R.string.save));
        ListView choices = Screens.list(Screens.popup(), R.id.popup_collection_list_listview);
        // Polls until the popup list holds exactly one data row, the collection just saved.
        assertTrue(AppHost.runUntil(() -> choices.getAdapter().getCount() - choices.getHeaderViewsCount() == 1));
        // Position 1 is taken as that collection's row and is both rendered and clicked.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 0);
        Screens.tap(Screens.popup(), Screens.string(R.string.ok));
        assertTrue(AppHost.runUntil(edit::isFinishing));

        // Local id 1 is the first page stored in this run's database.
        PageInfo page = DBBase.getInstance().getPageInfo(1);
        assertEquals("Hills", page.getTitle());
        assertEquals("2014-05-20 00:00:00", page.getEventTime());
        assertEquals(3, page.getWeather());
        assertEquals(0, page.getPrivacy());
        assertTrue(page.getContent(), page.getSumImg().length() > 0);
        // The return value is ignored: the call fills in the page, which isInCollection then
        // reads.
        DBBase.getInstance().getPageCollectionIds(page, 0);
        assertTrue(page.isInCollection(1));
        // A server id above zero shows the page was uploaded.
        assertTrue(page.getServerId() > 0);
    }

    @Test
    public void importsAWordDocAndATextFileIntoThePage() throws Exception {
        EditPageActivity edit = writeNewPage();
        // Cancels the date dialog, since this test checks no date.
        ShadowDialog.getLatestDialog().findViewById(R.id.date_time_dialog_cancel).performClick();
        // Both files go into the external storage directory, which the file dialog lists.
        // Files.copy throws if the file is already there.
        File folder = new File(FileBase.getExternalStorageDir());
        try (InputStream doc = getClass().getResourceAsStream("/harbour.doc")) {
            Files.copy(doc, new File(folder, "harbour.doc").toPath());
        }
        Files.write(new File(folder, "list.txt").toPath(), "Nets\nRopes\n".getBytes("UTF-8"));
        EditText content = edit.findViewById(R.id.edit_page_content);

        importFile(edit, "harbour.doc");
        // Word text is extracted asynchronously, so the poll waits for a sentence from its body.
        assertTrue(AppHost.runUntil(() -> content.getText().toString().contains("Boats at dawn.")));
        // The heading must also land at the start of the content.
        assertTrue(content.getText().toString().startsWith("Harbour notes"));
        importFile(edit, "list.txt");
        // The text file's lines, newlines included, are appended to the content.
        assertTrue(AppHost.runUntil(() -> content.getText().toString().contains("Nets\nRopes\n")));
        assertEquals(Screens.string(R.string.import_success), ShadowToast.getTextOfLatestToast());
    }

    /** My's write button, from the app's start: the editor of a new page. */
    private EditPageActivity writeNewPage() throws Exception {
        mServer = AppHost.startServer();
        MyActivity my = Screens.openMy();
        Screens.tap(my.getWindow().getDecorView(), Screens.string(R.string.write));
        return Screens.next(EditPageActivity.class);
    }

    /** Taps import and picks the file by its name in the file dialog. */
    private static void importFile(EditPageActivity edit, String name) {
        Screens.tap(edit.getWindow().getDecorView(), Screens.string(R.string.import_button));
        // The file dialog's ListView is found inside the latest dialog's view tree.
        ListView files = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < files.getCount(); i++) {
            // Each row is a map that holds the file name under OpenFileDialog.ITEM_NAME.
            if (name.equals(((Map<?, ?>) files.getItemAtPosition(i)).get(OpenFileDialog.ITEM_NAME))) {
                // A click with a null view at position i picks that file.
                files.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when the dialog lists no file by that name.
        throw new AssertionError("no file " + name);
    }
}
