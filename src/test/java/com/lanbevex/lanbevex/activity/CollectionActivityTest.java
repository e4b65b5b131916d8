package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

    private StandInServer mServer = null;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void addsAPrivateCollectionWithAPhotoCover() throws Exception {
        mServer = AppHost.startServer();
        CollectionActivity collections = Robolectric.buildActivity(CollectionActivity.class,
                CollectionActivity.getActivityIntent(Screens.startLoggedIn(), 10001, false)).setup().get();
        Screens.tap(collections.getWindow().getDecorView(), Screens.string(R.string.add_collection));
        EditCollectionActivity edit = Screens.next(EditCollectionActivity.class);
        ((EditText) edit.findViewById(R.id.edit_collection_title)).setText("Trips");
        edit.findViewById(R.id.edit_collection_private).performClick();
        edit.findViewById(R.id.edit_collection_cover).performClick();
        Screens.tap(Screens.popup(), Screens.string(R.string.take_photo));
        Screens.takeAndCropPhoto(edit);
        Screens.tap(edit.getWindow().getDecorView(), Screens.string(R.string.save));
        assertTrue(edit.isFinishing());

        ListView list = ((PullToRefreshListView) collections.findViewById(R.id.collection_list)).getRefreshableView();
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getCount() > 2));
        assertTrue(AppHost.runUntil(() -> DBBase.getInstance().getCollectionServerId(1) > 0));
        CollectionInfo saved = DBBase.getInstance().getCollectionInfo(1);
        assertEquals("Trips", saved.getName());
        assertEquals(0, saved.getPrivacy());
        assertTrue(saved.getCoverURL(), saved.getCoverURL().startsWith("upload/"));
    }
}
