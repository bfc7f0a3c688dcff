/*
 * Drives the refer-a-friend path end to end under Robolectric. A click on the profile option must
 * start ReferFriendActivity, which is then built from that captured intent. Its share button is
 * expected to start a wrapper intent around an ACTION_SEND plain-text intent. The copy button must
 * put that same text on the clipboard and show a toast. The shared text is finally parsed as a URL
 * whose "link" query parameter is itself a URL carrying the invite mode and the member's referral
 * code.
 */
package com.ixlenor.bench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import com.ixlenor.bench.Profile.Activities.ReferFriendActivity;
import com.ixlenor.bench.Profile.Fragments.ProfileFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 18: refer a friend: the member's invite link, shared and copied. */
public class ReferFriendTest extends BenchTestBase {
    @Test
    public void profileOptionOpensItAndShareAndCopySendTheMembersInviteLink() {
        ProfileFragment f = ProfileEditTest.profile(this);
        ProfileEditTest.view(f, R.id.refer_friend_option).performClick();
        Intent opened = shadowOf(f.requireActivity()).getNextStartedActivity();
        assertEquals(ReferFriendActivity.class.getName(), opened.getComponent().getClassName());
        // Building from the captured intent rather than a fresh one keeps whatever extras the
        // profile screen put on it.
        ReferFriendActivity act = Robolectric.buildActivity(ReferFriendActivity.class, opened).setup().get();
        until(() -> true);
        assertEquals("Share your code ANA7Q2KD with friends when they sign up.", ((TextView) act.findViewById(R.id.referral_textview)).getText().toString());

        act.findViewById(R.id.share_button).performClick();
        // The started intent is only a wrapper, as a chooser intent is: the real send intent sits
        // in its EXTRA_INTENT extra.
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is kept so the clipboard check below compares against exactly what was
        // shared.
        String link = share.getStringExtra(Intent.EXTRA_TEXT);

        act.findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(act.getString(R.string.link_copied), ShadowToast.getTextOfLatestToast());

        // Two parses are needed: the outer link's "link" parameter is decoded into a second URL,
        // and mode and referralCode are read from that inner one.
        Uri deepLink = Uri.parse(Uri.parse(link).getQueryParameter("link"));
        assertEquals("invite", deepLink.getQueryParameter("mode"));
        assertEquals("ANA7Q2KD", deepLink.getQueryParameter("referralCode"));
    }
}
