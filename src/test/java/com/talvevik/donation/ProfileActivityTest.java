package com.talvevik.donation;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.talvevik.R;
import com.talvevik.TestBackend;
import com.talvevik.activity.App;
import com.talvevik.model.ProfileModel;
import com.talvevik.util.Constant;
import com.talvevik.util.RestApiCall;
import com.talvevik.util.Validation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gingerbox.GingerBoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GingerBoxServer server;
    private String abhyasi;
    private ProfileActivity screen;

    /** An abhyasi logged in opens Profile from the drawer; the screen shows what the server has. */
    @Before
    public void profileOpenedFromTheDrawer() {
        server = TestBackend.start(app);
        abhyasi = TestBackend.register(server, Constant.ABHYSSI, "Abe Abhyasi", "abe@example.org", "pw-a");
        TestBackend.logIn(app, abhyasi, "abe@example.org", Constant.ABHYSSI);
        TestBackend.openFromDrawer("Profile");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        // The drawer passes "from" = 1. The default 0 makes a missing extra fail.
        assertEquals(1, next.getIntExtra("from", 0));
        screen = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        // The profile loads asynchronously, so the asserts would otherwise read empty fields.
        TestBackend.waitFor(() -> text(R.id.editProfileName).length() > 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void showsTheProfileAndSavesEdits() {
        assertEquals("abe@example.org", text(R.id.tvProfileEmail));
        assertEquals("Abe Abhyasi", text(R.id.editProfileName));
        assertEquals("9000000000", text(R.id.editProfileMobile));
        // When opened from the drawer, the toolbar must offer a navigation icon.
        assertNotNull(((Toolbar) screen.findViewById(R.id.toolbar_profile)).getNavigationIcon());

        edit(R.id.editProfileName, "Abe A. Abhyasi");
        edit(R.id.editProfileStreet, "1 Lake Road");
        edit(R.id.editProfileCity, "Pune");
        edit(R.id.editProfileState, "Maharashtra");
        edit(R.id.editProfileCountry, "India");
        screen.findViewById(R.id.btnProfileSave).performClick();
        TestBackend.waitFor(() -> "Profile saved!".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must be closed once the save answer arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A fresh call reads the stored profile from the server, not from the screen.
        ProfileModel stored = new RestApiCall(app).getProfileInfoFromServer((App) app, abhyasi);
        assertEquals("Abe A. Abhyasi", stored.getName());
        assertEquals("1 Lake Road", stored.getStreet());
        assertEquals("Pune", stored.getCity());
        assertEquals("India", stored.getCountry());
        // State is checked only on screen, not on the stored profile.
        assertEquals("Maharashtra", text(R.id.editProfileState));
    }

    @Test
    public void badFieldsGetValidationMessagesAndNothingIsSaved() {
        // "12345" fails as a mobile on its own. The name and a filled city pass.
        edit(R.id.editProfileMobile, "12345");
        edit(R.id.editProfileCity, "Pune");
        screen.findViewById(R.id.btnProfileSave).performClick();
        assertEquals(Validation.incorrectMobile, error(R.id.editProfileMobile));
        assertNull(error(R.id.editProfileName));
        assertNull(error(R.id.editProfileCity));

        // A single space counts as an empty name.
        edit(R.id.editProfileName, " ");
        edit(R.id.editProfileCity, "");
        screen.findViewById(R.id.btnProfileSave).performClick();
        assertEquals(Validation.emptyName, error(R.id.editProfileName));
        assertEquals(Validation.emptyCity, error(R.id.editProfileCity));
        // No toast means no save was attempted. The server still holds the name from setup.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Abe Abhyasi", new RestApiCall(app).getProfileInfoFromServer((App) app, abhyasi).getName());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void edit(int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private String error(int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
