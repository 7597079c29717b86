/*
 * Robolectric tests for ActiveUserActivity. Each test sets a code through
 * NativeCaller.setActiveCode and opens the screen with a user name, password and email in its
 * intent. It then types a code, clicks login and checks the toasts, the account saved in the
 * shix_zhao_user preferences and which activity starts next.
 */
package com.alnovia.tisbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import object.p2pipcam.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class ActiveUserActivityTest extends AppHost {

	private ActiveUserActivity open(String email) {
		Intent intent = new Intent(app(), ActiveUserActivity.class);
		intent.putExtra("ActiveUser", "ann");
		intent.putExtra("ActivePwd", "pw1");
		intent.putExtra("email", email);
		// setup runs the activity through create, start and resume, so its views exist before the
		// test touches them.
		return Robolectric.buildActivity(ActiveUserActivity.class, intent).setup().get();
	}

	private void activate(ActiveUserActivity screen, String code) throws Exception {
		((EditText) screen.findViewById(R.id.edit_active)).setText(code);
		// Counting toasts before the click lets the wait below tell a new toast from an old one.
		int toasts = ShadowToast.shownToastCount();
		screen.findViewById(R.id.btn_login).performClick();
		// Waits until the screen finishes or a new toast appears, with 5000 passed as the limit.
		waitFor(() -> screen.isFinishing() || ShadowToast.shownToastCount() > toasts, 5000);
	}

	@Test
	public void theRightCodeStoresTheAccountAndOpensTheStart() throws Exception {
		NativeCaller.setActiveCode("724193");
		ActiveUserActivity screen = open("ann@example.com");
		// Spaces around the code are expected to be ignored. Success saves the intent's user and
		// password and starts StartActivity.
		activate(screen, " 724193 ");
		SharedPreferences user = app().getSharedPreferences("shix_zhao_user", Context.MODE_PRIVATE);
		assertEquals("ann", user.getString("user", null));
		assertEquals("pw1", user.getString("pwd", null));
		assertEquals(StartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aBlankOrWrongCodeKeepsTheScreenAndBackFollowsTheEmail() throws Exception {
		NativeCaller.setActiveCode("724193");
		// The empty email decides where success and back lead, which the end of this test checks.
		ActiveUserActivity screen = open("");
		// Blank input gets the hint toast and a wrong code gets the active_error toast; neither
		// finishes the screen or saves the account.
		activate(screen, "   ");
		assertEquals(app().getString(R.string.login_user_regist_active_hint), ShadowToast.getTextOfLatestToast());
		activate(screen, "000000");
		assertEquals(app().getString(R.string.active_error), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertNull(app().getSharedPreferences("shix_zhao_user", Context.MODE_PRIVATE).getString("user", null));
		// With an empty email, the right code only finishes the screen and starts nothing.
		activate(screen, "724193");
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());

		ActiveUserActivity withEmail = open("ann@example.com");
		// Back with an email starts StartActivity; with a null email it only finishes the screen.
		withEmail.findViewById(R.id.back).performClick();
		assertEquals(StartActivity.class.getName(), shadowOf(withEmail).getNextStartedActivity().getComponent().getClassName());
		ActiveUserActivity without = open(null);
		without.findViewById(R.id.back).performClick();
		assertTrue(without.isFinishing());
		assertNull(shadowOf(without).getNextStartedActivity());
	}
}
